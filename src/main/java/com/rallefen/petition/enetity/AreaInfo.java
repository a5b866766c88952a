/*
 * Gson fills the fields by JSON key name, so field names must match the server's keys exactly.
 */
package com.rallefen.petition.enetity;

import java.util.List;

/**
 * 功能：行政区划（下级区域列表）
 */
public class AreaInfo {

    private List<data> data;

    public List<data> getData() {
        return data;
    }

    /**
     * The lowercase nested class name matches nothing in JSON; only its field names do.
     */
    public static class data {

        private String areaTypeId;
        private String areaTypeName;

        public String getAreaTypeId() {
            return areaTypeId;
        }

        public String getAreaTypeName() {
            return areaTypeName;
        }
    }
}
