/*
 * Stand-in for Vivo Push's com.vivo.push.IPushActionListener (not served).
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
