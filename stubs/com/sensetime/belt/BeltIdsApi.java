package com.sensetime.belt;

import com.sensetime.senseid.ErrorCode;

/**
 * Stand-in for SenseTime's face-liveness SDK entry point {@code com.sensetime.belt.BeltIdsApi} (vendor SDK
 * whose work is done in native libraries; not served). It detects no face. initialize needs the label and
 * a token, and answers the callback with the first prompt. input checks each frame's data and counts the
 * frames in a row whose target restrict area lies inside the frame: each such frame is answered with OK
 * and the "in area" mask colour, any other one with FACE_NOT_IN_ROI, which starts the count again. After
 * {@value #REQUIRED_FRAMES} such frames in a row the capture completes with OK; after
 * {@value #TIMEOUT_FRAMES} frames without that it completes with DETECT_TIMEOUT. Codes are those of
 * {@link ErrorCode}. The callback runs on the thread that calls initialize or input.
 */
public final class BeltIdsApi {
    static final int REQUIRED_FRAMES = 5;
    static final int TIMEOUT_FRAMES = 300;
    private static final int COLOR_WAITING = 0xFFFFFF;
    private static final int COLOR_IN_AREA = 0x00C853;

    private static Callback callback;
    private static boolean completed;
    private static int frames;
    private static int framesInArea;

    private BeltIdsApi() {
    }

    public static int initialize(LabelId labelId, String appId, String apiKey, Callback cb) {
        if (labelId == null || cb == null || appId == null || appId.isEmpty()) {
            return ErrorCode.INVALID_ARGUMENT;
        }
        synchronized (BeltIdsApi.class) {
            callback = cb;
            completed = false;
            frames = 0;
            framesInArea = 0;
        }
        cb.onUpdate(ErrorCode.OK, new Message(0, COLOR_WAITING));
        return ErrorCode.OK;
    }

    public static int input(Frame frame) {
        final Callback cb;
        final boolean inArea;
        final Integer completeCode;
        synchronized (BeltIdsApi.class) {
            if (callback == null) return ErrorCode.HANDLE;
            if (frame == null || frame.format != VideoFormat.NV21 || frame.data == null || frame.width <= 0 || frame.height <= 0
                    || frame.data.length < frame.width * frame.height * 3 / 2) {
                return ErrorCode.INVALID_ARGUMENT;
            }
            if (completed) return ErrorCode.OK;
            cb = callback;
            inArea = inside(frame.targetRestrictArea, frame.width, frame.height);
            framesInArea = inArea ? framesInArea + 1 : 0;
            frames++;
            if (framesInArea >= REQUIRED_FRAMES) {
                completeCode = ErrorCode.OK;
            } else if (frames >= TIMEOUT_FRAMES) {
                completeCode = ErrorCode.DETECT_TIMEOUT;
            } else {
                completeCode = null;
            }
            completed = completeCode != null;
        }
        if (completeCode != null) {
            cb.onComplete(completeCode, completeCode == ErrorCode.OK ? "OK" : "DETECT_TIMEOUT");
        } else if (inArea) {
            cb.onUpdate(ErrorCode.OK, new Message(0, COLOR_IN_AREA));
        } else {
            cb.onUpdate(ErrorCode.FACE_NOT_IN_ROI, new Message(0, -1));
        }
        return ErrorCode.OK;
    }

    private static boolean inside(Area2d area, int width, int height) {
        return area != null && area.getWidth() > 0 && area.getHeight() > 0 && area.getLeft() >= 0 && area.getTop() >= 0
                && area.getLeft() + area.getWidth() <= width && area.getTop() + area.getHeight() <= height;
    }

    public static synchronized void release() {
        callback = null;
        completed = false;
        frames = 0;
        framesInArea = 0;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public interface Callback {
        void onComplete(int code, String message);

        void onUpdate(int code, Message message);
    }
}
