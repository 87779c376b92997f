/*
 * Submenu dialog with two tabs over one ListView: the book's table of contents and its bookmarks.
 * newInstance stores both lists and the current TOC entry in fields. onSaveInstanceState writes
 * them to the bundle, and after recreation initViews reads them back, builds both adapters and
 * opens the saved tab. Radio taps switch tabs through showTab, and row taps go to
 * SubmenuItemClickListener, which reports the choice to the SubmenuListener. Delete-all opens a
 * confirmation whose callback clears the bookmarks, and the listener is told when the dialog
 * closes.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.adapter.SearchResultAdapter;
import com.mileno.B2BLib.ebook0027.adapter.TocAdapter;
import com.mileno.B2BLib.ebook0027.base.BaseDialogFragment;
import com.mileno.B2BLib.ebook0027.model.BookProgress;
import com.mileno.B2BLib.ebook0027.utils.AppUtils;

import java.util.ArrayList;

public class SubmenuDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "H";

    /**
     * TOC rows; the TOC adapter and SubmenuItemClickListener index this list by row position.
     */
    ArrayList<TocAdapter.TocListItem> tocList;
    /**
     * Bookmark rows. bookmarkAdapter shares this list, and ClearBookmarksListener clears it in
     * place.
     */
    ArrayList<BookProgress> bookmarkList;

    SubmenuListener listener;

    /*
     * Views
     */
    private ListView listView;
    private LinearLayout listLayout;
    private TextView emptyText;

    private Button deleteAllButton;
    private RadioButton bookmarkRadio;
    private RadioButton tocRadio;

    /*
     * Adapters
     */
    private TocAdapter tocAdapter;
    SearchResultAdapter bookmarkAdapter;

    /**
     * Text of the TOC entry to highlight; empty means no entry is selected.
     */
    private String currentToc = "";

    /**
     * Tab that is shown and saved; SubmenuItemClickListener reads it to decide how a row tap is
     * handled.
     */
    int currentTab = R.id.radio_submenu_toc;

    @Override
    public void onStart() {
        Activity activity = getActivity();
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        // Narrower dialog in landscape on supported devices
        float ratio = 0.8f;

        if (AppUtils.isApiSupported(getActivity())) {
            int rotation = display.getRotation();

            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                ratio = 0.6f;
            }
        }

        // Example: a 1920×1080 display in landscape, with isApiSupported true, gives 1152×864 px;
        // a 1080×1920 portrait display gives 864×1536 px.
        params.width = (int) (metrics.widthPixels * ratio);
        params.height = (int) (metrics.heightPixels * 0.8);
        getDialog().getWindow().setAttributes(params);

        super.onStart();
    }

    /*
     * View 설정
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        listLayout = findView(R.id.layout_list);
        emptyText = findView(R.id.text_empty);

        deleteAllButton = findView(R.id.button_delete_all);
        deleteAllButton.setOnClickListener(this);

        tocRadio = findView(R.id.radio_submenu_toc);
        tocRadio.setOnClickListener(this);
        bookmarkRadio = findView(R.id.radio_submenu_bookmark);
        bookmarkRadio.setOnClickListener(this);

        listView = findView(R.id.list_submenu);
        listView.setOnItemClickListener(new SubmenuItemClickListener(this));


        /*
         * Restore data
         */
        if (savedInstanceState != null) {
            // Runs only after recreation, reading the keys written in onSaveInstanceState; on
            // first creation the lists and currentToc come from newInstance.
            tocList = savedInstanceState.getParcelableArrayList("arg_toc_list");
            bookmarkList = savedInstanceState.getParcelableArrayList("arg_bookmark_list");
            currentTab = savedInstanceState.getInt("current_tab_id");
            currentToc = savedInstanceState.getString("arg_current_toc");
        }

        tocAdapter = new TocAdapter(getActivity(), tocList);

        // Selects the first entry whose text equals currentToc exactly. A match at index 3 makes
        // showTab scroll row 3 to the top; with no match nothing is selected.
        if (TextUtils.isEmpty(currentToc) == false) {
            for (int i = 0; i < tocList.size(); i++) {
                TocAdapter.TocListItem item = tocList.get(i);
                if (item.getText().equals(currentToc)) {
                    tocAdapter.setSelectedIndex(i);
                    break;
                }
            }
        }


        bookmarkAdapter = new SearchResultAdapter(getActivity(), R.layout.adapter_viewer_bookmark, bookmarkList, 2);

        // The TOC adapter is set first; showTab then sets the adapter for the restored tab.
        listView.setAdapter(tocAdapter);
        showTab(currentTab);

    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_viewer_submenu;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_submenu_toc:
            case R.id.radio_submenu_bookmark:
                showTab(v.getId());
                break;

            case R.id.button_delete_all:
                // The tag lookup keeps a second tap from stacking another confirmation while one
                // is already open.
                if (findDialogFragment("bookmark_delete_all") == null) {
                    MessageDialog dialog = MessageDialog.newInstance("bookmark_delete_all");
                    dialog.setTitle(appState.getString(R.string.str_delete));
                    dialog.setMessage(appState.getString(R.string.message_confirm_delete_all_bookmark));
                    dialog.setNegativeLabel(appState.getString(R.string.str_cancel));
                    dialog.setPositiveLabel(appState.getString(R.string.str_delete));
                    // ClearBookmarksListener clears the bookmarks when the confirmation delivers
                    // its result.
                    dialog.setCallback(new ClearBookmarksListener(this));
                    showDialogFromFragment(dialog);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is told before super.onDismiss runs.
        if (listener != null) {
            listener.onSubmenuDismissed();
        }

        super.onDismiss(dialog);
    }


    public static SubmenuDialog newInstance(ArrayList<TocAdapter.TocListItem> tocList, ArrayList<BookProgress> bookmarkList,
                                            String currentToc) {


        SubmenuDialog instance = new SubmenuDialog();
        instance.createArguments(TAG);
        // The lists are kept in fields, not in the arguments bundle, so they survive recreation
        // only through onSaveInstanceState.
        instance.tocList = tocList;
        instance.bookmarkList = bookmarkList;
        instance.currentToc = currentToc;

        return instance;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_tab_id", currentTab);
        outState.putParcelableArrayList("arg_bookmark_list", bookmarkList);
        outState.putParcelableArrayList("arg_toc_list", tocList);
        outState.putString("arg_current_toc", currentToc);
    }

    /*
     * Switches between the TOC and bookmark tabs.
     */
    private void showTab(int id) {

        // Every tab switch leaves bookmark checkable mode, so row taps go back to selecting.
        if (bookmarkAdapter != null) {
            bookmarkAdapter.setCheckable(false);
        }

        // Stored for saving and for SubmenuItemClickListener; an id that matches neither case only
        // changes this value.
        currentTab = id;

        switch (id) {
            //목차 TOC
            case R.id.radio_submenu_toc:
                tocRadio.setChecked(true);
                listView.setAdapter(tocAdapter);
                // A null or empty list shows the empty text instead of the list.
                if (tocList != null && tocList.size() > 0) {
                    listLayout.setVisibility(View.VISIBLE);
                    // Delete-all applies only to bookmarks, so it is hidden on this tab.
                    deleteAllButton.setVisibility(View.GONE);
                    emptyText.setVisibility(View.INVISIBLE);

                    int selectedIndex = tocAdapter.getSelectedIndex();
                    // -1 means no entry is selected, so the list keeps its scroll position.
                    if (selectedIndex > -1) {
                        listView.setSelectionFromTop(selectedIndex, 0);
                    }
                } else {
                    listLayout.setVisibility(View.INVISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.radio_submenu_bookmark:
                bookmarkRadio.setChecked(true);
                listView.setAdapter(bookmarkAdapter);

                if (bookmarkList != null && bookmarkList.size() > 0) {
                    listLayout.setVisibility(View.VISIBLE);
                    deleteAllButton.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.INVISIBLE);
                } else {
                    listLayout.setVisibility(View.INVISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity becomes the listener when this attaches if it implements the
        // interface.
        if (activity instanceof SubmenuListener) {
            this.listener = (SubmenuListener) activity;
        }
    }


    /**
     * SubmenuItemClickListener calls onResultSelected and onBookmarkSelected,
     * ClearBookmarksListener calls onBookmarksCleared, and onDismiss calls onSubmenuDismissed.
     */
    public static interface SubmenuListener {
        void onResultSelected(TocAdapter.TocListItem selectedToc);

        void onBookmarkSelected(BookProgress progress);

        void onSubmenuDismissed();

        void onBookmarksCleared();
    }
}
