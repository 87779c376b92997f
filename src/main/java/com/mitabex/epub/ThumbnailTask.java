/*
 * Saves the page view's captured bitmap as PNG thumbnails in the background and reports back on
 * the UI thread. doInBackground first rejects a blank capture unless forced, then writes a PNG
 * fitted into one size box. In one settings mode it also writes a second PNG, fitted into another
 * box, whose first bytes are XOR-ed with a SHA-1 digest. onPostExecute turns a retry result into a
 * forced postThumbnail and any other path into onReady. The bitmap is shared with PageView and is
 * recycled here after a successful save.
 */
package com.mitabex.epub;

import android.graphics.Bitmap;
import android.graphics.Color;

import common.core.util.Analytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class ThumbnailTask extends AsyncTaskCompat<String, Void, String> {
    final ThumbnailRunnable holder;

    ThumbnailTask(ThumbnailRunnable holder) {
        this.holder = holder;
    }

    @Override
    protected String doInBackground(String... params) {
        // Nothing to do after destroy, when the bitmap was never made or was already consumed, or
        // without a path; a null result makes onPostExecute do nothing.
        if (holder.pageView.destroyed
                || holder.pageView.bitmap == null
                || params.length == 0) {
            return null;
        }
        if (!holder.force) {
            // check bitmap
            boolean isEmpty = true;
            int bitmapWidth = holder.pageView.bitmap.getWidth();
            int bitmapHeight = holder.pageView.bitmap.getHeight();

            int loopCount = 0;
            // Scans column by column and stops at the first pixel that is neither opaque white nor
            // fully transparent. Only a blank capture checks every pixel, for example 480000
            // checks for 600x800.
            for (int x = 0; x < bitmapWidth && isEmpty; x++) {
                for (int y = 0; y < bitmapHeight; y++) {
                    loopCount++;
                    int pixel = holder.pageView.bitmap.getPixel(x, y);
                    if (!(pixel == Color.WHITE || pixel == Color.TRANSPARENT)) {
                        isEmpty = false;
                        break;
                    }
                }
            }

            Analytics.log("THUMBNAIL_LOADER", "loopCount : " + loopCount + " isBitmapEmpty : " + isEmpty);
            // retry for white
            if (isEmpty) {
                // The retry marker makes onPostExecute post a forced capture, which skips this
                // check.
                return "result_retry";
            }
        }

        FileOutputStream outputEnc = null;
        ByteArrayOutputStream outputEnc2 = null;
        ByteArrayInputStream inputEnc = null;
        String path = params[0];
        File thumbFile = new File(path);
        File thumbFile2 = new File(path + ".enc");

        // Missing parent directories are created before the file is written.
        if (!thumbFile.getParentFile().exists()) {
            thumbFile.getParentFile().mkdirs();
        }

        try {
            // The box for the main file comes from leftInset and rightInset, used as width and
            // height; a value of zero or less falls back to the bitmap's own size.
            int bitmapWidth = holder.pageView.reader.getSettings().leftInset;
            int bitmapHeight = holder.pageView.reader.getSettings().rightInset;
            boolean resized;
            Bitmap resizedBitmap;

            if (bitmapWidth <= 0) {
                bitmapWidth = holder.pageView.bitmap.getWidth();
            }
            if (bitmapHeight <= 0) {
                bitmapHeight = holder.pageView.bitmap.getHeight();
            }

            float ratio = (float) holder.pageView.bitmap.getHeight() / (float) holder.pageView.bitmap.getWidth();

            // thumbnail file
            if (ratio > (float) bitmapHeight / (float) bitmapWidth) {
                if (holder.pageView.bitmap.getHeight() > bitmapHeight) {
                    resized = true;
                    float scale = (float) holder.pageView.bitmap.getHeight() / bitmapHeight;
                    bitmapWidth = (int) (holder.pageView.bitmap.getWidth() / scale);
                } else {
                    resized = false;
                }
            } else {
                if (holder.pageView.bitmap.getWidth() > bitmapWidth) {
                    resized = true;
                    float scale = (float) holder.pageView.bitmap.getWidth() / bitmapWidth;
                    bitmapHeight = (int) (holder.pageView.bitmap.getHeight() / scale);
                } else {
                    resized = false;
                }
            }
            // A bitmap already within the box goes through createBitmap unscaled.
            if (resized) {
                resizedBitmap = Bitmap.createScaledBitmap(holder.pageView.bitmap, bitmapWidth, bitmapHeight, true);
            } else {
                resizedBitmap = Bitmap.createBitmap(holder.pageView.bitmap);
            }

            // The copy is recycled right after compressing, while the source bitmap stays for the
            // second file.
            thumbFile.createNewFile();
            FileOutputStream output = new FileOutputStream(thumbFile);
            resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            resizedBitmap.recycle();
            output.close();

            // for .enc
            if (holder.pageView.reader.getSettings().loadingMode == EpubSettings.LoadingMode.SHOW_THUMBNAIL
                    && holder.pageView.reader.getSettings().showProgress) {
                // This box comes from topInset and bottomInset, fitted the same way with the
                // source bitmap's ratio.
                bitmapWidth = holder.pageView.reader.getSettings().topInset;
                bitmapHeight = holder.pageView.reader.getSettings().bottomInset;
                if (bitmapWidth <= 0) {
                    bitmapWidth = holder.pageView.bitmap.getWidth();
                }
                if (bitmapHeight <= 0) {
                    bitmapHeight = holder.pageView.bitmap.getHeight();
                }

                if (ratio > (float) bitmapHeight / (float) bitmapWidth) {
                    if (holder.pageView.bitmap.getHeight() > bitmapHeight) {
                        resized = true;
                        float scale = (float) holder.pageView.bitmap.getHeight() / bitmapHeight;
                        bitmapWidth = (int) (holder.pageView.bitmap.getWidth() / scale);
                    } else {
                        resized = false;
                    }
                } else {
                    if (holder.pageView.bitmap.getWidth() > bitmapWidth) {
                        resized = true;
                        float scale = (float) holder.pageView.bitmap.getWidth() / bitmapWidth;
                        bitmapHeight = (int) (holder.pageView.bitmap.getHeight() / scale);
                    } else {
                        resized = false;
                    }
                }

                if (resized) {
                    resizedBitmap = Bitmap.createScaledBitmap(holder.pageView.bitmap, bitmapWidth, bitmapHeight, true);
                } else {
                    resizedBitmap = Bitmap.createBitmap(holder.pageView.bitmap);
                }

                thumbFile2.createNewFile();
                outputEnc = new FileOutputStream(thumbFile2);

                // The PNG is built in memory so that its bytes can be transformed while they
                // stream to the .enc file.
                outputEnc2 = new ByteArrayOutputStream();
                resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputEnc2);
                resizedBitmap.recycle();

                inputEnc = new ByteArrayInputStream(outputEnc2.toByteArray());
                outputEnc2.close();

                MessageDigest md = null;
                try {
                    md = MessageDigest.getInstance("SHA1");
                } catch (NoSuchAlgorithmException ignored) {
                }

                // The key is the 20-byte SHA-1 digest of a fixed string, reused cyclically through
                // i % key.length.
                byte[] key = md.digest("THUMBNAIL_KEY_PLACEHOLDER".getBytes());

                byte[] keyBuff = new byte[1];
                byte[] buffer = new byte[4096];

                // only the head of the file is xor-ed with the key
                for (int i = 0; i < 1040; i++) {
                    // Bytes move one at a time. A PNG shorter than 1040 bytes ends this loop
                    // early, and the copy loop below then reads nothing. write(int) keeps the low
                    // 8 bits of the XOR.
                    if (inputEnc.read(keyBuff, 0, keyBuff.length) == -1) {
                        break;
                    }
                    outputEnc.write(keyBuff[0] ^ key[i%key.length]);
                }
                int read;
                // The rest of the PNG is copied unchanged in chunks of 4096 bytes.
                while ((read = inputEnc.read(buffer, 0, 4096)) != -1) {
                    outputEnc.write(buffer, 0, read);
                }

                inputEnc.close();
                outputEnc.close();
            }

            // Only a completed save recycles and clears the shared bitmap, so a later task for
            // this view returns null until updateLayout creates another.
            holder.pageView.bitmap.recycle();
            holder.pageView.bitmap = null;
        } catch (Exception ignore) {
            // Any failure removes both output files; the path is still returned, so onPostExecute
            // calls onReady.
            if (thumbFile.exists()) {
                thumbFile.delete();
            }
            if (thumbFile2.exists()) {
                thumbFile2.delete();
            }
        } finally {
            // Closes the .enc streams on every exit and ignores close errors.
            if (inputEnc != null) {
                try {
                    inputEnc.close();
                } catch (IOException ignore) {
                }
            }
            if (outputEnc2 != null) {
                try {
                    outputEnc2.close();
                } catch (IOException ignore) {
                }
            }
            if (outputEnc != null) {
                try {
                    outputEnc.close();
                } catch (IOException ignore) {
                }
            }
        }
        return path;
    }

    @Override
    protected void onPostExecute(String path) {
        // Runs on the UI thread; a readyListener is required even for the retry, and a null result
        // does nothing.
        if (!holder.pageView.destroyed && path != null && holder.pageView.readyListener != null) {
            if ("result_retry".equals(path)) {
                // The retry always passes force=true, so the next task skips the blank check and
                // cannot ask for another retry.
                holder.pageView.postThumbnail(holder.path, true);
            } else {
                holder.pageView.readyListener.onReady(holder.pageView);
            }
        }
    }
}
