package com.sensetime.belt;

/**
 * Stand-in for SenseTime's face SDK binding {@code com.sensetime.belt.LabelId} (vendor SDK, not served):
 * the kind of target the SDK looks for.
 */
public enum LabelId {
    FACE
}
