/*
 * Stand-in for Vivo Push's com.vivo.push.model.UnvarnishedMessage (not served): a pass-through message;
 * the app's receiver takes it, the stand-in sends notification messages only.
 */
package com.vivo.push.model;

import java.io.Serializable;

public class UnvarnishedMessage implements Serializable {
    private long msgId;
    private String message;
}
