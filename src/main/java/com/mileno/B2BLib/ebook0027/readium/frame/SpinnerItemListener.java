/*
 * Font spinner handler of SettingsDialog. The zero-based selected position goes into the static
 * SettingsDialog.fontIndex, which is shared by every dialog instance, and notifySettingsChanged is
 * then called.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

// This class handles Item selection event for spinner
class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
    final SettingsDialog dialog;

    SpinnerItemListener(SettingsDialog d) {
        super();
        this.dialog = d;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.e("test","spinner position : " + position);
        SettingsDialog.fontIndex=position;
        dialog.notifySettingsChanged();
    }

    /**
     * Losing the selection leaves fontIndex at its last value.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
