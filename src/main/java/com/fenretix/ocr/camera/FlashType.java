package com.fenretix.ocr.camera;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Flash modes of {@link CameraPreview#setFlashLight(int)}: 0 off, 1 auto, 2 torch.
 */
@IntDef({FlashType.OFF, FlashType.AUTO, FlashType.TORCH})
@Retention(RetentionPolicy.SOURCE)
public @interface FlashType {
    int OFF = 0;
    int AUTO = 1;
    int TORCH = 2;
}
