/*
 * Shows the viewer's side menu with two tabs that share one ListView: a table of contents built
 * from the "toc" navigation list, and a sorted bookmark list. newInstance stores the navigation
 * map, the bookmarks and the current entry's title in fields, and initViews turns them into
 * adapters; after recreation, the lists, tab and title come from the saved state instead.
 * selectTab swaps the list's adapter and toggles the list, the empty text and the delete-all
 * button, while updateToc rebuilds the contents in place. The host activity is told when the
 * dialog closes if it implements SubmenuListener.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitabex.epub.model.NavigationDocument;
import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.adapter.SearchResultAdapter;
import com.mileno.B2BLib.ebook0027.adapter.TocListAdapter;
import com.mileno.B2BLib.ebook0027.base.BaseDialogFragment;
import com.mileno.B2BLib.ebook0027.model.BookProgress;
import com.mileno.B2BLib.ebook0027.model.TocItem;
import com.mileno.B2BLib.ebook0027.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SubmenuDialog2 extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "m";

    private LinearLayout epubSubmenuLayout, listLayout;
    private RadioButton tocRadio, bookmarkRadio;
    private TextView emptyText;
    private Button deleteAllButton;
    private ListView submenuList;
    /**
     * updateToc refills this same list object rather than creating a new one, then notifies
     * tocAdapter, which was built from it.
     */
    ArrayList<TocItem> tocList;
    ArrayList<BookProgress> bookmarkList;
    SearchResultAdapter bookmarkAdapter;

    /**
     * This is the title of the current contents entry. The entry whose title equals it exactly is
     * highlighted.
     */
    private String currentToc = "";
    /**
     * Holds the id of the selected radio button, which selectTab switches on; it starts on the
     * contents tab.
     */
    int currentTabId = R.id.radio_submenu_toc;
    SubmenuListener submenuListener;

    private Map<String, NavigationDocument.NavigationList> navigationDocuments;
    private TocListAdapter tocAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_viewer_submenu;
    }

    @Override
    public void onStart() {
        Activity activity = getActivity();
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        Window dialog = getDialog().getWindow();
        WindowManager.LayoutParams params = dialog.getAttributes();
        // The window is sized before the base onStart runs, at 80% of screen width and height.
        // Width narrows to 60% in 90° or 270° rotation when AppUtils.isApiSupported is true, so a
        // 2400 px wide landscape screen gives 1440 px.
        float rate = 0.8f;

        if (AppUtils.isApiSupported(getActivity())) {
            if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) {
                rate = 0.6f;
            }
        }
        params.width = (int) (metrics.widthPixels * rate);
        params.height = (int) (metrics.heightPixels * 0.8);
        getDialog().getWindow().setAttributes(params);

        super.onStart();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        epubSubmenuLayout = findView(R.id.layout_epub_submenu);
        listLayout = findView(R.id.layout_list);
        emptyText = findView(R.id.text_empty);

        deleteAllButton = findView(R.id.button_delete_all);
        deleteAllButton.setOnClickListener(this);

        tocRadio = findView(R.id.radio_submenu_toc);
        tocRadio.setOnClickListener(this);

        bookmarkRadio = findView(R.id.radio_submenu_bookmark);
        bookmarkRadio.setOnClickListener(this);

        submenuList = findView(R.id.list_submenu);
        submenuList.setOnItemClickListener(new MenuItemClickListener(this));

        // On first creation, the contents come from the navigation map passed to newInstance. The
        // map itself is not saved, so this path needs a dialog built through newInstance.
        if (savedInstanceState == null) {
            tocList = new ArrayList< TocItem >();
            tocList.clear();

            NavigationDocument.NavigationList tocs = navigationDocuments.get("toc");
            for (NavigationDocument.NavigationList.NavigationPoint2 t : tocs.getEntries()) {
                tocList.add(new TocItem(t, false));
            }
        } else {
            tocList = savedInstanceState.getParcelableArrayList("arg_toc_list");
            bookmarkList = savedInstanceState.getParcelableArrayList("arg_bookmark_list");
            currentTabId = savedInstanceState.getInt("current_tab_id");
            currentToc = savedInstanceState.getString("arg_current_toc");
        }

        tocAdapter = new TocListAdapter(getActivity(), tocList);
        // Matching is by exact title. If several entries match, the last one found stays selected.
        if (!TextUtils.isEmpty(currentToc)) {
            for (int i = 0; i < tocList.size(); i++) {
                TocItem toc = tocList.get(i);
                if (toc.getTitle().equals(currentToc)) {
                    tocAdapter.setSelectedIndex(i);
                }
            }
        }

        // Bookmarks are sorted by BookProgress's natural order before the adapter is built from
        // them.
        Collections.sort(bookmarkList);
        bookmarkAdapter = new SearchResultAdapter(getActivity(), R.layout.adapter_viewer_bookmark, bookmarkList, 0);

        submenuList.setAdapter(tocAdapter);

        if (tocList != null) {
            // The bookmark adapter also receives the contents entries.
            bookmarkAdapter.setTocItems(tocList);
        }
        // This restores either the saved tab or the default contents tab, setting the matching
        // adapter again.
        selectTab(currentTabId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_delete_all:
                // The tag lookup prevents a second confirmation when delete-all is tapped
                // repeatedly. The confirmed result goes to MenuDataListener.
                if (findDialogFragment("bookmark_delete_all") == null) {
                    MessageDialog confirmDialog = MessageDialog.newInstance("bookmark_delete_all");
                    confirmDialog.setTitle(appState.getString(R.string.str_delete));
                    confirmDialog.setMessage(appState.getString(R.string.message_confirm_delete_all_bookmark));
                    confirmDialog.setNegativeLabel(appState.getString(R.string.str_cancel));
                    confirmDialog.setPositiveLabel(appState.getString(R.string.str_delete));
                    confirmDialog.setCallback(new MenuDataListener(this));
                    showDialogFromFragment(confirmDialog);
                }
                break;
            case R.id.radio_submenu_toc:
            case R.id.radio_submenu_bookmark:
                selectTab(view.getId());
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The host is notified before the base class handles the dismissal.
        if (submenuListener != null) {
            submenuListener.onSubmenuDismissed();
        }
        super.onDismiss(dialog);
    }

    public static SubmenuDialog2 newInstance(
            Map<String, NavigationDocument.NavigationList> navigationDocuments,
            ArrayList<BookProgress> bookmarks,
            String currentToc
    ) {
        SubmenuDialog2 dialog = new SubmenuDialog2();
        dialog.createArguments(TAG);
        dialog.navigationDocuments = navigationDocuments;
        dialog.currentToc = currentToc;
        dialog.bookmarkList = bookmarks;
        return dialog;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Instead of the navigation map, the built contents list is saved, so initViews can
        // restore without the map.
        outState.putInt("current_tab_id", currentTabId);
        outState.putParcelableArrayList("arg_bookmark_list", bookmarkList);
        outState.putParcelableArrayList("arg_toc_list", tocList);

        outState.putString("arg_current_toc", currentToc);

    }

    private void selectTab(int id) {
        if (bookmarkAdapter != null) {
            bookmarkAdapter.setCheckable(false);
        }

        currentTabId = id;
        switch (currentTabId) {
            case R.id.radio_submenu_toc:
                tocRadio.setChecked(true);
                submenuList.setAdapter(tocAdapter);
                // A null or empty list hides the list and shows the empty text; delete-all keeps
                // whatever visibility it had.
                if (tocList != null && tocList.size() > 0) {
                    listLayout.setVisibility(View.VISIBLE);
                    deleteAllButton.setVisibility(View.GONE);
                    emptyText.setVisibility(View.INVISIBLE);
                    int selected = tocAdapter.getSelectedIndex();
                    // This scrolls so the highlighted entry sits at the top of the list; -1 means
                    // no entry is highlighted.
                    if (selected > -1) {
                        submenuList.setSelectionFromTop(selected, 0);
                    }
                } else {
                    listLayout.setVisibility(View.INVISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.radio_submenu_bookmark:
                bookmarkRadio.setChecked(true);
                submenuList.setAdapter(bookmarkAdapter);
                if (bookmarkList != null && bookmarkList.size() > 0) {
                    listLayout.setVisibility(View.VISIBLE);
                    // Only the bookmark tab with entries shows delete-all.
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
        // A host that does not implement SubmenuListener gets no callbacks.
        if (activity instanceof SubmenuListener) {
            submenuListener = (SubmenuListener)activity;
        }
    }

    @SuppressLint("NewApi")
    public void updateToc(
            String toc,
            Map<String, NavigationDocument.NavigationList> navigationDocuments
    ) {
        // Needs initViews to have run first, since tocAdapter is created there.
        this.navigationDocuments = navigationDocuments;
        currentToc = toc;
        if (tocList == null)
            tocList = new ArrayList< TocItem >();

        tocList.clear();
        NavigationDocument.NavigationList tocs = this.navigationDocuments.get("toc");
        for (NavigationDocument.NavigationList.NavigationPoint2 t : tocs.getEntries()) {
            tocList.add(new TocItem(t, false));
        }

        // The highlight is cleared before matching, so a title with no match leaves nothing
        // selected.
        tocAdapter.setSelectedIndex(-1);
        if (!TextUtils.isEmpty(currentToc)) {
            for (int i = 0; i < tocList.size(); i++) {
                TocItem toc1 = tocList.get(i);
                if (toc1.getTitle().equals(currentToc)) {
                    tocAdapter.setSelectedIndex(i);
                }
            }
        }

        tocAdapter.notifyDataSetChanged();
        // Reapplying the current tab refreshes the list and empty-text visibility for the new
        // contents.
        selectTab(currentTabId);
    }

    public interface SubmenuListener {
        void onSubmenuDismissed();
        void onBookmarkSelected(BookProgress progress);
        void onTocItemSelected(TocItem tocItem);
        void onBookmarksChanged(List<BookProgress> bookmarkList);
    }
}
