/*
 * Viewer settings dialog with two toggles saved to PreferenceStore, two info buttons and a close
 * button. onCreate restores both toggles from preferences before attaching this dialog as their
 * listener, so restoring them saves nothing. Turning the viewer-type toggle on also turns page
 * sync on, which comes back into onCheckedChanged and saves sync as true. Turning viewer type off
 * leaves sync as it was. The info buttons open alerts whose close button dismisses only the alert.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;

public class ViewerSettingDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{
    private ToggleButton changeToggle;
    private ToggleButton syncToggle;
    private ImageView closeButton;
    private ImageView changeButton;
    private ImageView syncButton;

    public ViewerSettingDialog(Context context) {
        super(context);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Example: with sync off, checking viewer type saves true, then setChecked(true) on the
        // sync toggle saves sync as true through this same method.
        if (compoundButton.getId() == R.id.toggle_viewerchange) {
            PreferenceStore.setViewerType(getContext(), b);
            if (b) {
                ((ToggleButton) findViewById(R.id.toggle_viewersync)).setChecked(true);
            }
        }

        if (compoundButton.getId() == R.id.toggle_viewersync) {
            PreferenceStore.setViewerPageSync(getContext(), b);
        }
    }

    @Override
    public void onClick(View view) {
        // The two info alerts share a title and close label and differ only in their message and
        // dismiss listener.
        if (view.getId() == R.id.btn_viewer_change) {
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.dialog_title_info))
                    .setMessage(getContext().getString(R.string.viewer_change_text))
                    .setPositiveButton(getContext().getString(R.string.close), new ViewerChangeDismissListener(this)).show();
        }

        if (view.getId() == R.id.btn_viewer_sync) {
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.dialog_title_info))
                    .setMessage(getContext().getString(R.string.page_sync_text))
                    .setPositiveButton(getContext().getString(R.string.close), new ViewerSyncDismissListener(this)).show();
        }

        if (view.getId() == R.id.btn_dialog_close) {
            this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_viewersetting);

        changeToggle = findViewById(R.id.toggle_viewerchange);
        syncToggle = findViewById(R.id.toggle_viewersync);
        closeButton = findViewById(R.id.btn_dialog_close);

        // Set before the listeners are attached, so restoring viewer type as true here does not
        // force sync on, and a saved combination comes back unchanged.
        changeToggle.setChecked(PreferenceStore.getViewerType(getContext()));
        syncToggle.setChecked(PreferenceStore.getViewerPageSync(getContext()));

        changeToggle.setOnCheckedChangeListener(this);
        syncToggle.setOnCheckedChangeListener(this);

        changeButton = findViewById(R.id.btn_viewer_change);
        syncButton = findViewById(R.id.btn_viewer_sync);

        // This dialog handles all three clicks itself and tells them apart by view id in onClick.
        changeButton.setOnClickListener(this);
        syncButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }
}
