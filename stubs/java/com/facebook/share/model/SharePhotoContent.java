// Stand-in for the Facebook SDK's SharePhotoContent: a photo to share (the first one added).
package com.facebook.share.model;

public class SharePhotoContent extends ShareContent {

    private SharePhotoContent(SharePhoto photo) {
        super("photo", photo == null ? null : photo.getImageUrl());
    }

    public static class Builder {
        private SharePhoto photo;

        public Builder addPhoto(SharePhoto photo) {
            // Keeps only the first photo; the Facebook SDK keeps every one.
            if (this.photo == null) {
                this.photo = photo;
            }
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photo);
        }
    }
}
