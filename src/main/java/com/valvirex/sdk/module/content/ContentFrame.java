package com.valvirex.sdk.module.content;

/**
 * One frame of shared content, delivered as a matrix of bitmap tiles.
 */
public class ContentFrame {
}
