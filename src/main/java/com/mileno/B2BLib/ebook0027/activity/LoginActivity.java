/*
 * Login screen that can also sign in from a launching link. When the intent carries a URI, its id,
 * name, client_code and from parameters are passed to the API client to register the device in
 * service mode, and the reply comes back through LoginHandler. Outside service mode only one fixed
 * id and name pair is accepted, and any other link shows dialog 0. The company list is requested
 * through the same handler, and loadCompanies fills the spinner from the local database.
 * downloadLogo caches the client logo in a Logo folder under the app data directory.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.common.EbookApiClient;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.Company;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity
{
    private InputMethodManager inputMethodManager;
    ArrayList<Company> companies;
    /**
     * Spinner labels: a prompt at index 0, followed by the company names that loadCompanies keeps.
     */
    ArrayList<String> companyNames;
    EditText idEdit;
    EditText passwordEdit;
    /**
     * Preference store that holds the host URL, the service mode flag, the logged-in user and the
     * logo file name.
     */
    AppPreferences deviceManager;
    DbController loginManager;
    private Button loginButton;
    protected static String cachedKey;

    /**
     * Created during field initialisation, so it already exists when onCreate passes it to the API
     * client.
     */
    Handler handler = new LoginHandler(this);

    /**
     * @see Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);

        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        loginManager = new DbController(LoginActivity.this);
        this.companies = new ArrayList<Company>();
        deviceManager = new AppPreferences(this);
        loginButton = (Button) findViewById(R.id.button_login);
        LinearLayout pwLayout = (LinearLayout) findViewById(R.id.pw_layout);
        idEdit = (EditText) findViewById(R.id.edittext_id);
        passwordEdit = (EditText) findViewById(R.id.edittext_password);

        RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.layout_all);
        linearLayout.setOnClickListener(new LoginClickListener(this));
        // One client instance serves both the link registration and the company info request
        // below.
        EbookApiClient client = new EbookApiClient(LoginActivity.this);

        // getData is null on a normal launch, so the link branch runs only when the activity is
        // opened through a URI.
        Uri uri = this.getIntent().getData();
        if (uri != null)
        {
            try
            {
                // getQueryParameter returns null for a missing key, and that null is passed on
                // unchanged.
                String userid = uri.getQueryParameter("id");
                String userName = uri.getQueryParameter("name");
                String ClientCode = uri.getQueryParameter("client_code");

                // Restore a leading zero dropped from 7-digit numeric ids
                if ("Y00001".equals(ClientCode))
                {
                    if (userid != null && (userid.length() == 7))
                    {
                        // Only the first character is tested for a digit; for example, with client
                        // code "Y00001", "1234567" becomes "01234567", while ids of other lengths
                        // stay as they are.
                        if (Pattern.matches("[0-9]", (userid.substring(0, 1))))
                            userid = "0" + userid;
                    }
                }
                String strFrom = uri.getQueryParameter("from");
                // A missing from parameter defaults to "N", which routes to plain registerDevice.
                if (strFrom == null)
                    strFrom = "N";
                Log.i("SRman1", "1UserID[" + userid + "] UserName[" + userName + "]" + "Code[" + ClientCode + "][" + strFrom + "]");
                // The stored host URL is seeded with the default API URL only when none exists
                // yet, before any API call reads it.
                if (deviceManager.getHostUrl() == null)
                    deviceManager.setHostUrl(LoginButtonClickListener.API_URL);
                if (deviceManager.isServiceMode())
                {
                    // Only "Y", in any letter case, selects the mobile registration call, which
                    // also receives the from value.
                    if (strFrom.equalsIgnoreCase("Y"))
                    {
                        Log.i("SRman1", " registerDevice2 Call");
                        client.registerDeviceWithMobile(this.handler, userid, userName, ClientCode, strFrom);
                    }
                    else
                        client.registerDevice(this.handler, userid, userName, ClientCode);
                }
                else
                {
                    // No server is contacted in this branch; the fixed pair logs in as user 1 and
                    // opens the main web view directly.
                    if (("namo".equals(userid)) && ("namo".equals(userName)))
                    {
                        deviceManager.setLoginedUserId(1L);
                        deviceManager.setLoginedUserName(userid);
                        startMainActivity();
                    }
                    else
                    {
                        this.showDialog(0);
                    }
                }
            } catch (Exception ne)
            {
                // Any exception from the link handling is only logged, and execution continues
                // with the normal login setup.
                Log.i("SRman", "Error Not Vaild BookID[" + uri + "][" + ne + "]");
            }
        }

        setupLoginInfo();

        final Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        // The reply arrives on handler; the spinner has no adapter until loadCompanies sets one.
        client.getCompanyInfo(this.handler);
        spinner.setOnItemSelectedListener(new LoginTypeSelectListener(this));
    }

    /**
     * Wires the login button and renders the HTML info string; LinkMovementMethod is what lets its
     * links respond to taps.
     */
    private void setupLoginInfo()
    {
        loginButton.setOnClickListener(new LoginButtonClickListener(this));

        TextView textView = (TextView) findViewById(R.id.login_info);
        textView.setText(Html.fromHtml(getString(R.string.message_htmlinfo)));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Rebuilds companies and companyNames from the database on each call. When no companies are
     * stored, no adapter is set, so the spinner keeps any earlier adapter.
     */
    final void loadCompanies()
    {
        final Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        this.companies = new ArrayList<>();
        this.companyNames = new ArrayList<>();

        loginManager.openDatabase();
        this.companies = loginManager.getAllCompanies();
        loginManager.close();

        if (this.companies.size() > 0)
        {
            this.companyNames.add("회원사를 선택하세요.");
            for (Company company : this.companies)
            {
                Log.i("SRman", "Company Name : " + company.getName());
                // One company name, compared ignoring case, is left out of the spinner but stays
                // in companies, so the two lists differ in length after the loop.
                if (company.getName().equalsIgnoreCase("범한판토스"))
                {
                    continue;
                }
                else
                    this.companyNames.add(company.getName());
            }
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, this.companyNames);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
        }
    }

    final void startMainActivity()
    {
        ActivityNavigator.openWebView(this, "main2", null);
    }

    /**
     * @see Activity#onCreateDialog(int, Bundle)
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        // A default dialog with the app title and a confirm button that only dismisses is built
        // first; each case sets just its message, except id 1, which builds a new dialog.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name)
                .setPositiveButton(R.string.confirm, null).create();

        switch (id)
        {
            case 0:
                dialog.setMessage(getText(R.string.message_login_fail));
                return dialog;
            case 10000:
                dialog.setMessage(getText(R.string.message_communication_fail));
                return dialog;
            case 10400:
                dialog.setMessage(getText(R.string.message_login_fail));
                return dialog;
            case 10401:
                dialog.setMessage(getText(R.string.message_login_fail));
                return dialog;
            case 10402:
                dialog.setMessage(getText(R.string.message_device_id_error));
                return dialog;
            case 10403:
                dialog.setMessage(getText(R.string.message_device_full_error));
                return dialog;
            case 10500:
                dialog.setMessage(getText(R.string.message_internal_server_error));
                return dialog;
            // Id 1 is the exit confirmation: yes runs LoginDialogDismissListener, and no only
            // closes the dialog.
            case 1:
                dialog = new AlertDialog.Builder(this).setMessage(R.string.message_confirm_finish)
                        .setPositiveButton(R.string.yes, new LoginDialogDismissListener(this))
                        .setNegativeButton(R.string.no, null).create();
                return dialog;
            // Any unlisted id shows the generic unknown-error message.
            default:
                dialog.setMessage(getText(R.string.message_unknown_error));
                return dialog;
        }
    }

    /**
     * @see Activity#onKeyDown(int, KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back is consumed and replaced by the exit confirmation. Other keys return false
            // without calling super, so the default Activity key handling does not run for them.
            case KeyEvent.KEYCODE_BACK:
                showDialog(1);
                return true;
        }
        return false;
    }

    //로고 다운로드
    public void downloadLogo(String clientCode)
    {
        String siteUrl = "http://books.example/uploadFiles/client/";
        String fileUrl = deviceManager.getUserLogoName();

        String uri;
        String path = ActivityNavigator.getDataDirPath(getApplicationContext()) + "Logo/"; //폴더명

        // 폴더 유무 확인
        File dir = new File(path);
        if (!dir.exists())
        {
            dir.mkdirs(); //폴더없으면 폴더 생성
        }
        uri = path + fileUrl;

        Log.d("SRman", "LOGO File Name : " + uri);

        File imgfile = new File(uri);
        // An existing file is never refreshed, so a changed logo stored under the same name keeps
        // the cached copy.
        if (!imgfile.exists())
        {
            com.androidquery.AQuery loader = new com.androidquery.AQuery(this);
            Class<byte[]> responseType = byte[].class;

            // AQuery fetches the bytes asynchronously and hands them to ByteArrayFileSaver with
            // the target path.
            loader.ajax(siteUrl + fileUrl, responseType, new ByteArrayFileSaver(this, uri));
        }
        // An empty .nomedia file tells the Android media scanner to skip this folder. The marker
        // is written even while the download is still running.
        File nomedia = new File(path + ".nomedia");
        if (!nomedia.exists())
        {
            try
            {
                FileOutputStream fos = new FileOutputStream(nomedia);
                fos.write("".getBytes());
                fos.close();
            } catch (java.io.IOException e)
            {
                /* ignore */
            }
        }
    }

    /**
     * Thread that streams a URL to a file with HttpURLConnection and then writes the same .nomedia
     * marker; its work runs off the UI thread once started.
     */
    class LogoDownloadThread extends Thread
    {
        String url;
        String filePath;

        LogoDownloadThread(String url, String filePath)
        {
            this.url = url;
            this.filePath = filePath;
        }

        public void run()
        {
            try
            {
                URL url = new URL(this.url);

                //연결
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                //파일의 크기를 읽어오기 위해 파일의 크기를 임의의 byte 배열을 생성
                byte[] tmpByte = new byte[conn.getContentLength()];

                //입력 스트림을 구한다
                InputStream is = conn.getInputStream();
                File file = new File(this.filePath);

                //파일 아웃풋 스트림
                FileOutputStream fos = new FileOutputStream(file);

                //입력 스트림을 파일로 저장
                for (; ; )
                {
                    // read may fill less than the buffer, for example 1200 of 5000 bytes, so only
                    // read bytes are written on each pass.
                    int read = is.read(tmpByte);

                    //더이상 읽을 내용이 없으면 종료
                    if (read <= 0)
                    {
                        break;
                    }

                    fos.write(tmpByte, 0, read);
                }

                is.close();
                fos.close();
                conn.disconnect();
            } catch (MalformedURLException e)
            {
                // Errors are only logged; the marker below is written either way.
                Log.e("ERROR1", e.getMessage());

            } catch (IOException e)
            {
                Log.e("ERROR2", e.getMessage());
                e.printStackTrace();
            }
            File nomedia = new File(ActivityNavigator.getDataDirPath(getApplicationContext()) + "Logo/" + ".nomedia");
            if (!nomedia.exists())
            {
                try
                {
                    FileOutputStream fos = new FileOutputStream(nomedia);
                    fos.write("".getBytes());
                    fos.close();
                } catch (java.io.IOException e)
                {
                    /* ignore */
                }
            }
        }
    }

    LogoDownloadThread logoDownloadThread;
}
