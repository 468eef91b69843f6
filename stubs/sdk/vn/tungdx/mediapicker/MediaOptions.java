// Stand-in for the MediaPicker library (vn.tungdx.mediapicker.MediaOptions): what the picker is to
// offer, built by its Builder.
package vn.tungdx.mediapicker;

public class MediaOptions {
    private final String mimeType;
    private final boolean multiple;
    private final int maxVideoDuration;

    private MediaOptions(Builder builder) {
        mimeType = builder.mimeType;
        multiple = builder.multiple;
        maxVideoDuration = builder.maxVideoDuration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public int getMaxVideoDuration() {
        return maxVideoDuration;
    }

    public static class Builder {
        private String mimeType = "image/*";
        private boolean multiple;
        private int maxVideoDuration;

        public Builder selectVideo() {
            mimeType = "video/*";
            return this;
        }

        public Builder canSelectMultiVideo(boolean multiple) {
            this.multiple = multiple;
            return this;
        }

        /**
         * In seconds.
         */
        public Builder setMaxVideoDuration(int seconds) {
            maxVideoDuration = seconds;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(this);
        }
    }
}
