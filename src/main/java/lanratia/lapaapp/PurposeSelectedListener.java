/*
 * Stores the chosen position and its purpose value on the edit activity, then asks the activity to
 * update its Save button.
 */
package lanratia.lapaapp;

import android.view.View;
import android.widget.AdapterView;

import lanratia.lapaapp.UI.new_lapa.EditLapaActivity;

/** A purpose chosen in the edit screen's spinner: its value is the one saved, and Save follows. */
public class PurposeSelectedListener implements AdapterView.OnItemSelectedListener {
    public final EditLapaActivity activity;

    public PurposeSelectedListener(EditLapaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedIndex = position;
        // The position indexes purposeValues directly, so that array must be in the same order as
        // the spinner's labels.
        activity.selectedPurpose = activity.purposeValues[position];
        EditLapaActivity.updateSaveButton(activity);
    }

    /**
     * Nothing selected keeps the previous selection and does not touch the Save button.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
