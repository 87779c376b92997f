/*
 * Click handler that passes a COPY press and the selection menu's annotation to the selection
 * menu's listener. With no listener set, the click is ignored.
 */
package com.mileno.B2BLib.ebook0027.viewer;

import android.view.View;

class SelectionCopyListener implements View.OnClickListener {
    final ViewerSelectionMenu selectionMenu;

    SelectionCopyListener(ViewerSelectionMenu selectionMenu) {
        this.selectionMenu = selectionMenu;
    }

    @Override
    public void onClick(View arg0) {
        if(selectionMenu.listener != null) {
            selectionMenu.listener.onButtonClick(ViewerSelectionMenu.ButtonType.COPY, selectionMenu.annotation);
        }
    }
}
