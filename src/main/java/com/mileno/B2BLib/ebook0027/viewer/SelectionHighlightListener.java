/*
 * Click handler that passes a HIGHLIGHT press and the selection menu's annotation to the selection
 * menu's listener. With no listener set, the click does nothing.
 */
package com.mileno.B2BLib.ebook0027.viewer;

import android.view.View;

class SelectionHighlightListener implements View.OnClickListener {
    SelectionHighlightListener(ViewerSelectionMenu selectionMenu) {
        this.selectionMenu = selectionMenu;
    }

    final ViewerSelectionMenu selectionMenu;

    @Override
    public void onClick(View view) {
        if(selectionMenu.listener != null) {
            selectionMenu.listener.onButtonClick(ViewerSelectionMenu.ButtonType.HIGHLIGHT, selectionMenu.annotation);
        }
    }
}
