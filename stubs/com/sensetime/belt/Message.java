package com.sensetime.belt;

/**
 * Stand-in for SenseTime's face SDK binding {@code com.sensetime.belt.Message} (vendor SDK, not served):
 * the prompt of an update, an action type (0 to 4) and a mask colour (RGB, or negative for none).
 */
public final class Message {
    private final int actionType;
    private final int color;

    public Message(int actionType, int color) {
        this.actionType = actionType;
        this.color = color;
    }

    public int getActionType() {
        return actionType;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "Message{actionType=" + actionType + ", color=" + color + "}";
    }
}
