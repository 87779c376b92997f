/*
 * Shows the stored bookmarks of one opened book in a list and lets the user tick rows and delete
 * them. onCreate finds the book's container in ContainerCache by the container_id extra.
 * loadBookmarks then copies BookmarkStore's entries into bookmarkItems, the list of row maps that
 * the adapter renders. Each row map carries a checkbox_mode_for_ui string of NONE, UNCHECK or
 * CHECK, which bindView turns into the matching icon. The listener classes in this package change
 * those modes and the editMode and allChecked flags through the non-private members. Deleting
 * writes through to BookmarkStore by row position and then reloads the list.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.readium.model.BookmarkEntry;
import com.mileno.B2BLib.ebook0027.readium.model.BookmarkStore;
import com.mileno.B2BLib.ebook0027.readium.util.AbstractItemAdapter;
import com.mileno.B2BLib.ebook0027.readium.util.ContainerCache;
import com.mileno.B2BLib.ebook0027.readium.util.IprEpubViewerParam;
import com.mileno.B2BLib.ebook0027.readium.util.ItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.readium.sdk.android.Container;

public class BookmarkActivity extends Activity {
    Context context;

    private Container container;
    private org.readium.sdk.android.Package defaultPackage;
    long containerId;

    private RelativeLayout closeButton;
    private RelativeLayout editButton;

    private RelativeLayout editCheckboxToggleButton;
    private TextView titleText;

    IprEpubViewerParam contentInfo;

    /**
     * True while the edit layer is shown; the edit, cancel and remove listeners set and clear it.
     */
    boolean editMode = false;

    /**
     * One map per stored bookmark, with keys id, title, text, idref, cfi and checkbox_mode_for_ui;
     * id is the entry's index in BookmarkStore at the last load.
     */
    private List<HashMap<String, Object>> bookmarkItems = new ArrayList<HashMap<String, Object>>();

    private BookmarkListAdapter bookmarkAdapter = null;

    LinearLayout editLayer = null;

    ImageView checkboxOffView = null;
    ImageView checkboxOnView = null;

    /**
     * State of the header select-all toggle; BookmarkCheckToggleListener flips it and
     * resetEditMode clears it.
     */
    boolean allChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.book_marks);

        // menu layer
        Intent intent = getIntent();
        contentInfo = (IprEpubViewerParam) intent
                .getSerializableExtra("CONTENT_INFO");
        context = this;
        closeButton = (RelativeLayout) findViewById(R.id.bookmark_toolbar_close_btn);
        editButton = (RelativeLayout) findViewById(R.id.bookmark_toolbar_edit_btn);
        titleText = (TextView) findViewById(R.id.bookmark_toolbar_title_text);

        // edit layer
        editLayer = (LinearLayout) findViewById(R.id.bookmark_toolbar_edit_layer);
        // The screen starts outside edit mode: the edit layer is hidden and the header shows the
        // empty checkbox.
        editLayer.setVisibility(View.GONE);
        editCheckboxToggleButton = (RelativeLayout) findViewById(R.id.bookmark_toolbar_edit_checkbox_toggle_btn);
        checkboxOffView = (ImageView) findViewById(R.id.abooka_checkbox_off);
        checkboxOnView = (ImageView) findViewById(R.id.abooka_checkbox_on);
        checkboxOffView.setVisibility(View.VISIBLE);
        checkboxOnView.setVisibility(View.GONE);

        editCheckboxToggleButton.setOnClickListener(new BookmarkCheckToggleListener(this));

        RelativeLayout removeButton = (RelativeLayout) findViewById(R.id.bookmark_toolbar_edit_remove_btn);
        removeButton.setOnClickListener(new BookmarkRemoveListener(this));

        RelativeLayout cancelButton = (RelativeLayout) findViewById(R.id.bookmark_toolbar_edit_cancel_btn);
        cancelButton.setOnClickListener(new BookmarkCancelListener(this));

        Bundle extras = intent.getExtras();
        // Without extras the container stays null; loadBookmarks then fails inside its try and
        // ends with an empty list.
        if (extras != null) {
            containerId = extras.getLong("container_id");
            container = ContainerCache.getInstance().getContainer(containerId);
            defaultPackage = container.getDefaultPackage();
            titleText.setText(defaultPackage.getFullTitle());
        }

        ListView listView = (ListView) findViewById(R.id.epubviewlib_bookmark_list);
        // The adapter must exist before loadBookmarks runs, because both its normal path and its
        // catch block call notifyDataSetChanged on it.
        bookmarkAdapter = new BookmarkListAdapter(this, bookmarkItems,
                R.layout.ezpdf_bookmark_list_item);
        listView.setAdapter(bookmarkAdapter);
        loadBookmarks();
        bindButtons();
    }

    /**
     * position indexes bookmarkItems directly, so a position outside 0 to size-1 throws.
     */
    final void setItemUnchecked(int position) {
        HashMap<String, Object> item = bookmarkItems.get(position);
        item.put("checkbox_mode_for_ui", "UNCHECK");
        bookmarkAdapter.notifyDataSetChanged();
    }

    /**
     * CHECK, UNCHECK and NONE are the only modes bindView draws; each of these bulk setters
     * rewrites every row, then asks the adapter to redraw once.
     */
    final void checkAll() {
        for (int i = 0; i < bookmarkItems.size(); i++) {
            HashMap<String, Object> item = bookmarkItems.get(i);
            item.put("checkbox_mode_for_ui", "CHECK");
        }

        bookmarkAdapter.notifyDataSetChanged();
    }

    final void hideCheckboxes() {
        for (int i = 0; i < bookmarkItems.size(); i++) {
            HashMap<String, Object> item = bookmarkItems.get(i);
            item.put("checkbox_mode_for_ui", "NONE");
        }

        bookmarkAdapter.notifyDataSetChanged();
    }

    final void uncheckAll() {
        for (int i = 0; i < bookmarkItems.size(); i++) {
            HashMap<String, Object> item = bookmarkItems.get(i);
            item.put("checkbox_mode_for_ui", "UNCHECK");
        }

        bookmarkAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes every row marked CHECK from BookmarkStore and from the list, then rebuilds the list
     * with fresh ids and leaves all rows in UNCHECK.
     */
    final void deleteCheckedItems() {
        // Walks from the last row down so each removal by position keeps lower indices valid in
        // both lists. Example: rows 0, 1 and 2 with 0 and 2 checked remove store entry 2 first and
        // then 0. Walking upward would remove 0 first, shift entry 2 to index 1, and make the
        // later removal of 2 fail.
        for (int i = bookmarkItems.size() - 1; i > -1; i--) {
            HashMap<String, Object> item = bookmarkItems.get(i);

            String mode = (String)item.get("checkbox_mode_for_ui");
            String text = (String)item.get("title");

            // The id was stored as an Integer; toString and parse turn it back into the store
            // index.
            int id = Integer.parseInt(item.get("id").toString());

            if(mode.equals("CHECK")) {
                removeBookmark(id);
                bookmarkItems.remove(i);
            }
        }

        // reload so that the item ids match the stored positions again
        loadBookmarks();

        // The reload sets every row to NONE; uncheckAll then shows empty checkboxes again.
        uncheckAll();

        bookmarkAdapter.notifyDataSetChanged();
    }

    private void bindButtons() {
        closeButton.setOnClickListener(new BookmarkCloseListener(this));
        editButton.setOnClickListener(new BookmarkEditModeListener(this));
    }

    final void setItemChecked(int position) {
        HashMap<String, Object> item = bookmarkItems.get(position);
        item.put("checkbox_mode_for_ui", "CHECK");
        bookmarkAdapter.notifyDataSetChanged();
    }

    // Bookmark 불러오기
    private void loadBookmarks() {
        // Reads the entries for this container's name and rebuilds bookmarkItems from them, with
        // every row starting in NONE.
        try {
            List<BookmarkEntry> entries = BookmarkStore.getInstance().getBookmarks(
                    container.getName());

            // Empties the list in place, so the field keeps the same list object that was handed
            // to the adapter in onCreate.
            bookmarkItems.removeAll(bookmarkItems);
            for (int i = 0; i < entries.size(); i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                // The id is the entry's position in the store, which deleteCheckedItems and
                // removeBookmark rely on.
                item.put("id", i);
                item.put("title", entries.get(i).getTitle());
                item.put("checkbox_mode_for_ui", "NONE");
                // The second line of a row shows the spine idref and the CFI joined by " : ".
                item.put(
                        "text",
                        entries.get(i).getIdref() + " : "
                                + entries.get(i).getCfi());
                item.put("idref", entries.get(i).getIdref());
                item.put("cfi", entries.get(i).getCfi());

                bookmarkItems.add(item);
            }

            bookmarkAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            bookmarkItems.removeAll(bookmarkItems);
            bookmarkAdapter.notifyDataSetChanged();
        }
    }

    // Delete a bookmark
    private void removeBookmark(int index) {
        // Loads the current list, drops the entry at index (the int overload of List.remove
        // removes by position), and saves the whole list back under the container name.
        List<BookmarkEntry> entries = BookmarkStore.getInstance().getBookmarks(
                container.getName());

        entries.remove(index);
        BookmarkStore.getInstance().saveBookmarks(container.getName(), entries);

        bookmarkAdapter.notifyDataSetChanged();
    }

    final void resetEditMode() {
        // The flags are cleared before the null check, so editMode and allChecked reset even when
        // the views are missing.
        editMode = false;
        allChecked = false;
        if (editLayer == null || checkboxOnView == null
                || checkboxOffView == null) {
            return;
        }

        editLayer.setVisibility(View.GONE);
        checkboxOffView.setVisibility(View.VISIBLE);
        checkboxOnView.setVisibility(View.GONE);
    }

    /**
     * Builds one BookmarkItemView per row over bookmarkItems, using the row layout given in
     * onCreate.
     */
    private class BookmarkListAdapter extends AbstractItemAdapter {

        public BookmarkListAdapter(Context context, List<HashMap<String, Object>> data, int resource) {
            super(context, data, resource);
        }

        @Override
        public ItemView createItemView(Context context, AbstractItemAdapter adapter, int position, int entity) {
            return new BookmarkItemView(context, adapter, position, entity);
        }
    }

    class BookmarkItemView extends ItemView {
        final BookmarkActivity bookmarkActivity = BookmarkActivity.this;

        public BookmarkItemView(Context context, AbstractItemAdapter adapter, int position, int entity) {
            super(context, adapter, position, entity);
        }

        @Override
        public void bindView(Context v, int positionToRender) {

            try {
                HashMap<String, Object> ob = bookmarkAdapter.getItem(positionToRender);
                String title = (String) ob.get("title");
                String content = (String) ob.get("text");
                String checkMode = (String) ob.get("checkbox_mode_for_ui");

                LinearLayout item_root = (LinearLayout) findViewById(R.id.bookmark_item_root_layout);
                TextView item_title = (TextView) item_root.findViewById(R.id.bookmark_item_title_text);
                TextView item_msg = (TextView) item_root.findViewById(R.id.bookmark_item_msg_text);
                ImageView item_checkbox_none = (ImageView) item_root.findViewById(R.id.bookmark_item_checkbox_none);
                ImageView item_checkbox_off = (ImageView) item_root.findViewById(R.id.bookmark_item_checkbox_off);
                ImageView item_checkbox_on = (ImageView) item_root.findViewById(R.id.bookmark_item_checkbox_on);

                // The title appears behind a fixed label, and the message text is the "idref :
                // cfi" string from loadBookmarks.
                item_title.setText("제목 : " + title);
                item_msg.setText(content);
                // All three icons are hidden first; a mode other than the three known ones leaves
                // every icon hidden.
                item_checkbox_none.setVisibility(View.GONE);
                item_checkbox_off.setVisibility(View.GONE);
                item_checkbox_on.setVisibility(View.GONE);

                if(checkMode.equals("CHECK")) {
                    item_checkbox_on.setVisibility(View.VISIBLE);
                } else if (checkMode.equals("UNCHECK")) {
                    item_checkbox_off.setVisibility(View.VISIBLE);
                } else if (checkMode.equals("NONE")) {
                    item_checkbox_none.setVisibility(View.VISIBLE);
                }

                // A new BookmarkClickListener2 is built on every bind with the mode and position
                // as they are now. Every mode setter above calls notifyDataSetChanged, so the
                // adapter can rebind the rows with current values.
                BookmarkClickListener2 checkboxLis = new BookmarkClickListener2(this, checkMode, positionToRender, ob);
                item_root.setOnClickListener(checkboxLis);
            } catch (Exception e) {
                // A failure while binding, such as a missing mode key, is only printed; the row
                // keeps whatever was set before the failure.
                e.printStackTrace();
            }
        }
    }
}
