/*
 * Feeds a list of ResolveInfo entries to an AdapterView, showing each entry's application label
 * and icon in a row inflated from LayoutIds.appListItem. getView reuses recycled rows through a
 * ViewHolder kept as the view's tag. Both label and icon are resolved through the PackageManager
 * passed to the constructor.
 */
package app.upi.data;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.checkout.sdk.LayoutIds;
import app.checkout.sdk.ViewIds;

import java.util.List;

public class ResolveInfoAdapter extends BaseAdapter {
    public List<ResolveInfo> resolveInfos;
    public PackageManager packageManager;

    public ResolveInfoAdapter(List<ResolveInfo> resolveInfos, PackageManager packageManager) {
        this.resolveInfos = resolveInfos;
        this.packageManager = packageManager;
    }

    @Override
    public int getCount() {
        return resolveInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return resolveInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id stays tied to an entry only while the list is
        // not reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is nothing to recycle, so a row is inflated and given a new
        // holder. Otherwise the holder stored in the tag is reused, which avoids repeating the
        // findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.appListItem, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ResolveInfo item = (ResolveInfo) getItem(i);
        // The application label is shown after a run of leading spaces.
        holder.title.setText(String.format("       %s", packageManager.getApplicationLabel(item.activityInfo.applicationInfo)));
        holder.icon.setImageDrawable(item.loadIcon(packageManager));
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
