/*
 * Adapts a flat list in which the caller has already placed each header before its pet's items;
 * the adapter does no grouping and only picks a layout by isHeader. Declaring two view types makes
 * the list hand back only a cell of the same kind, so getView can reuse convertView without
 * checking its layout. The list is held by reference, so the caller's changes show after
 * notifyDataSetChanged.
 */
package com.jalveria.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalveria.android.R;
import com.jalveria.android.interfaces.CheckListItem;

import java.util.ArrayList;

/**
 * Checklist rows: a header with each pet's name, then that pet's items. Only item rows hold the
 * checkmark, shown when the item is checked.
 */
public class CheckListAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<CheckListItem> mItems;

    public CheckListAdapter(Context context, ArrayList<CheckListItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as id, so an id follows the place in the list, not the item.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The values must stay between 0 and getViewTypeCount() - 1.
        return mItems.get(position).isHeader() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckListItem item = mItems.get(position);
        if (item.isHeader()) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.checklist_header_cell, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.cell_header_name)).setText(item.getName());
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.checklist_item_cell, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.cell_item_name)).setText(item.getName());
        // INVISIBLE keeps the checkmark's space, so names line up whether checked or not.
        convertView.findViewById(R.id.select_dog_checkmark).setVisibility(item.IsChecked() ? View.VISIBLE : View.INVISIBLE);
        // Both colours are set on each bind because a reused row still carries the previous row's
        // background.
        convertView.setBackgroundColor(mContext.getResources().getColor(item.IsChecked() ? R.color.dl_row_highlight : R.color.dl_button_text_white));
        return convertView;
    }
}
