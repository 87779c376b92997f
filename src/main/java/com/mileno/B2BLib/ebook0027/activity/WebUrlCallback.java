package com.mileno.B2BLib.ebook0027.activity;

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
            if (!this.mainActivity.userSession.isDeviceMode())
            {
                this.mainActivity.showDialog(0);
            }
            else
            {
                this.mainActivity.showDialog(0);
            }
        }
        else
        {
            String target = "http://books.example/apps/" + value + ".html";

            String url = target +
                    "?auth_key=" + this.mainActivity.userSession.getAuthKey() +
                    "&client_code=" + this.mainActivity.userSession.getClientCode();

            this.mainActivity.webView.loadUrl(url);
        }

        if (this.mainActivity.settingPopup.isShowing())
            this.mainActivity.settingPopup.dismiss();
    }
}
