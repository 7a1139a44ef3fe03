/*
 * Shows a list of label and icon pairs in an AdapterView, one row per pair. It uses the same row
 * layout and tag-based holder pattern as the ResolveInfo adapter, but the caller supplies text and
 * drawable ready to display.
 */
package app.upi.picker;

import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.checkout.sdk.LayoutIds;
import app.checkout.sdk.ViewIds;

import java.util.List;

public class PaymentAppAdapter extends BaseAdapter {
    public List<Pair<String, Drawable>> items;

    public PaymentAppAdapter(List<Pair<String, Drawable>> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are the positions themselves.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a null view is inflated. A recycled view must carry a ViewHolder tag from this
        // adapter, or the cast below fails.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.appListItem, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The cast holds because the constructor only accepts Pair<String, Drawable> items. The
        // first value becomes the padded title and the second the icon.
        Pair<String, Drawable> item = (Pair<String, Drawable>) getItem(i);
        holder.title.setText(String.format("       %s", item.first));
        holder.icon.setImageDrawable(item.second);
        return view;
    }

    public static class ViewHolder {
        public TextView title;
        public ImageView icon;

        public ViewHolder(View view) {
            title = view.findViewById(ViewIds.appLabel);
            icon = view.findViewById(ViewIds.appIcon);

            View grip = view.findViewById(ViewIds.appGrip);
        }
    }
}
