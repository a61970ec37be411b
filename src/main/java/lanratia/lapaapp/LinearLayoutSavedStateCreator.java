/*
 * Passes parcel reading straight to LinearLayoutManager.SavedState.CREATOR, so the parcel format
 * is whatever that library class writes and reads; newArray only allocates, leaving the caller to
 * fill each slot.
 */
package lanratia.lapaapp;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Parcelable creator that rebuilds LinearLayoutManager saved state from a parcel. newArray returns
 * an array of nulls.
 */
public final class LinearLayoutSavedStateCreator implements Parcelable.Creator<LinearLayoutManager.SavedState> {

    @Override
    public LinearLayoutManager.SavedState createFromParcel(Parcel parcel) {
        return LinearLayoutManager.SavedState.CREATOR.createFromParcel(parcel);
    }

    @Override
    public LinearLayoutManager.SavedState[] newArray(int size) {
        return new LinearLayoutManager.SavedState[size];
    }
}
