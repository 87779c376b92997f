/*
 * Handles a choice from the settings popup. "logout" uses the same device-mode check as the login
 * status button, and any other value loads a page of that name in the main web view, with the
 * session's auth key and client code appended.
 */
package com.mileno.B2BLib.ebook0027.activity;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.popup.SettingPopup;

class WebUrlCallback implements SettingPopup.SettingListener
{
    WebUrlCallback(MainWebViewActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    private final MainWebViewActivity mainActivity;

    /**
     * @see SettingPopup.SettingListener#onItemSelected(java.lang.String)
     */
    public void onItemSelected(String value)
    {
        if (value == "logout")
        {
            // As the setting button (LoginCheckClickListener): a device the server no longer knows just
            // clears the session, otherwise the logout confirm (dialog 10) revokes it.
            if (!this.mainActivity.userSession.isDeviceMode())
            {
                this.mainActivity.userSession.setDeviceMode(true);
                ActivityNavigator.clearSession(this.mainActivity);
            }
            else
            {
                this.mainActivity.showDialog(10);
            }
        }
        else
        {
            // For example, the value "help" loads help.html under the apps path, with auth_key and
            // client_code added as query parameters.
            String target = "http://books.example/apps/" + value + ".html";

            String url = target +
                    "?auth_key=" + this.mainActivity.userSession.getAuthKey() +
                    "&client_code=" + this.mainActivity.userSession.getClientCode();

            this.mainActivity.webView.loadUrl(url);
        }

        // This runs after both branches, so the popup is also dismissed on logout.
        if (this.mainActivity.settingPopup.isShowing())
            this.mainActivity.settingPopup.dismiss();
    }
}
