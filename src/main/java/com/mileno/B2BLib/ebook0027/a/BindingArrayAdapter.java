/*
 * Abstract ArrayAdapter that inflates rows from the layout given at construction and delegates
 * holder creation and binding to subclasses. getView stores the holder from createViewHolder in
 * the view tag, records the row position in it, then calls bindViewHolder with the item. The view
 * first bound to position 0 is remembered, and getView refuses to recycle it into other positions.
 * notifyDataSetChanged drops that memory.
 */
package com.mileno.B2BLib.ebook0027.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Keeps the view inflated for position 0 and does not reuse it for other positions.
 */
public abstract class BindingArrayAdapter<T> extends ArrayAdapter<T> {

    private int layoutResId;
    private View cachedView;

    public BindingArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.layoutResId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new view when there is nothing to recycle, or when the offered view is the
        // remembered position-0 view and the row is a different position.
        if (convertView == null
                || (position != 0 && cachedView == convertView)) {
            convertView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, null);
            convertView.setTag(createViewHolder(convertView));
        }
        // Only the first view shown for position 0 is kept, and it stays until
        // notifyDataSetChanged clears it.
        if (position == 0 && cachedView == null) {
            cachedView = convertView;
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Holders carry their current position so subclasses can tell which row they are bound to.
        holder.position = position;
        bindViewHolder((ViewHolder) convertView.getTag(), position, getItem(position));

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing the remembered view lets the next position-0 view after a data change become
        // the new one.
        this.cachedView = null;
        super.notifyDataSetChanged();
    }

    public abstract ViewHolder createViewHolder(View view);

    public abstract void bindViewHolder(ViewHolder holder, int position, T item);

    public static abstract class ViewHolder {

        int position;

    }
}
