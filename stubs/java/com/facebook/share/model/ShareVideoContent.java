// Stand-in for the Facebook SDK's ShareVideoContent: a video to share.
package com.facebook.share.model;

public class ShareVideoContent extends ShareContent {

    private ShareVideoContent(ShareVideo video) {
        super("video", video == null ? null : video.getLocalUrl());
    }

    public static class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video);
        }
    }
}
