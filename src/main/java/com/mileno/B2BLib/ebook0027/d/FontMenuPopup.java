/*
 * Builds a popup that holds a list of font labels read from the font_type_labels string array. A
 * row tap goes through FontItemClickListener, which reports the row index to the listener set by
 * setFontSelectListener and then dismisses the popup. That index is the label's position in the
 * array.
 */
package com.mileno.B2BLib.ebook0027.d;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.a.FontAdapter;

import java.util.ArrayList;

/**
 * フォントメニューポップアップの実装.
 */
public class FontMenuPopup extends PopupWindow {

    public interface FontSelectListener {
        void onFontSelected(int newType);
    }

    // -----------------------------------------------------------------------

    private ListView listView;
    /**
     * Package-visible so FontItemClickListener can read it. It may stay null, and then a tap only
     * dismisses the popup.
     */
    FontSelectListener listener;

    private ArrayList<String> items;

    private FontAdapter adapter;

    // -----------------------------------------------------------------------

	/**
	 * コンストラクト.
	 *
	 * @param context
	 */
    public FontMenuPopup(Context context) {
        super(context);

        View popup = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.fragment_viewer_font_submenu, null);
        setBackgroundDrawable(null);

        listView = (ListView) popup.findViewById(R.id.listview_font_list);
        listView.setOnItemClickListener(new FontItemClickListener(this));

        items = new ArrayList<String>();
        String [] typeLabels = context.getResources().getStringArray(R.array.font_type_labels);
        // Labels are copied in array order, so a row's list position equals its array index, which
        // is the value later passed to onFontSelected.
        for (String l : typeLabels) {
            items.add(l);
        }

        adapter = new FontAdapter(context, R.layout.adapter_viewer_font_list, items);
        listView.setAdapter(adapter);

        setContentView(popup);
        // PopupWindow sizes are given in pixels, so this size is not scaled for screen density.
        setWidth(300);
        setHeight(400);
        setFocusable(true);

        setBackgroundDrawable(new ColorDrawable());

        setOutsideTouchable(true);
    }

	/**
	 * フォント選択ListenerのSetter.
	 *
	 * @param listener リスナー
	 * @return なし
	 */
    public void setFontSelectListener(FontSelectListener listener) {
        this.listener = listener;
    }

	/**
	 * 選択アイテムSetter.
	 *
	 * @param index アイテムインデックス
	 * @return なし
	 */
    public void selectItem(int index) {
        // Only the adapter's selection changes here, and no listener is notified.
        adapter.setSelectedIndex(index);
    }

}
