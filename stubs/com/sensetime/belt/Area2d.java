package com.sensetime.belt;

/**
 * Stand-in for SenseTime's face SDK binding {@code com.sensetime.belt.Area2d} (vendor SDK, not served):
 * a rectangle in frame pixels.
 */
public final class Area2d {
    private final int left;
    private final int top;
    private final int width;
    private final int height;

    public Area2d(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
