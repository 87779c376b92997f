/*
 * Makes Activity's managed dialogs work under Robolectric. showDialog builds each dialog once, by
 * calling the activity's onCreateDialog(int, Bundle) through reflection, caches it by id and shows
 * it. removeDialog dismisses the dialog and drops it from the cache, so the next showDialog with
 * that id builds a new one.
 */
package com.mileno.B2BLib.ebook0027;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Managed dialogs as on a device: Robolectric's showDialog calls onCreateDialog(int) only, while the
 * app's screens build their dialogs in onCreateDialog(int, Bundle).
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {
    @RealObject private Activity real;
    private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        // The args reach onCreateDialog only on the first show of an id; later shows reuse the
        // cached dialog, built with those first arguments.
        if (!dialogs.containsKey(id)) {
            dialogs.put(id, ReflectionHelpers.callInstanceMethod(real, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args)));
        }
        dialogs.get(id).show();
        return true;
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = dialogs.remove(id);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
