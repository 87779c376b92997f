package com.mileno.B2BLib.ebook0027.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.a.BindingArrayAdapter;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.model.BookFile;

import java.util.List;

/**
 * Rows of the audio viewer's playlist: the track's line from LIST.txt and its duration. The row at
 * the selected index (the track loaded in the player) is marked; -1 marks none.
 */
public class PlaylistAdapter extends BindingArrayAdapter<BookFile> {

    private int selectedIndex = -1;

    public PlaylistAdapter(Context context, int resource, List<BookFile> files) {
        super(context, resource, files);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        return new PlaylistViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position, BookFile item) {
        PlaylistViewHolder row = (PlaylistViewHolder) holder;
        boolean selected = position == selectedIndex;
        row.titleText.setText(item.getTitle());
        // The viewer stores each track's duration in ms as its position.
        row.timeText.setText(ActivityNavigator.formatDuration(item.getPosition()));
        row.markView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        row.root.setSelected(selected);
    }

    static class PlaylistViewHolder extends ViewHolder {
        final View root;
        final View markView;
        final TextView titleText;
        final TextView timeText;

        PlaylistViewHolder(View view) {
            root = view;
            markView = view.findViewById(R.id.imageview_playing);
            titleText = (TextView) view.findViewById(R.id.textview_title);
            timeText = (TextView) view.findViewById(R.id.textview_time);
        }
    }
}
