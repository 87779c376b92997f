package com.mileno.B2BLib.ebook0027.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mileno.B2BLib.ebook0027.model.Company;

/**
 * Answers of the login screen's server calls: get_company_info.html (3389 per company, 3340, then 3388 when
 * the company_info table is filled) and register_device2.html (100 on success). Any other code is an error
 * and shows the dialog LoginActivity has for it.
 */
class LoginHandler extends Handler {
    final LoginActivity activity;

    LoginHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3388:
                activity.loadCompanies();
                break;
            case 3389:
                Log.d("SRman", "Company : " + ((Company) msg.obj).getName());
                break;
            case 3340:
                break;
            case 100:
                activity.startMainActivity();
                break;
            default:
                activity.showDialog(msg.what);
                break;
        }
    }
}
