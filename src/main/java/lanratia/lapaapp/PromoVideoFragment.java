/*
 * Fragment that inflates the promo video layout, finds a company-name text view and registers
 * itself as the surface texture listener of the layout's texture view. When that texture's surface
 * becomes available, it shows a dialog through DownloadDialogs. When the surface is destroyed, it
 * stops and releases any media player held in mediaPlayer and clears the field. The listener is
 * bound from onCreateView, so the surface callbacks only arrive after the view has been inflated.
 */
package lanratia.lapaapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PromoVideoFragment extends BaseFragment implements TextureView.SurfaceTextureListener
{
	public Context context;

	public static final String FRAGMENT_TAG = "fragmentPromoVideo";
	public MediaPlayer mediaPlayer;

	public Activity activity = null;

	public View rootView;

	public TextureView scanTextureView;

	public VideoView videoView;

	public TextView companyNameTextView;

	public boolean videoReady = false;


	public PromoVideoFragment()
	{
		super();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the application context rather than the activity, so context is not tied to the
		// activity's lifetime. It stays null if the fragment has no activity yet when onCreate
		// runs.
		activity = getActivity();
		if(activity != null) {
			context = activity.getApplicationContext();
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_promo_video, container, false);

		companyNameTextView = rootView.findViewById(R.id.promoVideoCompanyNameTextView);
		AppLogger.logger.debug("ON CREATE DO PROMO VIDEO");
		// Must come after the inflate above, because bindScanTexture quietly does nothing while
		// rootView is null.
		bindScanTexture();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
	{
		DownloadDialogs.show(true, false, true, false, "", "", "", getActivity());
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		// The null check lets a destroy with no player assigned pass without error. The field is
		// cleared afterwards so a released player is never stopped or released a second time.
		if(mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Returning true has the TextureView release the SurfaceTexture.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
	}


	// Scales the texture horizontally by height / width around its centre and resizes the view.
	private void scaleTexture(int width, int height)
	{

		int lCenterX = width / 2;
		int lCenterY = height / 2;

		Matrix matrix = new Matrix();
		float scaleW = (float)height / width;
		matrix.setScale(
				scaleW,
				1f,
				lCenterX,
				lCenterY
		);
		scanTextureView.setTransform(matrix);
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		scanTextureView.setLayoutParams(params);
	}

	private void showUploadError()
	{
		DownloadDialogs.show(false, false, true, false, "", "", "", getActivity());

		if(getFragmentManager() != null) {
			getFragmentManager().popBackStack();
		}

		if(ScanFragment.rootLayout != null) {
			ScanFragment.rootLayout.setClickable(false);
			Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
			fadeOut.setStartOffset(100);

			ScanFragment.rootLayout.startAnimation(fadeOut);
		}

		Toast.makeText(context, context.getResources().getString(R.string.edit_lapa_error_uploading),Toast.LENGTH_LONG).show();
	}

	private void bindScanTexture()
	{
		if(rootView != null) {
			scanTextureView = rootView.findViewById(R.id.scanTextureView);
			// If the layout has no view with this id, nothing is registered and none of the
			// surface callbacks below will run.
			if(scanTextureView != null) {
				scanTextureView.setSurfaceTextureListener(this);
			}
		}
	}

	public static boolean canHandle(Context context, String path)
	{
		return false;
	}


	public void setVideoPath(String str)
	{

	}


}
