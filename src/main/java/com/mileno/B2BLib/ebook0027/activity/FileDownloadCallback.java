package com.mileno.B2BLib.ebook0027.activity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves downloaded bytes from a request to filePath.
 */
class FileDownloadCallback extends com.androidquery.callback.AjaxCallback<byte[]> {
    private final MyLibraryActivity activity;
    private final String filePath;

    FileDownloadCallback(MyLibraryActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    /**
     * data is the downloaded body (AQuery asked for byte[]).
     */
    @Override
    public void callback(String url, byte[] data, com.androidquery.callback.AjaxStatus response) {
        saveToFile(url, data, response);
    }

    // Writes the downloaded bytes to filePath; a partly written file is removed on failure.
    public void saveToFile(String url, byte[] data, com.androidquery.callback.AjaxStatus response) {
        // Nothing is written unless response.getCode() is 200 and there is at least one byte; a null
        // data array throws here.
        if (response.getCode() == 200 && data.length != 0) {
            File bookFile = new File(this.filePath);
            BufferedOutputStream out = null;
            try {
                // The return value is ignored; FileOutputStream creates or truncates the file
                // either way.
                bookFile.createNewFile();
                out = new BufferedOutputStream(new FileOutputStream(bookFile));
                out.write(data);
            } catch (IOException e) {
                System.out.println("IOException error");
                if (bookFile.exists()) {
                    bookFile.delete();
                }
            } finally {
                // The stream is closed on both success and failure; a failing close is only
                // logged.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e2) {
                        System.out.println("IOException error");
                    }
                }
            }
        }
    }
}
