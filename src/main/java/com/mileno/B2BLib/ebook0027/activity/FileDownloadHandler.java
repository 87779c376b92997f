/*
 * AQuery callback that writes a downloaded byte array to filePath. Only an HTTP 200 response with
 * a non-empty body is written; any other response is dropped without notice.
 */
package com.mileno.B2BLib.ebook0027.activity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

class FileDownloadHandler extends AjaxCallback<byte[]> {

    final MyLibraryActivity.BookDownloadTask task;
    final String filePath;

    FileDownloadHandler(MyLibraryActivity.BookDownloadTask task, String filePath) {
        this.task = task;
        this.filePath = filePath;
    }

    /*
    * 책 파일 다운로드
    * */
    @Override
    public void callback(String url, byte[] binaryData, AjaxStatus response) {
        if (response.getCode() == 200 && binaryData.length != 0) {

            File file = new File(filePath);
            BufferedOutputStream bos = null;

            try {
                // createNewFile does nothing if the file already exists, and FileOutputStream then
                // truncates it, so an older file is overwritten.
                file.createNewFile();
                bos = new BufferedOutputStream(new FileOutputStream(file));
                bos.write(binaryData);
            } catch (IOException e) {
                System.out.println("IOException error");
                // After a write error the partial file is deleted, so no truncated book stays on
                // disk.
                if (file.exists()) {
                    file.delete();
                }
            } finally {
                // Closing flushes the buffer. A failure on close is only printed, and the file is
                // kept.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        System.out.println("IOException error");
                    }
                }
            }
        }
    }
}
