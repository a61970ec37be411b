package lanratia.lapaapp;

import android.widget.Toast;

/**
 * Facebook Share
 * Listener
 */
public class FacebookShareListener implements xF<rK.a> {
    /**
     * fragment must still be attached when success or error fires, because getActivity() and
     * getString need its host.
     */
    public final LostSocialFragment fragment;
    public FacebookShareListener(LostSocialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(rK.a result) {
        String TAG = "onSuccess";
        AppLogger.logger.debug(TAG);
        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.facebook_share_message_successful), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        String TAG = "onCancel";
        AppLogger.logger.debug(TAG);
    }

    /**
     * Error path: logs and shows the error toast. Cancel only logs.
     */
    @Override
    public void a(BF error) {
        String TAG = "onError";
        AppLogger.logger.debug(TAG);
        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.facebook_share_message_error), Toast.LENGTH_LONG).show();
    }
}
