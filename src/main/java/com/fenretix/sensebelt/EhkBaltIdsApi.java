package com.fenretix.sensebelt;

import com.sensetime.belt.Frame;

/**
 * The capture screen's frame sink: EhkBeltIdsAnalyzer hands each analysed frame to it, as a JPEG copy
 * and the SDK Frame, unless it is finishing.
 */
public interface EhkBaltIdsApi {

    boolean isFinishing();

    void onInputFrame(byte[] data, Frame frame);
}
