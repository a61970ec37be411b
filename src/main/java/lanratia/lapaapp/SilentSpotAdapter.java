/*
 * Lists paired Lapas as silent-spot rows, drawing from its own copy of the list in reverse order.
 * Each row shows the name, or the id when the name is empty, a switch wired to
 * SilentSpotToggleListener, and a label that marks the network matching WifiMonitor.ssid. The
 * static helpers let the row and dialog listeners reach private members. setActive routes switch
 * changes through the running service, and the rename dialog uses the context taken from the last
 * getView call.
 */
package lanratia.lapaapp;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import lanratia.lapaapp.Services.LapaService;

public class SilentSpotAdapter extends ArrayAdapter<LapaService.PairedLapa> {

    /**
     * Only assigned in getView, so showRenameDialog and updateCheckedState need a row to have been
     * drawn first.
     */
    public Context context;
    public ArrayList<LapaService.PairedLapa> items;
    public int resourceId;

    public FirebaseAnalytics analytics;

    public SilentSpotAdapter(Context context, int resourceId, ArrayList<LapaService.PairedLapa> items) {
        super(context, resourceId, items);

        this.resourceId = resourceId;
        // A shallow copy: later changes to the caller's list don't reach the adapter, but the item
        // objects are shared.
        this.items = (ArrayList<LapaService.PairedLapa>) items.clone();
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static Context contextOf(SilentSpotAdapter adapter) {
        return adapter.context;
    }

    /** Entry points for the row's listeners. */
    public static void showRenameDialog(SilentSpotAdapter adapter, LapaService.PairedLapa item, ViewHolder holder) {
        adapter.showRenameDialog(item, holder);
    }

    public static void updateLabel(SilentSpotAdapter adapter, ViewHolder holder, LapaService.PairedLapa item) {
        adapter.updateCheckedState(holder.labelView, item);
    }

    /** Makes a network a silent spot or ends it (through the service when it runs) and saves the spots. */
    public static void setActive(SilentSpotAdapter adapter, LapaService.PairedLapa item, boolean active) {
        // The service is used only if it runs and AppState still holds this exact object under the
        // id; otherwise the flag is set on the item itself. Either way the spots are saved.
        if (LapaService.instance != null && AppState.pairedLapas.get(item.lapaId) == item) {
            LapaService.instance.setPairedLapaActive(item.lapaId, active);
        } else {
            item.isActive = active;
        }
        AppState.savePairedLapas(adapter.getContext());
    }

    @Override
    public int getCount() {
        // Counts the adapter's copy, not the list given to the superclass, and returns 0 when that
        // copy is null.
        return (this.items != null) ? this.items.size() : 0;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View itemView = convertView;
        context = parent.getContext();
        ViewHolder holder;

        // New rows are inflated with no parent and get a ViewHolder as their tag; recycled rows
        // reuse that holder.
        if (itemView == null) {
            LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (vi != null) {
                itemView = vi.inflate(resourceId, null);
            }

            holder = new ViewHolder();
            if (itemView != null) {
                holder.nameView = itemView.findViewById(R.id.network_name);
                holder.networkSwitch = itemView.findViewById(R.id.switch_silent_spot);
                holder.layout = itemView.findViewById(R.id.constraint_item_silent_spot);
                holder.labelView = itemView.findViewById(R.id.label_check);
                itemView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // Rows run backwards: with 3 items, position 0 shows index 2 and position 2 shows index 0.
        if (this.items.size() > 0 && position < this.items.size()) {
            LapaService.PairedLapa item;
            item = this.items.get(this.items.size() - 1 - position);
            if (item != null) {
                if (item.lapaName.length() != 0) {
                    holder.nameView.setText(item.lapaName);
                } else {
                    holder.nameView.setText(item.lapaId);
                }

                holder.networkSwitch.setVisibility(View.VISIBLE);
                // The old listener is removed before setChecked, so binding a recycled row doesn't
                // fire a toggle for the state being shown.
                holder.networkSwitch.setOnCheckedChangeListener(null);
                holder.networkSwitch.setChecked(item.isActive);
                holder.networkSwitch.setOnCheckedChangeListener(new SilentSpotToggleListener(this,  item, parent));
                updateCheckedState(holder.labelView, item);
            }
        }

        return itemView;
    }

    public void setItems(ArrayList<LapaService.PairedLapa> items) {
        // Replaces only the adapter's copy, then redraws.
        this.items = (ArrayList<LapaService.PairedLapa>) items.clone();
        notifyDataSetChanged();
    }

    private void showRenameDialog(final LapaService.PairedLapa item, final ViewHolder holder) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = null;
        if (inflater != null) {
            dialogLayout = inflater.inflate(R.layout.custom_dialog, null);
        }

        // Without an inflated layout no dialog is shown.
        if (dialogLayout != null) {
            builder.setView(dialogLayout);

            final EditText input = dialogLayout.findViewById(R.id.editSilentSpotName);
            // The field starts with the name, or the id when the name is empty, with the cursor
            // placed at the end.
            if (item.lapaName.length() > 0) {
                input.setText(item.lapaName);
            } else {
                input.setText(item.lapaId);
            }
            input.setSelection(input.getText().length());

            builder.setTitle(context.getString(R.string.str_silent_spots_input_dialog_title));
            builder.setPositiveButton(context.getString(R.string.string_g_confirm), new RenameConfirmListener(this,  input, item, holder));
            builder.setNegativeButton(context.getString(R.string.string_g_cancel), new RenameCancelListener(this,  holder, item));
            final AlertDialog dialog = builder.create();
            // The keyboard is shown along with the dialog.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            dialog.show();
        }

    }

    /**
     * Holds a row's views and is stored as the row's tag for reuse.
     */
    class ViewHolder {
        public TextView nameView;
        public TextView labelView;
        public SwitchCompat networkSwitch;
        public ConstraintLayout layout;
    }

    private void updateCheckedState(TextView checkedView, LapaService.PairedLapa item) {
        int colorId;
        // With no known SSID the label is hidden; for the row whose id equals the SSID it shows in
        // lapa_color when active and in lapa_gray_80 when not; every other row hides it.
        if (WifiMonitor.ssid.length() > 0) {
            if (item.lapaId.equals(WifiMonitor.ssid) && item.isActive) {
                checkedView.setVisibility(View.VISIBLE);
                colorId = ContextCompat.getColor(context, R.color.lapa_color);
                checkedView.setTextColor(colorId);
            } else if (item.lapaId.equals(WifiMonitor.ssid)) {
                checkedView.setVisibility(View.VISIBLE);
                colorId = ContextCompat.getColor(context, R.color.lapa_gray_80);
                checkedView.setTextColor(colorId);
            } else {
                checkedView.setVisibility(View.INVISIBLE);
            }
        } else {
            checkedView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both event helpers log only when analytics exists, tagging each event with AppState.userId.
     */
    public static void trackEvent(SilentSpotAdapter adapter, int id, String name, String value) {
        FirebaseAnalytics analytics = adapter.analytics;
        if (analytics != null) {
            AnalyticsLogger.logEvent(analytics, id, name, value, AppState.userId);
        }
    }

    private void trackEventInternal(int id, String name, String value) {
        if (analytics != null) {
            AnalyticsLogger.logEvent(analytics, id, name, value, AppState.userId);
        }
    }

}
