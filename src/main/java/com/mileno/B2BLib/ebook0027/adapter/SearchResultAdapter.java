package com.mileno.B2BLib.ebook0027.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.model.BookProgress;
import com.mileno.B2BLib.ebook0027.model.TocItem;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Bookmark rows of the viewers' submenu dialogs. Mode 0 (EPUB) shows the bookmark's chapter title
 * and its percent through the book; mode 2 (PDF) shows its page number. In checkable mode each row
 * shows a check box, and bindCheckBox toggles the row's check.
 */
public class SearchResultAdapter extends BaseAdapter {

    public static final int MODE_EPUB = 0;
    public static final int MODE_PDF = 2;

    private final Context context;
    private final int layoutId;
    private final List<BookProgress> items;
    private final int mode;
    private boolean checkable = false;
    private final Set<Integer> checkedPositions = new HashSet<Integer>();
    private List<TocItem> tocItems;

    public SearchResultAdapter(Context context, int layoutId, List<BookProgress> items, int mode) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.mode = mode;
    }

    /**
     * The book's table of contents, kept for the rows of the dialog that shows both lists.
     */
    public void setTocItems(List<TocItem> tocItems) {
        this.tocItems = tocItems;
    }

    public boolean isCheckable() {
        return checkable;
    }

    /**
     * Leaving checkable mode also clears every check.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        if (!checkable) {
            checkedPositions.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles the check of one row and shows the new state in its view.
     */
    public void bindCheckBox(int position, View view) {
        if (!checkedPositions.remove(position)) {
            checkedPositions.add(position);
        }
        CheckBox check = (CheckBox) view.findViewById(R.id.check_bookmark);
        if (check != null) {
            check.setChecked(checkedPositions.contains(position));
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public BookProgress getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        BookProgress bookmark = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.text_bookmark_title);
        TextView info = (TextView) convertView.findViewById(R.id.text_bookmark_info);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.check_bookmark);

        if (mode == MODE_PDF) {
            title.setText(String.format(Locale.US, "p. %d", bookmark.getPageNumber()));
            info.setText(valueOf(bookmark.getNote()));
        } else {
            title.setText(valueOf(bookmark.getAuthor()));
            info.setText(String.format(Locale.US, "%.1f%%  %s", bookmark.getPosition(), valueOf(bookmark.getNote())));
        }
        check.setVisibility(checkable ? View.VISIBLE : View.GONE);
        check.setChecked(checkedPositions.contains(position));
        return convertView;
    }

    private static String valueOf(String text) {
        return text == null ? "" : text;
    }
}
