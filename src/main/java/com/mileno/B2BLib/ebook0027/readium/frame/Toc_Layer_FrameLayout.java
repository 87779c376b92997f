/*
 * Table-of-contents overlay for the open EPUB package. initLayout inflates the layer, wires its
 * close, menu and bookmark controls, and attaches an adapter over tocItems. loadToc then flattens
 * the package's navigation tree into that list, one map per entry holding its index, indented
 * title, the table's source href and the point's content. The list is filled only once, and later
 * calls return early once it holds entries; every visibility change triggers such a call. Each row
 * binds a click listener that opens its entry's location and hides the layer.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;
import com.mileno.B2BLib.ebook0027.readium.util.AbstractItemAdapter;
import com.mileno.B2BLib.ebook0027.readium.util.ItemView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;

public class Toc_Layer_FrameLayout extends FrameLayout {
    /**
     * Package-visible so the row click listener can call openPage on it.
     */
    EpubWebViewActivity activity = null;
    private org.readium.sdk.android.Package epubPackage = null;
    private TextView titleView = null;
    private ListView tocList = null;

    /**
     * Handed to tocAdapter in initLayout. loadToc fills this list in place and then notifies the
     * adapter.
     */
    private List<HashMap<String, Object>> tocItems = new ArrayList<>();
    private TocAdapter tocAdapter = null;

    private static final Comparator<HashMap<String, Object>> PLAY_ORDER_COMPARATOR = new PlayOrderComparator();

    public Toc_Layer_FrameLayout(Context context) {
        super(context);
    }

    /**
     * Called for visibility changes of this view or an ancestor, including hideToc. If the package
     * was unset, or loading failed and cleared the list, the next change tries again.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        loadToc();
    }

    public void setTitle(String title) {
        if(this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    private void loadToc() {
        try {
            if (this.epubPackage != null) {
                NavigationTable tocTable = this.epubPackage.getTableOfContents();
                List<String> titles = new ArrayList<String>();

                // Titles and elements come from the same pre-order walk, so index i in both lists
                // names the same entry. Both are built before the early-return check below.
                collectTitles(tocTable, titles, "");

                List<NavigationElement> tocElements = new ArrayList<>();
                collectElements(tocTable, tocElements);

                // already filled once
                if (tocItems.size() > 0) {
                    return;
                }

                // Example: a chapter with two sections gives the titles "Chapter", "   Section 1"
                // and "   Section 2" with ids 0, 1 and 2.
                for(int i = 0; i < titles.size(); i++) {
                    // Each element is expected to be a NavigationPoint. Any other kind throws
                    // here, and the catch below empties the list.
                    NavigationPoint point = (NavigationPoint) tocElements.get(i);
                    HashMap<String, Object> item = new HashMap<>();
                    item.put("id", i);
                    item.put("title",titles.get(i));
                    // The href is the table's source document and is the same for every entry, so
                    // only content tells entries apart when a page is opened.
                    item.put("href", tocTable.getSourceHref());
                    item.put("content", point.getContent());
                    tocItems.add(item);
                }

                // An empty table skips the notification and leaves the list empty, so a later
                // visibility change tries again.
                if (tocItems.size() > 0) {
                    tocAdapter.notifyDataSetChanged();
                }


            } else {
                Log.e("Toc_Layer_Frame", "pckg null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing drops a partial fill, so the next attempt starts from an empty list and is
            // not taken for a finished one.
            this.tocItems.removeAll(this.tocItems);
        }
    }

    public void initLayout(EpubWebViewActivity activity) {
        this.activity = activity;
        // Read from the activity's static field at this moment only.
        this.epubPackage = EpubWebViewActivity.contentPackage;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.screenHelper.getWidthPixels(), activity.screenHelper.getHeightPixels());
        LayoutInflater inflater = LayoutInflater.from(activity);

        View child = inflater.inflate(R.layout.abookalib_layer_epubview_toc, null);
        addView(child, params);

        RelativeLayout closeBtn = (RelativeLayout)findViewById(R.id.toc_toolbar_close_btn);
        RelativeLayout menuBtn = (RelativeLayout)findViewById(R.id.toc_toolbar_menu_btn);

        // Close and menu react on touch-down through touch listeners, while bookmark uses a normal
        // click.
        closeBtn.setOnTouchListener(new CloseTouchListener(this, activity));
        menuBtn.setOnTouchListener(new MenuTouchListener(this));

        RelativeLayout bookmarkBtn = (RelativeLayout)findViewById(R.id.abookalib_go_bookmark_btn);
        bookmarkBtn.setOnClickListener(new BookmarkClickListener(this, activity));

        titleView = (TextView)findViewById(R.id.toc_toolbar_title_text);
        tocList = (ListView)findViewById(R.id.toc_list);

        tocAdapter = new TocAdapter(getContext(), tocItems, R.layout.abookalib_list_toc);
        tocList.setAdapter(tocAdapter);

        // First load, run only after the adapter exists so the notification reaches it.
        loadToc();
    }

    public Toc_Layer_FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toc_Layer_FrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Consuming every touch that reaches the layer keeps it from falling through to the reader
     * views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * INVISIBLE keeps the layer in the layout and triggers onVisibilityChanged, which calls
     * loadToc again.
     */
    public void hideToc() {
        setVisibility(View.INVISIBLE);
    }

    /**
     * Depth-first pre-order walk: each child is added before its own descendants, in the same
     * order as collectTitles.
     */
    private List<NavigationElement> collectElements(NavigationElement nav, List<NavigationElement> accumulator) {

        for (NavigationElement e : nav.getChildren()) {
            accumulator.add(e);
            collectElements(e, accumulator);
        }
        return accumulator;
    }

    /**
     * Each level adds three spaces. Top-level titles get the empty prefix, their children three
     * spaces and grandchildren six.
     */
    private List<String> collectTitles(NavigationElement nav, List<String> accumulator, String prefix) {
        final String myPrefix = prefix + "   ";

        for (NavigationElement e : nav.getChildren()) {
            accumulator.add(prefix + e.getTitle());
            collectTitles(e, accumulator, myPrefix);
        }

        return accumulator;
    }


    /**
     * Creates a TocItemView for each row, and the row reads its data from tocItems through this
     * adapter.
     */
    private class TocAdapter extends AbstractItemAdapter {

        public TocAdapter(Context context, List<HashMap<String, Object>> itemList, int itemLayoutResId) {
            super(context, itemList, itemLayoutResId);
        }
        @Override
        public ItemView createItemView(Context context, AbstractItemAdapter adap, int itemLayoutResId, int position) {
            return new TocItemView(context, adap, itemLayoutResId, position);
        }
    }

    class TocItemView extends ItemView {
        public TocItemView(Context context, AbstractItemAdapter adap, int itemLayoutResId, int position) {
            super(context, adap, itemLayoutResId, position);
        }

        /**
         * Lets a row's click listener reach the enclosing layer and its activity.
         */
        Toc_Layer_FrameLayout getLayout() {
            return Toc_Layer_FrameLayout.this;
        }

        @Override
        public void bindView(Context context, int getPosition) {
            try {
                // Finds the map by position through the adapter. A missing id or title throws and
                // is only logged, so the row stays unbound.
                HashMap<String, Object> item = Toc_Layer_FrameLayout.this.tocAdapter.getItem(getPosition);

                int id = (Integer) item.get("id");
                LinearLayout infoLayout = (LinearLayout) findViewById(R.id.abookalib_root_layout);

                TextView title = (TextView)findViewById(R.id.abookalib_title_text);
                title.setText(item.get("title").toString());

                // A new listener is attached on each bind and holds this row's map, so a click
                // opens that entry.
                infoLayout.setOnClickListener(new TocItemClickListener(this, item));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
