/*
 * When a login type is picked, hides the keyboard for both fields, stores the picked text in the
 * static LoginActivity.cachedKey, reloads all companies from the database into the activity, and
 * sets the password field's hint and input type from the company whose name matches.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.model.Company;

import java.util.ArrayList;

/**
 * Listener for login type select
 * @类名 LoginTypeSelectListener
 */
class LoginTypeSelectListener implements AdapterView.OnItemSelectedListener {
	/** Parent Acitivity */
	final LoginActivity activity;
	
	LoginTypeSelectListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		ActivityNavigator.hideKeyboard(activity, activity.idEdit);
		ActivityNavigator.hideKeyboard(activity, activity.passwordEdit);
		
		// The item's text is kept in a static field, so it outlives this activity instance.
		LoginActivity.cachedKey = parent.getItemAtPosition(position).toString();
		activity.companies = new ArrayList();
		activity.companyNames = new ArrayList();
		
		// 업체데이타 가져오기
		activity.loginManager.openDatabase();
		activity.companies = activity.loginManager.getAllCompanies();
		activity.loginManager.close();
		
		for(Company x : activity.companies)
		{
			if(LoginActivity.cachedKey.equalsIgnoreCase(x.getName()))
			{
				// A matching company whose phone value is "2" gets a masked password field; any
				// other match gets plain text hinted as a name. With several matches, the last one
				// decides.
				if(x.getPhone().equalsIgnoreCase("2"))
				{
					activity.passwordEdit.setHint(activity.getString(R.string.password));	
					activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);		// 입력형식을 password형으로 설정
				}
				else
				{
					activity.passwordEdit.setHint(activity.getString(R.string.name));
					activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_CLASS_TEXT);		// 입력형식을 텍스트형으로 설정
				}
			}
		}
	}

	@Override
    public void onNothingSelected(AdapterView<?> parent) {}

}
