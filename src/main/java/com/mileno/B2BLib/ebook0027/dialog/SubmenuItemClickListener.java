package com.mileno.B2BLib.ebook0027.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.mileno.B2BLib.ebook0027.R;

class SubmenuItemClickListener implements AdapterView.OnItemClickListener {

    final SubmenuDialog owner;

    SubmenuItemClickListener(SubmenuDialog dialog) {
        owner = dialog;
    }


    /**
     * Does nothing without a listener. A TOC tap reports the item, then dismiss(). On the bookmark tab
     * in checkable mode a tap toggles the row's check box and the dialog stays open. Otherwise the
     * bookmark is reported, then dismiss().
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (owner.listener != null) {
            switch (owner.currentTab) {
                case R.id.radio_submenu_toc:
                    owner.listener.onResultSelected(owner.tocList.get(position));
                    owner.dismiss();
                    break;

                case R.id.radio_submenu_bookmark:
                    if (owner.bookmarkAdapter.isCheckable()) {
                        owner.bookmarkAdapter.bindCheckBox(position, view);
                    } else {
                        if (owner.listener != null) {
                            owner.listener.onBookmarkSelected(owner.bookmarkList.get(position));
                        }

                        owner.dismiss();
                    }
                    break;
            }
        }
    }
}
