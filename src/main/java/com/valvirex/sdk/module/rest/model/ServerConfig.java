/*
 * Gson-filled holder of one server address, which is null when the stored JSON lacks it.
 */
package com.valvirex.sdk.module.rest.model;

/**
 * Server addresses handed to the device by the service (stored as JSON by PreferenceConfig).
 */
public class ServerConfig {

    private String matrixApplicationServer;

    public String getMatrixApplicationServer() {
        return matrixApplicationServer;
    }
}
