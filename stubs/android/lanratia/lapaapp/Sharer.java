/*
 * Stand-in for the Facebook SDK's Sharer: what a finished share hands its callback.
 */
package lanratia.lapaapp;

/**
 * Declares no methods, unlike the SDK's Sharer.
 */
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
