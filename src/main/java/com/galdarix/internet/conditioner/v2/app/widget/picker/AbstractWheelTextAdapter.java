package com.galdarix.internet.conditioner.v2.app.widget.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter that inflates one item layout per item and puts getItemText into its text view
 * (the view with the item text resource id, or the layout's root when no id is set).
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

    protected Context context;

    private int itemResourceId;

    private int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this.context = context;
        this.itemResourceId = itemResource;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    protected abstract CharSequence getItemText(int index);

    /** The background drawable of the item at index; 0 leaves the layout's own. */
    protected Integer getItemBackgroundDrawable(int index) {
        return 0;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        TextView textView = (TextView) (itemTextResourceId == 0 ? convertView
                : convertView.findViewById(itemTextResourceId));
        if (textView != null) {
            textView.setText(getItemText(index));
        }
        Integer background = getItemBackgroundDrawable(index);
        if (background != null && background != 0) {
            convertView.setBackgroundResource(background);
        }
        return convertView;
    }
}
