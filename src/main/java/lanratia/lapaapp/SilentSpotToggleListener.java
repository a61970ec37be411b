/*
 * Set on one row's switch. It compares the switch's new state with the item's isActive and calls
 * the adapter's static helpers to ask for a name or to end the spot. It keeps the list's parent so
 * it can find its own row again.
 */
package lanratia.lapaapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import lanratia.lapaapp.Services.LapaService;

/**
 * A silent spot's switch. Turning it on asks for the spot's name first (the rename dialog's
 * confirm makes it a silent spot, its cancel turns the switch back); turning it off ends it at
 * once through the service, which restores safety mode when the phone is on that network.
 */
public class SilentSpotToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SilentSpotAdapter adapter;
    public final LapaService.PairedLapa item;
    public final ViewGroup parent;

    public SilentSpotToggleListener(SilentSpotAdapter adapter, LapaService.PairedLapa item, ViewGroup parent) {
        this.adapter = adapter;
        this.item = item;
        this.parent = parent;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Changes that match the stored state are ignored. This covers the rename dialog's cancel
        // turning the switch back, since the item never became active.
        if (isChecked == item.isActive) return;
        if (isChecked) {
            // The row is found by scanning the parent's current children, because the switch holds
            // no link to its holder. If the row is no longer among them, no dialog appears and the
            // switch stays on.
            SilentSpotAdapter.ViewHolder holder = holderOf(button);
            if (holder != null) {
                SilentSpotAdapter.showRenameDialog(adapter, item, holder);
            }
        } else {
            // Turning the switch off needs no confirmation.
            SilentSpotAdapter.setActive(adapter, item, false);
        }
    }

    /** The row of this switch among the list's rows. */
    private SilentSpotAdapter.ViewHolder holderOf(CompoundButton button) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View row = parent.getChildAt(i);
            // Matched by identity of the switch object, so each row's holder must keep a reference
            // to the very switch that was clicked.
            if (row.getTag() instanceof SilentSpotAdapter.ViewHolder
                    && ((SilentSpotAdapter.ViewHolder) row.getTag()).networkSwitch == button) {
                return (SilentSpotAdapter.ViewHolder) row.getTag();
            }
        }
        return null;
    }
}
