package com.sensetime.belt;

/**
 * Stand-in for SenseTime's face SDK binding {@code com.sensetime.belt.VideoFormat} (vendor SDK, not
 * served): the pixel layout of a frame's data.
 */
public enum VideoFormat {
    /**
     * Y plane, then interleaved V/U at half resolution: width * height * 3 / 2 bytes.
     */
    NV21
}
