package lanratia.lapaapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Rebuilds LottieAnimationView.SavedState from a parcel. newArray returns empty slots of the
 * requested size.
 */
public final class SavedStateCreator implements Parcelable.Creator<LottieAnimationView.SavedState> {

    @Override
    public LottieAnimationView.SavedState createFromParcel(Parcel in) {
        return new LottieAnimationView.SavedState(in);
    }

    @Override
    public LottieAnimationView.SavedState[] newArray(int size) {
        return new LottieAnimationView.SavedState[size];
    }
}
