/*
 * Reacts to a result from a child dialog of the submenu by handing the current bookmark list to
 * the submenu listener, then emptying the list and refreshing its adapter.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import com.mileno.B2BLib.ebook0027.base.BaseDialogFragment;

class MenuDataListener implements BaseDialogFragment.DialogCallback {
    
    final SubmenuDialog2 menuDialog;
    
    MenuDataListener(SubmenuDialog2 dialog) {
        this.menuDialog = dialog;
    }
    
    @Override
    public void onDialogResult(BaseDialogFragment dialog, String requestCode) {
        if (menuDialog.submenuListener != null) {
            menuDialog.submenuListener.onBookmarksChanged(menuDialog.bookmarkList);
        }
        // The listener received this same list object, so it has to use or copy it during the
        // call, because this clear empties it.
        menuDialog.bookmarkList.clear();
        menuDialog.bookmarkAdapter.notifyDataSetChanged();
    }
}
