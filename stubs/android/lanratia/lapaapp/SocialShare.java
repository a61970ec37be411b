/*
 * Stand-in for the Facebook SDK's ShareDialog. Facebook's share dialog cannot be had here: the
 * account of the local setting (FacebookSdkHelper) posts the content at once, and the post is kept
 * in SocialShare.posts (what a run or a test can look at); with no account set the share is
 * cancelled. The outcome goes, as the dialog's activity result would, through the CallbackManager
 * the callback was registered with.
 */
package lanratia.lapaapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SocialShare {
    /** The request code of the share dialog's activity result. */
    public static final int REQUEST_CODE = 64207;
    /** What the stand-in's account posted, oldest first. */
    public static final List<ShareableContent> posts = new ArrayList<>();

    private final Fragment fragment;
    private CallbackManager callbackManager;

    public SocialShare(Fragment fragment) {
        this.fragment = fragment;
    }

    /** The dialog posts the content types of this stand-in. */
    public static boolean canShow(Class<? extends ShareableContent> contentType) {
        // True for every content type of this stub, where the SDK's canShow depends on the type
        // and on what the device can show.
        return ShareableContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager manager, ShareCallback callback) {
        callbackManager = manager;
        ((CallbackManagerImpl) manager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (posts.isEmpty()) {
                callback.onError(new FacebookException("Share failed"));
            } else {
                // The post id is made from the count of posts here, not returned by Facebook as
                // with the SDK's dialog.
                callback.onSuccess(new Sharer.Result("post_" + posts.size()));
            }
            return true;
        });
    }

    public void show(ShareableContent content) {
        int resultCode = Activity.RESULT_CANCELED;
        if (FacebookSdkHelper.account() != null && fragment.getActivity() != null) {
            posts.add(content);
            resultCode = Activity.RESULT_OK;
        }
        CallbackManager manager = callbackManager;
        int result = resultCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (manager != null) manager.onActivityResult(REQUEST_CODE, result, null);
        });
    }
}
