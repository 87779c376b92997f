/*
 * Tests BookDetailInfoActivity on epub book 7, stored by TestBooks with a far-future due date.
 * Checking a radio button reveals the selection views, and the share button then starts
 * TwitterCon. The open button starts EpubViewerActivity with the BOOK_ID. Without an auth key the
 * action button shows the auth-failure alert; with one it shows a confirmation whose positive
 * button opens the viewer. A guest's comment comes back in a toast, and PopupActivity finishes on
 * its button.
 */
package com.mileno.B2BLib.ebook0027.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.TestBooks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookDetailInfoActivityTest {

    private BookDetailInfoActivity open() {
        // The book file is never written; the screen only uses the stored row's details.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "B7/book.epub");
        TestBooks.store(RuntimeEnvironment.getApplication(), 7, "epub", file, "2099-12-31 23:59:59");
        // BOOK_ID is put as a long (7L), because the activity and viewer read it with
        // getLongExtra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailInfoActivity.class).putExtra("BOOK_ID", 7L);
        return Robolectric.buildActivity(BookDetailInfoActivity.class, intent).setup().get();
    }

    @Test
    public void selectionShowsTheActionsAndShareOpensTwitter() {
        BookDetailInfoActivity activity = open();
        // The selection view stays INVISIBLE until a radio button is checked.
        assertEquals(View.INVISIBLE, activity.selectionView.getVisibility());
        RadioGroup group = activity.findViewById(R.id.radiogroup);
        ((RadioButton) group.getChildAt(0)).setChecked(true);
        assertEquals(View.VISIBLE, activity.selectionView.getVisibility());
        assertEquals(View.VISIBLE, activity.selectionActionView.getVisibility());

        activity.findViewById(R.id.button_twitter).performClick();
        assertEquals(TwitterCon.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openAndStateAlert() {
        BookDetailInfoActivity activity = open();
        activity.findViewById(R.id.button_open).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpubViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the same BOOK_ID as a long, with -1 as the default that would expose a
        // missing extra.
        assertEquals(7L, viewer.getLongExtra("BOOK_ID", -1));

        // Not logged in: alert 0; logged in: alert 2, whose confirm opens the book.
        activity.findViewById(R.id.button_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.message_auth_fail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Setting the key on the activity's own account switches the next press to the logged-in
        // branch, without going through a login.
        activity.account.setAuthKey("key");
        activity.findViewById(R.id.button_action).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the alert is what starts the viewer; the looper is idled first so the posted
        // start runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EpubViewerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commentOfAGuestIsOnlyShown() {
        BookDetailInfoActivity activity = open();
        activity.findViewById(R.id.button_comment).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The comment dialog's custom view is the EditText the user types into.
        EditText text = (EditText) shadowOf(dialog).getView();
        text.setText("좋은 책");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no auth key set, the entered text comes back unchanged in a toast.
        assertEquals("좋은 책", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupClosesOnItsButton() {
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class).setup().get();
        // A single click on button1 is enough to finish the popup.
        popup.findViewById(R.id.button1).performClick();
        assertTrue(popup.isFinishing());
    }
}
