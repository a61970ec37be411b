/*
 * Receives the outcome of a share started from LostSocialFragment. Success and error each show a
 * long toast with a matching message, and every outcome, cancel included, closes that fragment
 * through dismissFromOutside.
 */
package lanratia.lapaapp;

import android.widget.Toast;

/**
 * Facebook Share
 * Listener
 */
public class FacebookShareListener implements ShareCallback {
    public final LostSocialFragment fragment;
    public FacebookShareListener(LostSocialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        String TAG = "onSuccess";
        AppLogger.logger.debug(TAG);
        // The fragment's activity and string resources supply the toast's context and text.
        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.facebook_share_message_successful), Toast.LENGTH_LONG).show();
        // The report's panel stayed open for the share dialog: it closes with the dialog.
        LostSocialFragment.dismissFromOutside(fragment);
    }

    @Override
    public void onCancel() {
        String TAG = "onCancel";
        AppLogger.logger.debug(TAG);
        // A cancel only logs and closes the panel, with no toast.
        LostSocialFragment.dismissFromOutside(fragment);
    }

    @Override
    public void onError(FacebookException error) {
        String TAG = "onError";
        AppLogger.logger.debug(TAG);
        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.facebook_share_message_error), Toast.LENGTH_LONG).show();
        LostSocialFragment.dismissFromOutside(fragment);
    }
}
