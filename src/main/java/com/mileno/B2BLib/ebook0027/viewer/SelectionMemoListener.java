/*
 * Click handler that passes a MEMO press and the selection menu's annotation to the selection
 * menu's listener. With no listener set, the click is ignored.
 */
package com.mileno.B2BLib.ebook0027.viewer;

import android.view.View;

class SelectionMemoListener implements View.OnClickListener {
    SelectionMemoListener(ViewerSelectionMenu selectionMenu) {
        this.selectionMenu = selectionMenu;
    }

    final ViewerSelectionMenu selectionMenu;

    @Override
    public void onClick(View view) {
        if(selectionMenu.listener != null) {
            selectionMenu.listener.onButtonClick(ViewerSelectionMenu.ButtonType.MEMO, selectionMenu.annotation);
        }
    }
}
