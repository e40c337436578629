package com.sensetime.belt;

/**
 * Stand-in for SenseTime's face SDK binding {@code com.sensetime.belt.Orientation} (vendor SDK, not
 * served): the clockwise turn that makes a frame upright.
 */
public enum Orientation {
    CLOCKWISE_0,
    CLOCKWISE_90,
    CLOCKWISE_180,
    CLOCKWISE_270
}
