/*
 * Backs a ListView with AppsListItem values. It reuses any row view the list passes back and
 * rebinds every field on each call.
 */
package com.valrotix.security.master.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrotix.security.master.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per app: its icon, name and size.
 */
public class AppsListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so getCount is 0 before setItems is called.
     */
    private List<AppsListItem> items = new ArrayList<AppsListItem>();

    public AppsListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<AppsListItem> items) {
        // Keeps the caller's list itself, so later changes to that list show up only after another
        // notify.
        this.items = items;
        // Tells every registered observer, such as the list and ScanResultsDataObserver, to
        // refresh.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AppsListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item when setItems replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflates only when no recycled row is given; each field is set below, so no stale
            // data from a reused row stays.
            row = LayoutInflater.from(context).inflate(R.layout.apps_list_item, parent, false);
        }
        AppsListItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(item.getIcon());
        ((TextView) row.findViewById(R.id.app_name)).setText(item.getApplicationName());
        ((TextView) row.findViewById(R.id.app_size)).setText(Formatter.formatShortFileSize(context, item.getSize()));
        return row;
    }
}
