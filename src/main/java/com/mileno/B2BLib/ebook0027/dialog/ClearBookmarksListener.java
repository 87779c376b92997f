/*
 * Callback of the delete-all confirmation. It tells the submenu's listener that the bookmarks were
 * cleared, then empties bookmarkList in place. The bookmark adapter was built on that same list,
 * so notifyDataSetChanged shows it empty. The button argument is not read.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import com.mileno.B2BLib.ebook0027.base.BaseDialogFragment;

class ClearBookmarksListener implements BaseDialogFragment.DialogCallback {

    final SubmenuDialog owner;

    ClearBookmarksListener(SubmenuDialog dialog) {
        owner = dialog;
    }


    @Override
    public void onDialogResult(BaseDialogFragment dialog, String button) {
        if (owner.listener != null) {
            owner.listener.onBookmarksCleared();
        }

        owner.bookmarkList.clear();
        owner.bookmarkAdapter.notifyDataSetChanged();
    }
}
