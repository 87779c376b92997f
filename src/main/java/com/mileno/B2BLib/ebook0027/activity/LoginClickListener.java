/*
 * On a click, hides the soft keyboard for both the login activity's id field and its password
 * field, and does nothing else with the input.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.hideKeyboard(activity, activity.idEdit);
        ActivityNavigator.hideKeyboard(activity, activity.passwordEdit);
    }
}
