/*
 * Copies files and directory trees, streams URLs to local storage in 4096-byte chunks, and deletes
 * trees. Two static flags are shared by all callers. overwrite is cleared at the start of
 * downloadItem and set when the server answers with a RESULT message. cancelled can be set by
 * another thread through setCancelled, and downloadItem checks it after each read. Both download
 * methods close their streams in finally blocks.
 */
package com.mileno.B2BLib.ebook0027.common;

import android.content.Context;
import android.os.Environment;

import com.mileno.B2BLib.ebook0027.model.BookInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class FileUtil
{
	public static interface DownloadListener
	{
		public void onProgress(float i);
		public void onCancelled();
		public void onResult(String result);
		public void onFailed();
	}
	
	/**
	 * Changed by setOverwrite and by downloadItem; copyDirectory and copyFile take their own
	 * overwrite argument instead of reading this field.
	 */
	private static boolean overwrite = false;

	/**
	 * Volatile so that a cancel request made on another thread is seen by the download loop on its
	 * next read.
	 */
	private static volatile boolean cancelled = false;
	
	/**
	 * Walks the source recursively, creating each subdirectory under the target before filling it.
	 * It returns the result of the last file copied directly inside sourceLocation, or false when
	 * that directory has no files or cannot be listed.
	 */
	public static boolean copyDirectory(File sourceLocation , File targetLocation ,
			Boolean overwrite) {
		File[] srcFilesList = sourceLocation.listFiles();

		boolean result = false;

		if(srcFilesList != null) {
			for (File currentSrcFile : srcFilesList) {
				File directCopy = new File(targetLocation.getAbsolutePath()
						+ File.separator + currentSrcFile.getName());

				if (currentSrcFile.isDirectory()) {
					directCopy.mkdir();
					copyDirectory(currentSrcFile, directCopy, overwrite);
				} else {
					result = copyFile(currentSrcFile, directCopy, overwrite);
				}
			}
		}
		return result;
	}

	public static void setOverwrite(boolean overwrite) {
		 FileUtil.overwrite = overwrite;
	}

	public static boolean isOverwrite() {
		return overwrite;
	}

	public static String downloadToDownloadDir(String strURL){

		String dirPath =  Environment.getExternalStorageDirectory().getAbsolutePath() +"/download";
		// The name is taken from the URL's last "/" onward, so it keeps the leading slash and
		// joins straight onto dirPath; ".../files/a.pdf" becomes dirPath + "/a.pdf".
		String filePath = dirPath + strURL.substring(strURL.lastIndexOf("/") ,strURL.length());

		File file = new File(filePath);
		FileOutputStream out = null;
		InputStream in = null;

		try {
			out = new FileOutputStream(file);
			in = new URL(strURL).openConnection().getInputStream();

			byte[] buffer = new byte[4096];

			while (true) {

				final int read = in.read(buffer);

				if (read == -1) {
					break;
				}

				out.write(buffer, 0, read);
			}
		}  catch (FileNotFoundException ex) {
			System.out.println("FileNotFoundException error");
			// Each failure returns null instead of the path, and any partly written file stays on
			// disk.
			return null;
		}
		catch (MalformedURLException ex) {
			System.out.println("MalformedURLException error");
			return null;
		}
		catch (IOException ex) {
			System.out.println("IOException error");
			return null;
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					System.out.println("IOException error");
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
					System.out.println("IOException error");
				}
			}
		}

		return filePath;
	}

	
	public static boolean copyFile(File src, File dst, boolean overwrite) {
		try {
			InputStream in = new FileInputStream(src);

			// With overwrite, an existing target is deleted first; without it, FileOutputStream
			// still truncates and replaces the content.
			if (overwrite && dst.exists()) {
				dst.delete();
			}

			FileOutputStream out = null;

			try {
				out = new FileOutputStream(dst);
				byte[] buffer = new byte[4096];

				while (true) {
					final int read = in.read(buffer);

					if (read < 0) {
						break;
					}

					out.write(buffer, 0, read);
				}
			} finally {
				// A failure while closing is reported as a failed copy.
				try {
					if (out != null)
						out.close();
				} finally {
					// The nested finally closes the input even when closing the output throws.
					in.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	
	
    public static boolean downloadItem(Context context, BookInfo info,
    		DownloadListener listener) {
    	
    	// A RESULT refusal of an earlier download must not hide this one's failure.
    	setOverwrite(false);
    	String dataDirPath = ActivityNavigator.getDataDirPath(context);
    	String dirPath = dataDirPath + info.getPath() + "/" ;
    	
    	// The file name is the md5 of the URL string held in getLanguage(), which is also opened
    	// below. The extension comes from getThumbUrl() and is appended only if the name does not
    	// already end with it.
    	String fileName = EbookApiClient.md5(info.getLanguage());
    	
    	// An empty hash stops the call before any file is created.
    	if (fileName.equals(""))
    		return false;
    	
    	String extension = info.getThumbUrl();
    	
		if (!( fileName.endsWith(extension.toLowerCase()) ||  fileName.endsWith(extension.toUpperCase()) ))
			fileName = fileName + "." + extension;
		
    	String filePath =  dirPath + fileName;    
    	
    	File file = new File(filePath);
    	// The canonical target must lie under the data directory, so a path that climbs out
    	// through ".." segments is refused.
    	if (!isInsideDir(new File(dataDirPath), file))
    		return false;

    	InputStream in = null;
    	FileOutputStream out = null;

		try {
			out = new FileOutputStream(file);
			
			URL url = new URL(info.getLanguage());
			URLConnection con = url.openConnection();
			
			in = con.getInputStream();
			// getContentLength gives -1 when the length is unknown, and in that case no progress
			// is reported.
			long size = con.getContentLength();
			
			long downloaded = 0;
			
			byte[] buffer = new byte[4096];

			while (true) {
				
				final int read = in.read(buffer);
				
				if (read == -1) {
					break;
				}
				
				// Cancellation is checked after each read. On cancel the partial file stays on
				// disk, the listener gets onCancelled and the method returns false.
				if (!isCancelled()) {
					out.write(buffer, 0, read);
					downloaded += (long)read;					
					if (listener != null && size > 0)
						listener.onProgress((float)downloaded/size);
				} 
				else {
					if (listener != null)
						listener.onCancelled();
					return false;
				}
			}

			// The server answers with a <RESULT> message instead of the file content.
			String test = new String(buffer);
			// The test sees the buffer left by the final read, so it catches the reply only when
			// that reply fits in one 4096-byte chunk.
			if (test.startsWith("<RESULT>")) {
				if ((listener != null) && (ActivityNavigator.extractAllBetween(test, "<RESULT>", "</RESULT>") != null)) {
					// The flag lets callers detect the refusal through isOverwrite; the listener
					// receives the first text found between the tags.
					setOverwrite(true);
					listener.onResult(ActivityNavigator.extractAllBetween(test, "<RESULT>", "</RESULT>").elementAt(0));
				}

				return false;
			}

			if (listener != null && !isCancelled())
				listener.onFailed();

			return true;
    	}
    	catch (FileNotFoundException ex) {
    		ex.printStackTrace();
    		System.out.println("FileNotFoundException error");
    	}
    	catch (MalformedURLException ex) {
    		ex.printStackTrace();
    		System.out.println("MalformedURLException error");
    	}
    	catch (IOException ex) {
    		ex.printStackTrace();
    		System.out.println("IOException error");

    	}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
						ex.printStackTrace();
						System.out.println("IOException error");
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
					System.out.println("IOException error");
				}
			}
		}
		// Reached only through one of the catch blocks, after the finally block has closed both
		// streams.
		return false;
	}


    
    private static boolean isInsideDir(File baseDir, File file) {
    	try {
    		String base = baseDir.getCanonicalPath();
    		String target = file.getCanonicalPath();
    		// Appending the separator stops a sibling such as "/data/app2" from matching the base
    		// "/data/app". Canonical paths resolve ".." segments, and any failure to resolve
    		// counts as outside.
    		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    	}
    	catch (IOException ex) {
    		return false;
    	}
    }

    public static void setCancelled(boolean cancelled) {
    	FileUtil.cancelled = cancelled;
    }
    
    public static boolean isCancelled() {
    	return cancelled;
    }
    

    public static boolean deleteRecursively(String dir) {
    	return deleteRecursively(new File(dir));
    }
    
    
	/**
	 * Files are removed before their directory because File.delete only removes empty directories.
	 * The result says only whether dir itself was deleted, so a missing dir gives false, and any
	 * exception also gives false.
	 */
	public static boolean deleteRecursively(File dir) {
		try {
			
			if (dir.exists()) {
				File[] entries = dir.listFiles();
				for (File entry : entries) {				
					if (entry.isDirectory()) {
						deleteRecursively(entry.getAbsolutePath());						
					}
					else {
						entry.delete();
					}				
				}	
			}
			
			return dir.delete();
						
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
		
	}

}
