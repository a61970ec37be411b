/*
 * On confirm, the trimmed input is written into the item, the item is made active through the
 * adapter, and the row's name, switch and label are updated.
 */
package lanratia.lapaapp;

import android.content.DialogInterface;
import android.widget.EditText;

import lanratia.lapaapp.Services.LapaService;

/**
 * The rename dialog's confirm: the spot takes the name typed (empty: it is shown by its SSID) and
 * becomes a silent spot.
 */
public class RenameConfirmListener implements DialogInterface.OnClickListener {
    public final SilentSpotAdapter adapter;
    public final EditText input;
    public final LapaService.PairedLapa item;
    public final SilentSpotAdapter.ViewHolder holder;

    public RenameConfirmListener(SilentSpotAdapter adapter, EditText input, LapaService.PairedLapa item, SilentSpotAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.input = input;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Because of the trim, input made only of spaces counts as empty, and the row then shows
        // lapaId.
        String name = input.getText().toString().trim();
        item.lapaName = name;
        holder.nameView.setText(item.lapaName.length() != 0 ? item.lapaName : item.lapaId);
        SilentSpotAdapter.setActive(adapter, item, true);
        // The switch is set after setActive, so it shows the state setActive left rather than
        // simply true.
        holder.networkSwitch.setChecked(item.isActive);
        SilentSpotAdapter.updateLabel(adapter, holder, item);
    }
}
