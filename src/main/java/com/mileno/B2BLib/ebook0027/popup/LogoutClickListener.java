/*
 * Click handler that passes the tag "logout" to its SettingPopup's listener, read at click time,
 * and does nothing while none is set.
 */
package com.mileno.B2BLib.ebook0027.popup;

import android.view.View;

class LogoutClickListener implements View.OnClickListener {

    final SettingPopup outerPopup;

    LogoutClickListener(SettingPopup outer) {
        outerPopup = outer;
    }

    @Override
    public void onClick(View v) {
        if(outerPopup.listener != null) {
            outerPopup.listener.onItemSelected("logout");
        }
    }
}
