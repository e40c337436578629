package com.sensetime.senseid;

import com.sensetime.belt.LabelId;

/**
 * Java entry point to the SenseID recognition library. initialize returns an ErrorCode value, and
 * its callback may fire many times.
 */
public class SenseidIdsApi {

    /**
     * To be implemented by the native code so that Java code can use.
     * <br/>
     * Initialize the recognition.
     *
     * @param result The callback for the result which can be called
     * multi-times.
     * @return ErrorCode specifying if the initialization is completed.
     */
    public native int initialize(final SenseidIdsApi api, final LabelId label_id, final String first_path, final String second_path, final String third_path, final Callback result);

    /**
     * To be implemented by the native code so that Java code can use.
     * <br/>
     * Input a video frame for recognition.
     *
     * @param frame A video frame of <code>Frame</code> instance.
     * @return ErrorCode.OK or other ErrorCode such as ErrorCode.INVALID_ARGUMENT on
     * FAIL (or error).
     */
    public native int input(final Frame frame);

    /**
     * To be implemented by the native code so that Java code can use.
     * <br/>
     * Release the resources.
     */
    public native void release();

    /**
     * Callback interface for the result.
     */
    public interface Callback {
        /**
         * Called with the final result.
         */
        void onComplete(final int resultCode, final String resultMessage);
        /**
         * Called with intermediate updates.
         */
        void onUpdate(final int sceneType, final Message info);
    }
    /**
     * Get version string of SenseID SDK.
     */
    public native static String getVersion();

    static {
        // Both libraries load in the order written when the class is initialised. If either is
        // missing, UnsatisfiedLinkError stops class initialisation.
        System.loadLibrary("senseid_ids");
        System.loadLibrary("belt_ids_jni");
    }
}
