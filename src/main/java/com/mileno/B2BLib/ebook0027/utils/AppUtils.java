/*
 * Static helpers used across the reader: soft keyboard show and hide, orientation lock and
 * release, fragment and dialog lookup by tag, network state, and stopping or redrawing a PDFView's
 * media. The class keeps no state, and every method works only on its arguments. showDialog builds
 * on dismissFragment and findDialog, so a dialog's own tag is used to replace any earlier dialog
 * with that tag.
 */
package com.mileno.B2BLib.ebook0027.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mileno.B2BLib.ebook0027.base.BaseDialogFragment;
import com.mileno.B2BLib.ebook0027.base.BaseFragment;

import udk.android.reader.view.pdf.PDFView;

public final class AppUtils {

	/**
	 * Hide keyboard for the input view.
	 */
	public static void hideKeyboard(Activity aActivity) {
        InputMethodManager inputMethodManager = (InputMethodManager) aActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Only the focused view's window token is used, so with nothing focused no keyboard is
        // hidden.
        View focusView = aActivity.getCurrentFocus();
        if (focusView != null) {
                inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
	}
	
    public static void lockCurrentOrientation(Activity aActivity) {
        try {
            // On API level 26 exactly, no orientation is requested; every other level goes through
            // the switch.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                // Portrait maps to sensor portrait and landscape to sensor landscape, so the
                // device can still turn 180 degrees within the same orientation; any other
                // configuration value requests nothing.
                switch (aActivity.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    aActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    aActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
    public static void unlockOrientation(Activity aActivity) {
        try {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                // Unspecified hands orientation back to the system and undoes
                // lockCurrentOrientation; the same API 26 exception applies, and failures are only
                // printed.
                aActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
	/**
	 * Hide keyboard for the provided view.
	 */
	public static void hideKeyboard(View aView) {
		// Focus is cleared before hiding, so the view is no longer focused once the keyboard is
		// gone.
		aView.clearFocus();
		
		InputMethodManager inputMethodManager = (InputMethodManager)aView
				.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		
		inputMethodManager.hideSoftInputFromWindow(aView.getWindowToken(), 0);
	}
	
	public static void dismissFragment(FragmentManager aFragmentManager, String aTag) {
		// A null manager or tag, or no fragment under the tag, gives null, and nothing is
		// dismissed.
		BaseDialogFragment dialogFragment = AppUtils.findDialog(aFragmentManager, aTag);
		if (dialogFragment != null) {
			dialogFragment.dismiss();
		}
	}

	/**
	 * Show keyboard for the provided view.
	 */
	public static void showKeyboard(View aView) {
		aView.requestFocus();

		InputMethodManager inputMethodManager = (InputMethodManager)aView
				.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		
		// SHOW_FORCED keeps the keyboard open until it is closed explicitly, for example through
		// hideKeyboard.
		inputMethodManager.showSoftInput(aView,
				InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Find or create fragment.
	 */
	public static <T extends BaseFragment> T findOrAddFragment(FragmentManager fragmentManager, String tag,
			BaseFragment.FragmentFactory<T> factory) {

		// A fragment already present under this tag is returned as is, and the factory is not
		// called.
		T fragment = findFragment(fragmentManager, tag);
		if (fragment == null) {
			fragment = factory.create();

			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			// The value from factory.getTitleRes() is used as the id of the container view the new
			// fragment is added to.
			fragmentTransaction.add(factory.getTitleRes(), fragment, tag);

			// commit() schedules the transaction rather than running it at once, so a findFragment
			// call with the same tag right after this can still return null.
			fragmentTransaction.commit();
		}

		return fragment;
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends BaseFragment> T findFragment(FragmentManager fragmentManager, String tag) {
		// A null manager or tag gives null; otherwise the fragment found by tag is cast to the
		// caller's type.
		if (fragmentManager != null && tag != null) {
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			try {
				return (T)fragment;
			} catch (Exception ex) {
				return null;
			}
		}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends BaseDialogFragment> T findDialog(FragmentManager fragmentManager, String tag) {
		if (fragmentManager != null && tag != null) {
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			try {
				return (T)fragment;
			} catch (Exception ex) {
				return null;
			}
		}
		
		return null;
	}
	
	public static void showDialog(FragmentManager fragmentManager, BaseDialogFragment asDialog) {
		// Nothing happens if the manager, the dialog or its tag is null.
		if (fragmentManager != null && asDialog != null && asDialog.getDialogTag() != null) {
			// Any dialog already shown under the same tag is dismissed first, so repeated calls
			// replace it rather than stacking copies.
			dismissFragment(fragmentManager, asDialog.getDialogTag());
			try {
				asDialog.show(fragmentManager, asDialog.getDialogTag());
			} catch (Exception ex) {
				// Failure to show the dialog is ignored.
			}
		}
	}
	
	public static boolean isNetworkConnected(Context aContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) aContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connectivityManager
				.getActiveNetworkInfo();
		
		// With no active network the NetworkInfo is null, which counts as not connected.
		return networkInfo != null && networkInfo.isConnected();
	}
	
	@SuppressLint("NewApi")
	public static boolean isApiSupported(Context aContext) {
		// Returns true for every context; the argument is not read.
		return true;
	}

	/**
	 * Stops the PDF view's sound and video when the viewer leaves the screen. The engine has no
	 * pause, so stopped media plays again only when the reader starts it.
	 */
	public static void pauseMedia(PDFView pdfView) {
		if (pdfView != null) {
			pdfView.mediaStop();
		}
	}

	/**
	 * Back on screen the PDF view is redrawn; media stopped by pauseMedia is not restarted.
	 */
	public static void resumeMedia(PDFView pdfView) {
		if (pdfView != null) {
			pdfView.invalidate();
		}
	}

}
