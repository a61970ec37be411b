/*
 * Applies the server's reply to the active lapa and saves the app state. It then lets
 * ReportLostCallback redraw and afterwards either closes the screen or goes on to sharing. The
 * refresh callback sees every reply and every error before the screen is dismissed or shared from.
 */
package lanratia.lapaapp;

import android.content.Context;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;

import org.json.JSONArray;

/**
 * The reply to reporting the active lapa lost or cancelling the report (reportAsLost):
 * [lapaId, reported 1/0], or [-2, 0] when refused. The lapa takes the server's state; a new report
 * with the Facebook option is then posted on Facebook. ReportLostCallback redraws the screen.
 */
public class ReportAsLostCallback extends Api.ResponseListener {
    public final LostSocialFragment screen;
    public final Context context;
    public final boolean withFacebookPost;
    public final ReportLostCallback refresh;

    public ReportAsLostCallback(LostSocialFragment screen, Context context, boolean withFacebookPost) {
        this.screen = screen;
        this.context = context;
        this.withFacebookPost = withFacebookPost;
        this.refresh = new ReportLostCallback(this);
    }

    @Override
    public void onSuccess(JSONArray response) {
        LapaItem lapa = LapaService.instance == null ? null : LapaService.instance.activeLapa;
        boolean sharing = false;
        // Because optInt falls back to -2, a reply with no first item is handled like the refused
        // one.
        if (lapa != null && response.optInt(0, -2) == lapa.id) {
            lapa.reportedLost = response.optInt(1) == 1;
            if (!lapa.reportedLost) {
                // Cancelling a report also clears the public flag, so the lapa cannot stay public
                // once it is no longer reported lost.
                lapa.isPublic = false;
            }
            AppState.save(context);
            // The isAdded check guards the share, since the reply can arrive after the fragment
            // has left its activity.
            sharing = lapa.reportedLost && withFacebookPost && screen.isAdded();
        }
        refresh.onSuccess(response);
        if (sharing) {
            LostSocialFragment.shareOnFacebookFromOutside(screen);
        } else {
            LostSocialFragment.dismissFromOutside(screen);
        }
    }

    @Override
    public void onError(String error) {
        // On failure the lapa is left as it was; refresh is told of the error and the screen
        // closes.
        refresh.onError(error);
        LostSocialFragment.dismissFromOutside(screen);
    }
}
