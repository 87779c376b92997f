/*
 * Settings popup that inflates the activity_setting layout, sizes itself from dimension resources
 * and gives its info, device-type and logout buttons one click handler each. Each handler reports
 * a fixed tag through SettingListener, reading the listener field only when clicked.
 */
package com.mileno.B2BLib.ebook0027.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;

public class SettingPopup extends BasePopup {

    @SuppressWarnings("unused")
    private Context context;

    private TextView infoButton;

    private TextView deviceTypeButton;

    private Button logoutButton;

    /**
     * Package-private so the click handler classes can read it at click time; because of that,
     * setListener may come after construction, and clicks before it are ignored.
     */
    SettingListener listener;

    public SettingPopup(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_setting, null);
        this.setContentView(contentView);
        this.setWidth(context.getResources().getDimensionPixelSize(R.dimen.popup_setting_width));
        this.setHeight(context.getResources().getDimensionPixelSize(R.dimen.popup_setting_height));
        // Repeats what the BasePopup constructor already set, after the content view is in place.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        infoButton = (TextView) contentView.findViewById(R.id.button_info);
        infoButton.setOnClickListener(new InfoClickListener(this));

        deviceTypeButton = (TextView) contentView.findViewById(R.id.button_devicetype);
        deviceTypeButton.setOnClickListener(new DeviceTypeClickListener(this));

        logoutButton = (Button) contentView.findViewById(R.id.button_logout);
        logoutButton.setOnClickListener(new LogoutClickListener(this));
    }

    public void setListener(SettingListener listener) {
        this.listener = listener;
    }

    /**
     * Receives "setting_infor", "setting_devicetype" or "logout", one per button.
     */
    public interface SettingListener {
        void onItemSelected(String itemTag);
    }
}
