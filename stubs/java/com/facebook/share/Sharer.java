// Stand-in for the Facebook SDK's Sharer: Result is what a finished share dialog gives back.
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
