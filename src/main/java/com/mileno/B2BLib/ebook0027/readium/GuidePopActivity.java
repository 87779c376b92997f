/*
 * Screen that shows the guide popup layout and wires its two controls: checkbox changes go to
 * GuideCheckListener and close-button clicks to GuideCloseListener, both built with this activity.
 * The casts expect the layout ids to name a CheckBox and an ImageButton; any other view type makes
 * onCreate throw ClassCastException.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;

public class GuidePopActivity extends BaseActivity {
    private CheckBox checkBox;
    private ImageButton closeButton;

    @Override
    @SuppressLint({"WrongViewCast"})
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_guide_pop);
        this.checkBox = (CheckBox) this.findViewById(R.id.guide_pop_checkbox);
        this.checkBox.setOnCheckedChangeListener(new GuideCheckListener(this));
        this.closeButton = (ImageButton) this.findViewById(R.id.guide_pop_closebtn);
        this.closeButton.setOnClickListener(new GuideCloseListener(this));
    }
}
