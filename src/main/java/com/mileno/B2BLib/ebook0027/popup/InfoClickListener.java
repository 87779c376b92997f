/*
 * Click handler that passes the tag "setting_infor" to its SettingPopup's listener, read at click
 * time, and does nothing while none is set.
 */
package com.mileno.B2BLib.ebook0027.popup;

import android.view.View;

class InfoClickListener implements View.OnClickListener {

    final SettingPopup outerPopup;

    InfoClickListener(SettingPopup outer) {
        outerPopup = outer;
    }

    @Override
    public void onClick(View v) {
        if(outerPopup.listener != null) {
            outerPopup.listener.onItemSelected("setting_infor");
        }
    }
}
