/*
 * Only afterTextChanged acts. Once the field holds its new text, updateSaveButton checks the
 * screen again; the other two callbacks stay empty.
 */
package lanratia.lapaapp;

import android.text.Editable;
import android.text.TextWatcher;

import lanratia.lapaapp.UI.new_lapa.EditLapaActivity;

/** The description typed in the edit screen: Save follows each change. */
public class DescriptionTextWatcher implements TextWatcher {
    public final EditLapaActivity activity;

    public DescriptionTextWatcher(EditLapaActivity activity) {
        this.activity = activity;
    }

    /**
     * Nothing is done before or during a change, since the button depends only on the final text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        EditLapaActivity.updateSaveButton(activity);
    }
}
