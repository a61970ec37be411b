/*
 * Rebuilds plain View.BaseSavedState objects from a Parcel and allocates arrays of them, as the
 * Parcelable.Creator contract needs when view state is restored.
 */
package lanratia.lapaapp;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

public final class SavedStateCreator implements Parcelable.Creator<View.BaseSavedState> {

    @Override
    public View.BaseSavedState createFromParcel(Parcel in) {
        return new View.BaseSavedState(in);
    }

    @Override
    public View.BaseSavedState[] newArray(int size) {
        return new View.BaseSavedState[size];
    }
}
