/*
 * When the dialog is cancelled, the row's switch is set back from the item's stored active flag;
 * the item itself is not changed.
 */
package lanratia.lapaapp;

import android.content.DialogInterface;

import lanratia.lapaapp.Services.LapaService;

/** The rename dialog's cancel: the spot stays as it was, and its switch shows that again. */
public class RenameCancelListener implements DialogInterface.OnClickListener {
    public final SilentSpotAdapter adapter;
    public final SilentSpotAdapter.ViewHolder holder;
    public final LapaService.PairedLapa item;

    public RenameCancelListener(SilentSpotAdapter adapter, SilentSpotAdapter.ViewHolder holder, LapaService.PairedLapa item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Setting the switch from isActive makes it match the item again, whatever state it showed
        // while the dialog was open.
        holder.networkSwitch.setChecked(item.isActive);
        dialog.dismiss();
    }
}
