package com.fenretix.sensebelt;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;

/**
 * 相机配置类
 */
public class EhkBaltIdsCameraConfig {
    /**
     * 可以在此处修改相机预览的配置选项
     * @param builder Builder
     * @return Builder
     */
    public Preview.Builder options(@NonNull Preview.Builder builder) {
        // Returned unchanged by default. An override may adjust either builder but must return a
        // builder, because the caller builds from the return value.
        return builder;
    }

    /**
     * 可以在此处修改相机图像分析的配置选项
     * @param builder Builder
     * @return Builder
     */
    public ImageAnalysis.Builder options(@NonNull ImageAnalysis.Builder builder) {
        return builder;
    }
}
