/*
 * Installs the book's license into the provider's DRM archive on a background task and reports the
 * outcome through the provider's OpenCallback. It reads and changes the provider's package-private
 * fields directly. When installation throws, it clears drmFile, so the provider no longer serves
 * DRM entries.
 */
package com.mileno.B2BLib.ebook0027.utils;

import android.util.Log;

import com.mitabex.epub.AsyncTaskCompat;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

class DrmOpenTask extends AsyncTaskCompat<Void, Void, Boolean> {

    final DrmEpubProvider owner;
    final BookInfo book;

    DrmOpenTask(DrmEpubProvider drmEpubProvider, BookInfo book) {
        this.owner = drmEpubProvider;
        this.book = book;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        if(owner.drmFile != null) {
            try {
                Boolean result;

                Log.d("devtag", book.getPublisher());
                // Publisher "eKPC", compared ignoring case, uses installZipLicenseAndVerify; any
                // other publisher uses installZipLicense.
                if (book.getPublisher().equalsIgnoreCase("eKPC")) {
                    result = owner.drmManager.installZipLicenseAndVerify(owner.drmFile, book);
                } else {
                    result = owner.drmManager.installZipLicense(owner.drmFile, book);
                }

                if (result) {
                    owner.drmFile.getAllEntriesCounts();
                }
            } catch (Exception e) {
                if (owner.listener != null) {
                    owner.listener.onError(30);
                }

                if (owner.drmFile != null) {
                    owner.drmFile.Close();
                    owner.drmFile.delete();
                    owner.drmFile = null;
                }
            }
        }


        // Every path returns true, so onComplete receives true even after onError or a false
        // install result.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        if(owner.listener != null) {
            owner.listener.onComplete(bool);
        }
    }
}
