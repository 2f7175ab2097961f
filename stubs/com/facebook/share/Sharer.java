// Stand-in for com.facebook.share.Sharer of the Facebook Android SDK (see com.facebook.FacebookException
// for why the served SDK is not used): something that shares content, and what a share gives back.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        /** The id of the post made, when Facebook reported one. */
        public String getPostId() {
            return postId;
        }
    }
}
