package app.actionbar.overlay;

import android.os.Build;
import android.os.ext.SdkExtensions;

/**
 * Tells whether the system photo picker (MediaStore.ACTION_PICK_IMAGES) is on this device: from API 33,
 * or on API 30-32 with SDK extension R level 2.
 */
public final class PhotoPickerSupport {
    private PhotoPickerSupport() {
    }

    public static boolean isSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return true;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2;
    }
}
