/*
 * Shows the bookmark list for the book whose container id arrives in the intent extras, with a
 * select-and-remove edit mode. attachToActivity must run first: it inflates the layout, finds the
 * toolbar views, builds the list adapter over items and binds the toolbar listeners, and setData
 * and the check helpers rely on those. Each row is a map built by reloadBookmarks from
 * BookmarkStore entries keyed by container name, and its checkbox_mode_for_ui value (NONE, UNCHECK
 * or CHECK) decides which icon BookmarkItemView shows. Removal deletes checked rows from the store
 * by index and then rebuilds the list from the store.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;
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

public class Bookmark_Layer_FrameLayout extends FrameLayout
{
    private RelativeLayout closeButton;
    private RelativeLayout editButton;
    private RelativeLayout checkboxToggleButton;
    private RelativeLayout removeButton;
    private RelativeLayout cancelButton;
    private RelativeLayout gotoTocButton;
    private TextView titleText;
    IprEpubViewerParam viewerParam;
    
    EpubWebViewActivity activity = null;
    boolean editMode = false;
    
    /**
     * Row maps shown by the list; keys are id (the bookmark's position in the store list at load
     * time), title, text, idref, cfi and checkbox_mode_for_ui. The list is cleared and refilled in
     * place rather than replaced.
     */
    private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    
    ListView listView;
    
    private BookmarkListAdapter adapter = null;
    
    private Container container;
    
    private org.readium.sdk.android.Package epubPackage;
    
    /**
     * Key into ContainerCache read from the container_id extra; Bundle.getLong yields 0 when that
     * extra is absent.
     */
    long containerId;
    
    /**
     * Toolbar edit views; they stay null until attachToActivity looks them up, which is why
     * hideEditLayer checks them first.
     */
    LinearLayout editLayer = null;
    ImageView checkboxOff = null;
    ImageView checkboxOn = null;
    
    public Bookmark_Layer_FrameLayout(Context context)
    {
        super(context);
    }
    
    
    /**
     * Sets one row's mode by position and redraws; position must be inside items or get throws.
     */
    final void setItemsOne_Checked(int position)
    {
        items.get(position).put("checkbox_mode_for_ui", "CHECK");
        this.adapter.notifyDataSetChanged();
    }
    
    final void setItemsOne_UnChecked(int position)
    {
        items.get(position).put("checkbox_mode_for_ui", "UNCHECK");
        this.adapter.notifyDataSetChanged();
    }
    
    /**
     * Rebinds to the container named by the intent's container_id extra, refreshes the title and
     * reloads rows; with no extras the previous container stays and is just reloaded. Requires
     * attachToActivity to have run so titleText and the adapter exist.
     */
    public void setData(Intent intent)
    {
        Bundle extras = intent.getExtras();
        if(extras != null)
        {
            containerId = extras.getLong("container_id");
            this.container = ContainerCache.getInstance().getContainer(Long.valueOf(containerId));
            if(this.container != null)
            {
                this.epubPackage = this.container.getDefaultPackage();
                titleText.setText(this.epubPackage.getFullTitle());
            }
        }
        reloadBookmarks();
    }
    
    boolean editLayerShown = false;
    
    /**
     * Leaves edit mode: both flags are reset even when the views are not bound yet, and the
     * select-all toggle goes back to its unchecked icon.
     */
    final void hideEditLayer(){
        editMode = false;
        editLayerShown = false;
        
        if(editLayer == null || checkboxOff == null || checkboxOn == null){
            return;
        }
        
        editLayer.setVisibility(View.GONE);
        checkboxOff.setVisibility(View.VISIBLE);
        checkboxOn.setVisibility(View.GONE);
    }
    
    /**
     * Rebuilds items from the store's bookmarks for the current container; with no container
     * nothing changes. Any failure empties the list so no stale rows remain on screen.
     */
    private void reloadBookmarks()
    {
        try
        {
            if (this.container != null)
            {
                List<BookmarkEntry> bookmarksList = BookmarkStore.getInstance().getBookmarks(this.container.getName());
                items.removeAll(items);
                for (int i = 0; i < bookmarksList.size(); i++)
                {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // The id is the bookmark's index in the store list, which deleteBookmark later
                    // uses to remove it; for example the third bookmark gets id 2.
                    map.put("id", Integer.valueOf(i));
                    map.put("title",  bookmarksList.get(i).getTitle());
                    // Fresh rows start with no checkbox shown.
                    map.put("checkbox_mode_for_ui", "NONE");
                    // Second line of the row shows the spine item idref and the CFI joined by " :
                    // ".
                    map.put("text", bookmarksList.get(i).getIdref() + " : " + bookmarksList.get(i).getCfi());
                    map.put("idref",  bookmarksList.get(i).getIdref());
                    map.put("cfi", bookmarksList.get(i).getCfi());
                    items.add(map);
                }
                this.adapter.notifyDataSetChanged();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            items.removeAll(items);
            this.adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * This and the next two helpers set every row to a single checkbox mode and redraw once after
     * the loop.
     */
    final void checkAll()
    {
        for(int i=0; i<items.size(); i++){
            this.items.get(i).put("checkbox_mode_for_ui", "CHECK");
        }
        adapter.notifyDataSetChanged();
    }
    
    final void hideCheckboxes(){
        for(int i=0; i<items.size(); i++){
            this.items.get(i).put("checkbox_mode_for_ui", "NONE");
        }
        adapter.notifyDataSetChanged();
    }
    
    final void uncheckAll(){
        for(int i=0; i<items.size(); i++){
            this.items.get(i).put("checkbox_mode_for_ui", "UNCHECK");
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Deletes every CHECK row from the store and from items, then resets the checkboxes and
     * reloads from the store, so all rows end in NONE mode with ids renumbered from 0.
     */
    final void removeCheckedBookmarks(){
        // Walk backwards so that removals do not shift the indices still to be visited
        for(int i=items.size()-1; i>-1; i--){
            HashMap<String, Object> item = items.get(i);
            String mode = (String)item.get("checkbox_mode_for_ui");
            String title = (String)item.get("title");
            int id = Integer.parseInt(item.get("id").toString());
            if(mode.equals("CHECK")){
                // The backward order also keeps store indices valid: with three bookmarks and ids
                // 0 and 2 checked, id 2 is deleted first and then id 0, leaving the former id 1;
                // in forward order index 2 would point past the end after the first deletion.
                this.deleteBookmark(id);
                items.remove(i);
            }
        }
        uncheckAll();
        adapter.notifyDataSetChanged();
        reloadBookmarks();
    }
    
    /**
     * Wires the toolbar buttons; it needs the views found in attachToActivity, which is why that
     * method calls it last.
     */
    private void bindButtons(){
        closeButton.setOnClickListener(new BookmarkLayerFirstClickListener(this));
        editButton.setOnClickListener(new BookmarkEditToggleListener(this));
        checkboxToggleButton.setOnClickListener(new BookmarkSelectAllToggleListener(this));
        removeButton.setOnClickListener(new BookmarkDoneListener(this));
        cancelButton.setOnClickListener(new BookmarkEditDoneListener(this));
        gotoTocButton.setOnClickListener(new BookmarkEditMenuListener(this));
    }
    
    /**
     * Must be called before the other public methods, because everything they touch is created
     * here.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void attachToActivity(final EpubWebViewActivity activity)
    {
        this.activity = activity;
        
        Context context = activity;
        
        View view = LayoutInflater.from(context).inflate(R.layout.frame_layer_epubview_bookmarklist, null);
        
        // The inflated layout is sized to the activity's screen width and height in pixels.
        addView(view, new android.widget.FrameLayout.LayoutParams(activity.screenHelper.getWidthPixels(), activity.screenHelper.getHeightPixels()));
        
        this.closeButton = (RelativeLayout)findViewById(R.id.bookmark_toolbar_close_btn);
        this.editButton =(RelativeLayout) findViewById(R.id.bookmark_toolbar_edit_btn);
        this.titleText = ((TextView)findViewById(R.id.bookmark_toolbar_title_text));
        editLayer = (LinearLayout)findViewById(R.id.bookmark_toolbar_edit_layer);
        // The edit toolbar starts hidden and the select-all toggle starts with its unchecked icon.
        editLayer.setVisibility(View.GONE);
        checkboxToggleButton = (RelativeLayout)findViewById(R.id.bookmark_toolbar_edit_checkbox_toggle_btn);
        checkboxOff = (ImageView)findViewById(R.id.abooka_checkbox_off);
        checkboxOn = (ImageView)findViewById(R.id.abooka_checkbox_on);
        checkboxOff.setVisibility(View.VISIBLE);
        checkboxOn.setVisibility(View.GONE);
        
        
        removeButton = (RelativeLayout)findViewById(R.id.bookmark_toolbar_edit_remove_btn);
        cancelButton = (RelativeLayout)findViewById(R.id.bookmark_toolbar_edit_cancel_btn);
        gotoTocButton = (RelativeLayout)findViewById(R.id.frame_bookmark_go_toc_btn);

        // Same container lookup as setData, here read from the activity's own intent.
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null)
        {
            this.containerId = extras.getLong("container_id");
            this.container = ContainerCache.getInstance().getContainer(Long.valueOf(containerId));
            if (this.container != null)
            {
                this.epubPackage = this.container.getDefaultPackage();
                this.titleText.setText(this.epubPackage.getFullTitle());
            }
        }
        this.listView = ((ListView)findViewById(R.id.epubviewlib_bookmark_list));
        // Adapter built over items with the row layout; each row view comes from createItemView
        // below.
        this.adapter = new Bookmark_Layer_FrameLayout.BookmarkListAdapter(activity, items, R.layout.ezpdf_bookmark_list_item);
        
        this.listView.setAdapter(this.adapter);
        
        reloadBookmarks();
        
        bindButtons();
    }
    
    /**
     * Row view filled from the item map at its position; exactly one of three checkbox icons is
     * shown to match the row's mode, and an unknown mode leaves all three hidden.
     */
    class BookmarkItemView extends ItemView {
        final Bookmark_Layer_FrameLayout frameLayout = Bookmark_Layer_FrameLayout.this;

        public BookmarkItemView(Context context, AbstractItemAdapter itemAdapter, int position, int layoutId)
        {
            super(context, itemAdapter, position, layoutId);
        }
        
        @Override
        public void bindView(Context context, int position)
        {
            try
            {
                HashMap<String, Object> item = Bookmark_Layer_FrameLayout.this.adapter.getItem(position);
                String title = (String)item.get("title");
                String text = (String)item.get("text");
                String mode = (String)item.get("checkbox_mode_for_ui");
                // Lookups run on this row's layout; if one fails, the catch below prints the error
                // and binding stops at that point.
                LinearLayout rootLayout = (LinearLayout)findViewById(R.id.bookmark_item_root_layout);
                TextView titleView = (TextView)rootLayout.findViewById(R.id.bookmark_item_title_text);
                TextView messageView = (TextView)rootLayout.findViewById(R.id.bookmark_item_msg_text);
                ImageView checkboxNone = (ImageView)rootLayout.findViewById(R.id.bookmark_item_checkbox_none);
                ImageView checkboxOff = (ImageView)rootLayout.findViewById(R.id.bookmark_item_checkbox_off);
                ImageView checkboxOn = (ImageView)rootLayout.findViewById(R.id.bookmark_item_checkbox_on);
                
                titleView.setText("제목 : " + title);
                messageView.setText(text);
                
                // All icons are hidden first so that only the one chosen below is visible,
                // whatever state the view was in before.
                checkboxNone.setVisibility(View.GONE);
                checkboxOff.setVisibility(View.GONE);
                checkboxOn.setVisibility(View.GONE);
                
                if(mode.equals("CHECK")){
                    checkboxOn.setVisibility(View.VISIBLE);
                }
                else if(mode.equals("UNCHECK")){
                    checkboxOff.setVisibility(View.VISIBLE);
                }
                else if(mode.equals("NONE")){
                    checkboxNone.setVisibility(View.VISIBLE);
                }
                
                // The click handler gets the mode as it was at bind time, so it sees the state of
                // the last redraw.
                rootLayout.setOnClickListener(new BookmarkItemClickListener(this, mode, position, item));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Adapter whose only addition is producing BookmarkItemView rows.
     */
    private class BookmarkListAdapter extends AbstractItemAdapter
    {
        public BookmarkListAdapter(Context context, List<HashMap<String, Object>> list, int layoutId)
        {
            super(context, list, layoutId);
        }
        
        @Override
        public ItemView createItemView(Context context, AbstractItemAdapter itemAdapter, int position, int layoutId)
        {
            return new Bookmark_Layer_FrameLayout.BookmarkItemView(context, itemAdapter, position, layoutId);
        }
    }
    
    public Bookmark_Layer_FrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public Bookmark_Layer_FrameLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    /**
     * Re-reads the container's bookmark list from the store, removes the entry at index and saves
     * the list back under the same name. index must be a position in the store list as it is now,
     * which removeCheckedBookmarks keeps true by deleting from the highest id down.
     */
    private void deleteBookmark(int index)
    {
        List<BookmarkEntry> bookmarks = com.mileno.B2BLib.ebook0027.readium.model.BookmarkStore.getInstance().getBookmarks(container.getName());
        bookmarks.remove(index);
        com.mileno.B2BLib.ebook0027.readium.model.BookmarkStore.getInstance().saveBookmarks(container.getName(), bookmarks);
        Bookmark_Layer_FrameLayout.this.adapter.notifyDataSetChanged();
    }
    
    /**
     * Only hides the layer; items and edit state are kept for the next time it is shown.
     */
    public void hideLayer()
    {
        setVisibility(View.INVISIBLE);
    }
    
}
