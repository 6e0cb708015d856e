package applist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solreno.dynamicrotation.R;
import com.solreno.dynamicrotation.filter.FilterToggleService;

import java.util.ArrayList;

import lists.AppListUtils;

/**
 * Shows each app with its icon, label and a check box that is ticked when the app is not
 * blacklisted. Tapping a row toggles the app.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
    public final Context context;
    public final ArrayList<AppItem> items;

    public AppListAdapter(Context context, ArrayList<AppItem> items) {
        this.context = context;
        this.items = items;
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_app_item, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AppItem item = items.get(position);
        holder.icon.setImageDrawable(item.icon);
        holder.label.setText(item.label);
        holder.checkBox.setChecked(item.selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterToggleService.toggleApp(context, item.packageName);
                // Re-read from the lists, so the row stays as it was when the filter is off.
                item.selected = !AppListUtils.isBlacklisted(context, item.packageName);
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView label;
        public final CheckBox checkBox;

        public ViewHolder(View row) {
            super(row);
            icon = row.findViewById(R.id.appIcon);
            label = row.findViewById(R.id.appLabel);
            checkBox = row.findViewById(R.id.appCheckBox);
            // Taps on the box go to the row, so every toggle passes through the lists.
            checkBox.setClickable(false);
        }
    }
}
