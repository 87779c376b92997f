/*
 * Lists EPUB search hits: each row shows the hit's path as its chapter line and, below, the
 * previous text, the keyword in bold and the next text, with null parts skipped by append.
 */
package com.mileno.B2BLib.ebook0027.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitabex.epub.model.SearchHit;
import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.model.EpubRef;

import java.util.List;

/**
 * Rows of the EPUB search dialog: the chapter of each hit, then the text around it with the
 * keyword in bold.
 */
public class SearchAdapter extends BaseAdapter {

    private final Context context;
    private final List<EpubRef> items;

    public SearchAdapter(Context context, List<EpubRef> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public EpubRef getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_viewer_search, parent, false);
        }
        EpubRef ref = getItem(position);
        TextView chapter = (TextView) convertView.findViewById(R.id.text_search_chapter);
        TextView text = (TextView) convertView.findViewById(R.id.text_search_text);
        // A null path shows as empty text, which also clears a recycled row's old chapter.
        chapter.setText(ref.getPath() == null ? "" : ref.getPath());

        SearchHit hit = ref.getDocument();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (hit != null) {
            append(builder, hit.getPrevText());
            // Recorded before the keyword so the bold span covers exactly it: prev "the ", keyword
            // "cat" and next " sat" give "the cat sat" with bold over 4..7.
            int start = builder.length();
            append(builder, hit.getKeyword());
            // EXCLUSIVE_EXCLUSIVE keeps the bold from spreading to text inserted at either edge; a
            // null keyword leaves an empty span.
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            append(builder, hit.getNextText());
        }
        // Set even when hit is null, so an empty builder wipes text left in a reused row.
        text.setText(builder);
        return convertView;
    }

    private static void append(SpannableStringBuilder builder, String text) {
        if (text != null) {
            builder.append(text);
        }
    }
}
