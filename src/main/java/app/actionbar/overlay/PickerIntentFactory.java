package app.actionbar.overlay;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Builds the intent that picks one image or video: the system photo picker where it exists, else the
 * document picker.
 */
public class PickerIntentFactory {
    public enum MediaType {
        IMAGE("image/*"),
        VIDEO("video/*"),
        IMAGE_AND_VIDEO("*/*");

        final String mimeType;

        MediaType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    public Intent create(Context context, PickerRequest request) {
        MediaType mediaType = request.getMediaType();
        Intent intent;
        if (PhotoPickerSupport.isSupported()) {
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        if (mediaType != MediaType.IMAGE_AND_VIDEO || !MediaStore.ACTION_PICK_IMAGES.equals(intent.getAction())) {
            intent.setType(mediaType.mimeType);
        }
        if (mediaType == MediaType.IMAGE_AND_VIDEO) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        return intent;
    }
}
