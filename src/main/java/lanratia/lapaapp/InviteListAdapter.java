package lanratia.lapaapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * @class Sets each item in an area based on the data-> Layout defined in resource file
 * Uses a viewHolder for performance
 */
public class InviteListAdapter extends ArrayAdapter<Invite> {

  private class ViewHolder {
    public TextView emailText, shareStatus;
    public RelativeLayout container;
  }

  public ArrayList<Invite> items;
  public int layoutResId;

  public InviteListAdapter(Context context, int layoutResourceId, ArrayList<Invite> items) {
    super(context, layoutResourceId, items);
    layoutResId = layoutResourceId;

    // Keeps a shallow copy, so later changes to the caller's list do not alter what getCount and
    // getView show. The superclass still receives the caller's list.
    this.items = (ArrayList<Invite>) items.clone();

  }

  /**
   * @function setItems
   * @description Setter for items array
   * @param items Array of items
   */
  public void setItems(ArrayList<Invite> items) {
    // Copies the list again and redraws the view.
    this.items = (ArrayList<Invite>) items.clone();
    // The superclass's list is the one the share tab's row taps read: it takes the new items too.
    clear();
    addAll(items);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items != null ? items.size() : 0;
  }

  @Override @NonNull
  public View getView(int position, View view, @NonNull ViewGroup parent) {
    ViewHolder holder;

    if (view == null) {
      LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      if (vi != null) {
        // Inflated without a parent, so the root's layout params from the resource are not
        // applied.
        view = vi.inflate(layoutResId, null);
      }

      holder = new ViewHolder();
      if (view != null) {
        holder.container = view.findViewById(R.id.lapa_main);
        holder.shareStatus = view.findViewById(R.id.share_status);
        holder.emailText = view.findViewById(R.id.email);
        view.setTag(holder);
      }
    } else {
      holder = (ViewHolder) view.getTag();
    }

    // Display the invite for this position, newest first
    if (items.size() > 0 && position < items.size()) {

      // Shows items in reverse order: with 3 items, position 0 shows index 2 and position 2 shows
      // index 0.
      Invite addInvite = items.get(items.size() - 1 - position);

      if (addInvite != null) {

        if (view != null) {
          // The remove button is looked up on every bind rather than held in the ViewHolder.
          View deleteInvite = view.findViewById(R.id.share_remove_button);
          deleteInvite.setVisibility(View.VISIBLE);
        }

        holder.emailText.setText(addInvite.email);

        if (addInvite.accepted) {
          holder.shareStatus.setVisibility(View.GONE);
        } else {
          holder.shareStatus.setText(parent.getContext().getString(R.string.share_invite_pending));
          holder.shareStatus.setVisibility(View.VISIBLE);
        }

        if (view != null) {
          view.setBackgroundResource(R.color.lapa_gray_ec);
        }

      }

    }

    return view;
  }

}
