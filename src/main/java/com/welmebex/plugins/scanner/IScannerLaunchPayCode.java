package com.welmebex.plugins.scanner;

/**
 * Called when the scan screen's pay-code button is tapped.
 */
public interface IScannerLaunchPayCode {
    void onShowPayCode();
}
