/*
 * Click handler that closes the popup activity by finishing it. The clicked view is not inspected,
 * so it works for any view it is attached to.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class PopupCloseListener implements View.OnClickListener
{
    PopupCloseListener(PopupActivity popupActivity)
    {
        this.popupActivity = popupActivity;
    }

    private final PopupActivity popupActivity;

    /**
     * @see View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        this.popupActivity.finish();
    }
}
