package com.valvirex.sdk.otf;

/**
 * A custom arrangement of the video windows of a call, passed through to the engine as it is.
 */
public class CustomLayout {
}
