/*
 * Passes the position of the tapped row to the popup's FontSelectListener, if one is set. It then
 * closes the popup, whether or not a listener exists.
 */
package com.mileno.B2BLib.ebook0027.d;

import android.view.View;
import android.widget.AdapterView;

/**
 * OnItemClickListener for font selection.
 * <p/>
 */
class FontItemClickListener implements AdapterView.OnItemClickListener {

    final FontMenuPopup popup;

    FontItemClickListener(FontMenuPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popup.listener != null) {
            popup.listener.onFontSelected(position);
        }
        popup.dismiss();
    }

}
