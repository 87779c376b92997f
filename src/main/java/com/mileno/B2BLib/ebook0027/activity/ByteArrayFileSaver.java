/*
 * Writes bytes downloaded through an AndroidQuery callback to the file path given at construction.
 * callback passes the URL, data and status straight to writeResponseToFile, which stores nothing
 * unless the status code is 200 and at least one byte arrived.
 */
package com.mileno.B2BLib.ebook0027.activity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

/**
 * 내려받은 자료를 파일로 저장하는 응답기
 */
class ByteArrayFileSaver extends AjaxCallback<byte[]> {

	final String filePath;
	final LoginActivity activity;

	ByteArrayFileSaver(LoginActivity activity, String filePath) {
		super();
		this.activity = activity;
		this.filePath = filePath;
	}

	@Override
	public void callback(String url, byte[] obj, AjaxStatus response) {
		writeResponseToFile(url, obj, response);
	}


	/**
	 * 내려받은 자료를 파일로 저장한다.
	 * @param url
	 * @param fileData
	 * @param response
	 */
	public void writeResponseToFile(String url, byte[] fileData, AjaxStatus response) {
		// Any status other than 200 leaves the file untouched, including one that already exists
		// at filePath.
		if (response.getCode() != 200) {
			return;
		}
		if (fileData.length == 0) {
			return;
		}

		// 받은 자료를 파일에 쓴다.
		File file = new File(filePath);
		BufferedOutputStream os = null;
		try {
			// createNewFile does nothing if the file already exists, and the FileOutputStream then
			// overwrites its contents from the start.
			file.createNewFile();
			os = new BufferedOutputStream(new FileOutputStream(file));
			os.write(fileData);
		} catch (IOException e) {
			System.out.println("IOException error");
			// Deleting on failure keeps a partly written file from standing in for a complete
			// download.
			if (file.exists()) {
				file.delete();
			}

		} finally {
			// The stream is closed here on both the success and failure paths; close also flushes
			// the buffered bytes, so a write is only complete once this runs.
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				System.out.println("IOException error");
			}
		}
	}
}
