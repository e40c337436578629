package app.actionbar.overlay;

/**
 * What a PickerIntentFactory intent lets the user pick.
 */
public final class PickerRequest {
    private final PickerIntentFactory.MediaType mediaType;

    private PickerRequest(PickerIntentFactory.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public PickerIntentFactory.MediaType getMediaType() {
        return mediaType;
    }

    public static final class Builder {
        private PickerIntentFactory.MediaType mediaType = PickerIntentFactory.MediaType.IMAGE_AND_VIDEO;

        public Builder setMediaType(PickerIntentFactory.MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public PickerRequest build() {
            return new PickerRequest(mediaType);
        }
    }
}
