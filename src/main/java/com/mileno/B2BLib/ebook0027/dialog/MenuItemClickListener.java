/*
 * Routes taps in the submenu list by the active tab. A bookmark tap either toggles a checkbox or
 * opens the bookmark, and a table-of-contents tap opens the entry; opening an item closes the
 * dialog.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.mileno.B2BLib.ebook0027.R;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    
    final SubmenuDialog2 menuDialog;
    
    MenuItemClickListener(SubmenuDialog2 dialog) {
        this.menuDialog = dialog;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no submenuListener every tap is ignored, including checkbox toggles in checkable
        // mode, and tab ids other than these two cases also do nothing.
        if (menuDialog.submenuListener != null) {
            switch (menuDialog.currentTabId) {
                case R.id.radio_submenu_bookmark: {
                    if (menuDialog.bookmarkAdapter.isCheckable()) {
                        menuDialog.bookmarkAdapter.bindCheckBox(position, view);
                    } else {
                        // position indexes bookmarkList directly, so the list must stay in the
                        // adapter's order.
                        menuDialog.submenuListener.onBookmarkSelected(menuDialog.bookmarkList.get(position));
                        menuDialog.dismiss();
                    }
                    break;
                }
                case R.id.radio_submenu_toc: {
                    menuDialog.submenuListener.onTocItemSelected(menuDialog.tocList.get(position));
                    menuDialog.dismiss();
                    break;
                }
            }
        }
    }
}
