package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.common.EbookApiClient;
import com.mileno.B2BLib.ebook0027.model.Company;

/**
 * The login button: registers this device for the id and the password (or name) of the chosen company.
 * An empty field or no chosen company shows dialog 0. The answer goes to LoginActivity's handler.
 */
class LoginButtonClickListener implements View.OnClickListener {
    /** The operator's XML API, where get_company_info.html is as well. */
    static final String API_URL = "http://b2b.ebook-service.example/apps/";

    final LoginActivity activity;

    LoginButtonClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.hideKeyboard(activity, activity.idEdit);
        ActivityNavigator.hideKeyboard(activity, activity.passwordEdit);

        String id = activity.idEdit.getText().toString().trim();
        String password = activity.passwordEdit.getText().toString();
        Company company = null;
        for (Company x : activity.companies) {
            if (x.getName().equalsIgnoreCase(LoginActivity.cachedKey)) {
                company = x;
            }
        }
        if (id.length() == 0 || password.trim().length() == 0 || company == null) {
            activity.showDialog(0);
            return;
        }

        activity.deviceManager.setHostUrl(API_URL);
        activity.deviceManager.setUserLogoName(company.getAddress());
        activity.downloadLogo(company.getCode());

        new EbookApiClient(activity).registerDevice(activity.handler, id, password, company.getCode());
    }
}
