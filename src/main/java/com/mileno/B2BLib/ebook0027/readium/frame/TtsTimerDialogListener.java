/*
 * Opens a new timer dialog on every click, built from the dialog_tts_timer layout with the
 * SettingsDialog's context and inflater. Its spinner gets the strings 1 to 60.
 * TimerConfirmListener receives that spinner to read the choice, and TimerCancelListener switches
 * the timer preference off.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.mileno.B2BLib.ebook0027.R;

import java.util.ArrayList;

class TtsTimerDialogListener implements View.OnClickListener {
    final SettingsDialog owner;

    TtsTimerDialogListener(SettingsDialog owner) {
        super();
        this.owner = owner;
    }

    public void onClick(View v) {
        LayoutInflater li = owner.getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.getContext(), R.style.epubviewlib_dialog_trans);
        View view = li.inflate(R.layout.dialog_tts_timer, null);
        builder.setView(view);

        Spinner timerSpinner = (Spinner)view.findViewById(R.id.tts_timer_spinner);
        ArrayList<String> items=new ArrayList<String>();
        // Labels start at 1, so position p shows p + 1, which TimerConfirmListener relies on when
        // it adds one.
        for (int i = 1; i <= 60; i++) {
            items.add(1*i+"");
        }
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(owner.getContext(),
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timerSpinner.setAdapter(adapter);

        // Not cancelable, so back presses and outside taps don't close it; only the two buttons
        // end the dialog.
        builder.setCancelable(false);
        builder.setNegativeButton("취소", new TimerCancelListener(this));
        builder.setPositiveButton("설정", new TimerConfirmListener(this, timerSpinner));
        builder.show();
    }
}
