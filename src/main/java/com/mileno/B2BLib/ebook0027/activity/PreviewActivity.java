/*
 * Screen shown before the library when storage access is missing. onCreate inflates the layout,
 * switches AppPreferences into service mode and fills the title and settings-path texts with the
 * app name. requestStoragePermissions asks for read and write storage under permissionRequestCode,
 * and onRequestPermissionsResult handles the answer. A grant opens the library. A denial shows a
 * dialog whose buttons go to the settings listener or close the screen.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;

public class PreviewActivity extends BaseActivity {
	/**
	 * Request code shared by requestStoragePermissions and onRequestPermissionsResult; results
	 * carrying any other code are ignored.
	 */
	private final int permissionRequestCode = 1;
	Button acceptButton;

	View.OnClickListener acceptClickListener = new PreviewClickListener(this);

	private TextView titleView;
	private TextView infoView;

	private AppPreferences sessionHelper;

	/**
	 * Snapshot of the two storage permission states, taken in initViews before any request is
	 * made.
	 */
	int readPermissionState;
	int writePermissionState;

	public void initViews() {
		readPermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		writePermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		acceptButton = (Button) findViewById(R.id.btn_accept);
		acceptButton.setOnClickListener(acceptClickListener);
		titleView = (TextView) findViewById(R.id.TextView);
		titleView.setText(getString(R.string.app_name) + "에서 \n회원님들께 알려드립니다.");
		infoView = (TextView) findViewById(R.id.textView7);
		infoView.setText("휴대폰 설정 > 애플리케이션 관리 > " + getString(R.string.app_name));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);

		sessionHelper = new AppPreferences(this);
		sessionHelper.setServiceMode(true);

		initViews();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == permissionRequestCode) {
			// Only the first result decides the outcome, and that is the READ_EXTERNAL_STORAGE
			// entry in request order. Results of {GRANTED, DENIED} still open the library, while
			// an empty array from a cancelled request counts as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ActivityNavigator.openMyLibrary(PreviewActivity.this, 1);
			}
			else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PreviewActivity.this, R.style.MyAlertDialogStyle);
				alertDialogBuilder.setTitle(getString(R.string.app_name));
				alertDialogBuilder.setMessage("이 앱의 권한을 거부시 서비스를 사용할 수 없습니다. \n[설정] > [어플리케이션] 권한 설정 후 재 실행을 부탁드립니다.");
				alertDialogBuilder.setPositiveButton("설정", new PermissionSettingsListener(this));
				alertDialogBuilder.setNegativeButton("닫기", new FinishDialogListener(this));
				alertDialogBuilder.show();
			}
		}
	}

	protected void requestStoragePermissions() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
	}

}
