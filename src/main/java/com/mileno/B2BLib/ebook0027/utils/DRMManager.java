/*
 * Keeps one static instance that wraps a native DRM server, which opens protected books (single
 * files or zip packages) and installs or checks their licenses. The constructor reads the client
 * and library codes from AppPreferences, builds the server on the app data directory, sets the
 * time server, syncs time and sets timeouts of 7000 and 3000. A caller gets the instance, starts
 * the server, opens a file and calls one of the install pairs. Each pair runs a pass with bRetry
 * false, which installs a license if the current one is not valid, then a pass with bRetry true,
 * which only reports whether the license is now valid. release() stops the server and clears the
 * static instance.
 */
package com.mileno.B2BLib.ebook0027.utils;

import android.content.Context;
import android.util.Log;

import com.talsara.drm.xsync.DRMFile;
import com.talsara.drm.xsync.DRMServer;
import com.talsara.drm.xsync.DRMZipFile;
import com.talsara.drm.xsync.ErrorCode;
import com.talsara.drm.xsync.LicenseData;
import com.talsara.drm.xsync.LicenseResult;
import com.talsara.drm.xsync.enXSyncVersions;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

import java.io.File;

public class DRMManager {
	

	/**
	 * Only setDeviceKey and setUserId change these, and those setters pass the new values to the
	 * server; the constructor never passes these defaults.
	 */
	String deviceKey = "dev_key12345";
	String userId = "sample_user";
	/**
	 * The constructor replaces this with the library code; the install*ForDomain methods compare
	 * it to choose the license server, and startServerWithDomain applies it.
	 */
	private String domain = "SAMPLEBOOKS_LIB";

	private DRMServer server = null;

	private static DRMManager instance;
	private AppPreferences settings;
	
	
	/**
	 * Client code from AppPreferences; the quick-retry paths build it into the owner string given
	 * to ReHeader.
	 */
	private String deviceId = null;
	private String sessionToken = null;
	
	String storageDir;
	String dbPath;
	
	String logTag = "XSyncDRMManager";

	private DRMManager(Context context) {

		settings = new AppPreferences(context);
		deviceId 	= settings.getClientCode();
		domain 		= settings.getLibCode();
		storageDir = ActivityNavigator.getDataDirPath(context);
		dbPath = ActivityNavigator.getDataDirPath(context) + File.separator
				+ "MAStorage.db";
		
		server = new DRMServer(storageDir, ActivityNavigator.getDataDirPath(context) + "MAStorage.db");
		setTimeServer("http://www.csafer.net/XSync/RTCTimer/RTCTimer.asp");
	    // The result of the time sync is ignored, so construction goes on even when it fails.
	    updateTime();
	    setTimeOut(7000, 3000);
	}
	
	/**
	 * The verify methods raise these to 12000 and 3000 for a retry, and most of them set 7000 and
	 * 3000 again afterwards.
	 */
	public void setTimeOut(int SocketOpenTimeout, int SocketIOTimeout) {
		server.SetTimeOut(SocketOpenTimeout,SocketIOTimeout);
	}
	
	public DRMZipFile openZipFile(String path) {
		// Needs a live server; after stopServer() the field is null until a start method or
		// getInstance creates it again.
		Log.d("DRMDebug",server.GetDomain());
		return server.OpenZipFile(path);
	}
	
	public boolean isDbOpened() {
		return server.IsDBOpened();
	}

	public void setTimeServer(String timeServerPath) {
		server.SetTimeServer(timeServerPath);
	}

	public void setUserId(String userId) {
		server.SetUserID(userId);
		this.userId = userId;
	}

	public boolean updateTime() {
		return server.UpdateTime();
	}

	@Override
	protected void finalize() {
		release();
	}

	/**
	 * Builds a new instance when none exists or when its server was cleared by stopServer(). Only
	 * the Context of the building call is used for preferences and paths; later Contexts are
	 * ignored.
	 */
	public static synchronized DRMManager getInstance(Context context) {
		if (instance == null || instance.server == null) {
			instance = new DRMManager(context);
		}
		return instance;
	}

	public void setDeviceKey(String deviceKey) {
		server.SetDeviceKey(deviceKey);
		this.deviceKey = deviceKey;
	}

	/**
	 * Creates the server again from storageDir and dbPath if stopServer() cleared it, then starts
	 * it with the fixed arguments 30000 and 31000. The domain is set even when Start fails, and
	 * Start's result is returned.
	 */
	public boolean startServerWithDomain() {

		boolean started = false;

		if (server != null) {
			started = server.Start(30000, 31000);
		} else {
			server = new DRMServer(storageDir, dbPath);

			started = server.Start(30000, 31000);
		}

		server.SetDomain(domain);
		return started;
	}

	/**
	 * The first pass may install a license and its result is dropped. For example, an expired
	 * license makes the first pass install a new one; the second pass then reads LICENSE_TERM and
	 * returns true.
	 */
	public boolean installZipLicenseAndVerify(DRMZipFile zip, BookInfo book) {
		verifyZipLicense(zip, book, false);
		return verifyZipLicense(zip, book, true);
	}

	/**
	 * Same as startServerWithDomain, but it leaves the server's domain unchanged.
	 */
	public boolean startServer() {
		boolean started = false;
		if (server != null) {
			started = server.Start(30000, 31000);
		} else {
			server = new DRMServer(storageDir, dbPath);
			started = server.Start(30000, 31000);
		}
		return started;

	}

	public DRMFile openFile(String path) {
		Log.d("DRMDebug",server.GetDomain());
		Log.d("DRMDebug",path);
		return server.OpenFile(path);
	}

	/**
	 * Single-file counterpart of installZipLicenseAndVerify; the first pass may install and the
	 * second pass gives the result.
	 */
	public boolean installFileLicenseAndVerify(DRMFile drmFile, BookInfo book) {
		retryFileLicenseInstall(drmFile, book, false);
		return retryFileLicenseInstall(drmFile, book, true);
	}

	/**
	 * Checks the license of the zip file; on the first pass (bRetry == false)
	 * an invalid license is installed again, re-writing the header if needed.
	 */
	public boolean verifyZipLicense(DRMZipFile zip, BookInfo book,
				boolean bRetry) {
			boolean retVal = false;
		
			LicenseData ld = new LicenseData();
			zip.GetLicense(ld);
		
			if (ld.getReadable()) {
				Log.d("DRMStatus", "LAURL : " + ld.getLAURL());
				// Only TERM, UNLIMITED and IS_NOT_DRM_FILE set retVal to true; every other type is
				// only logged and leaves it false.
				switch (ld.getLicenseType()) {
					case LICENSE_TERM:
						Log.d(logTag, "LICENSE_TERM");
						Log.d(logTag, "Start Date : " + ld.getStartDate());
						Log.d(logTag, "End Date : " + ld.getEndDate());
						retVal = true;
			
						break;
					case LICENSE_UNLIMITED:
						Log.d(logTag, "LICENSE_UNLIMITED");
						retVal = true;
						break;
					case LICENSE_IS_NOT_DRM_FILE:
						Log.d(logTag, "LICENSE_IS_NOT_DRM_FILE");
						retVal = true;
						break;
					case LICENSE_NO:
						Log.d(logTag, "LICENSE_NO");
						break;
					case LICENSE_EXPIRED:
						Log.d(logTag, "LICENSE_EXPIRED");
						break;
					case LICENSE_INVALID_VERSION:
						Log.d(logTag, "LICENSE_INVALID_VERSION");
						break;
					case LICENSE_INVALID_DOMAIN:
						Log.d(logTag, "LICENSE_INVALID_DOMAIN");
						break;
					case LICENSE_INVALID_UID:
						Log.d(logTag, "LICENSE_INVALID_UID");
						break;
					case LICENSE_INVALID_DEVICE_KEY:
						Log.d(logTag, "LICENSE_INVALID_DEVICE_KEY");
						break;
					case LICENSE_INVALID_TERM:
						Log.d(logTag, "LICENSE_INVALID_TERM");
						break;
					case LICENSE_ROLLBACK:
						Log.d(logTag, "LICENSE_ROLLBACK");
						Log.d(logTag, "Start Date : " + ld.getStartDate());
						Log.d(logTag, "End Date : " + ld.getEndDate());
						break;
					default:
						Log.d(logTag, "LICENSE_NONE_MATCHED");
						break;
				}
			} else {
			Log.d(logTag, "-- License is not readable -- type: " + ld.getLicenseType());
			Log.d(logTag, "-- License is not readable -- domain: " + ld.getDomain());
			// On the second pass an unreadable license ends the call with false and no install is
			// tried. On the first pass it falls through to the install step.
			if (true == bRetry) {
				Log.d(logTag, "License acquisition failed");
				ld.delete();
				return false;
			}
		}
		
		// Runs only on the first pass. A quick install sends the volume as sp_pid. If it fails,
		// the timeout is raised, the header is rewritten with the device-specific owner string and
		// the install is tried once more. Only that second attempt can set retVal to true.
		if (retVal == false && bRetry == false) {
			int result = installZipLicenseQuick(zip,book.getVolume());
			Log.d(logTag, "installLicense2! - retry once[" + result + "]");
			
			if (result != 0) {
				Log.d(logTag, "Receiving License timed-out! - retry once");
				
				server.SetTimeOut(12000, 3000);
				
				int reheaderRet = zip.ReHeader("SAMPLEBOOKS_" + deviceId + "@SAMPLEBOOKS", book.getPath());
				Log.d("test","reheaderRet: "+ErrorCode.swigToEnum(reheaderRet)+", "+reheaderRet);
				int result3 = installZipLicenseQuick(zip,book.getVolume());
				if( result3 == 0)
				{
					retVal = true;

				}else
					retVal=false;
				// Sets the timeouts back to the 7000 and 3000 used at construction.
				server.SetTimeOut(7000, 3000);
			}
		}

		if (ld != null) {
			ld.delete();
			ld = null;
		}

		return retVal;
	}

	/**
	 * A license counts as valid only for TERM, UNLIMITED or IS_NOT_DRM_FILE; every other type,
	 * including ROLLBACK and EXPIRED, gives false.
	 */
	public boolean isLicenseValid(LicenseData ld) {
		boolean ret = false;
		switch (ld.getLicenseType()) {
			case LICENSE_TERM:
			case LICENSE_UNLIMITED:
			case LICENSE_IS_NOT_DRM_FILE:
				ret = true;
				break;
			default:
				break;
		}
	
		return ret;
	}

	/**
	 * Accepts exactly the same three license types as isLicenseValid.
	 */
	public boolean isLicenseUsable(LicenseData ld, BookInfo book) {
		boolean ret = false;
		switch (ld.getLicenseType()) {
			case LICENSE_TERM:
			case LICENSE_UNLIMITED:
			case LICENSE_IS_NOT_DRM_FILE:
				ret = true;
				break;

			default:
				break;
		}

			return ret;
		}

	/**
	 * The first pass may rewrite the header and install a license; the second pass, with bRetry
	 * true, only checks the license now present.
	 */
	public boolean 
		installFileLicense(DRMFile drmFile, BookInfo book) {
		verifyFileLicense(drmFile, book, false); // when failed set retry (true)
		return verifyFileLicense(drmFile, book, true);
	}

	public boolean
		installZipLicense(DRMZipFile zip, BookInfo book) {
		verifyZipLicenseStatus(zip, book, false); // when failed set retry (true)
		return verifyZipLicenseStatus(zip, book, true);
	}

	public boolean 
		verifyFileLicense(DRMFile drmFile, BookInfo book, boolean bRetry) {
		boolean retVal = false;

		LicenseData ld = new LicenseData();
		drmFile.GetLicense(ld);

		retVal = isLicenseUsable(ld, book);

		if (retVal == false && bRetry == false) {
			// Only files of version E_XSYNCV25_0 that report a header needing rewrite are
			// re-headered, with the book's shelf and path, before the install.
			if (enXSyncVersions.E_XSYNCV25_0 == drmFile.getDrmType() && drmFile.NeedReHeader()) {
				drmFile.ReHeader(book.getShelf(), book.getPath());
			}
			// The volume is sent as sid when the ISBN equals "SMBK" in any case, otherwise as
			// sp_pid. For example, volume "123" with ISBN "smbk" sends "sid=123".
			int result = installFileLicenseForDomain(drmFile, book.getVolume(), !book.getIsbn().equalsIgnoreCase("SMBK"));

			
			// A successful first install leaves retVal false; the caller's second pass reads the
			// new license. Only a download timeout leads to one more try with a 12000 open
			// timeout.
			if (ErrorCode.E_DRM_OK.swigValue() != result) {
				if (ErrorCode.E_DRM_SESSION_DLMANAGER_DOWNLOAD_TIMEOUT == ErrorCode.swigToEnum(result)) {
					server.SetTimeOut(12000, 3000);
					int result2 = installFileLicenseForDomain(drmFile, book.getVolume(), !book.getIsbn().equalsIgnoreCase("SMBK"));
					
					if (result2 == ErrorCode.E_DRM_OK.swigValue()) {
						retVal = true;
					}
					// Sets the timeouts back through setTimeOut, which passes them straight to the
					// server.
					setTimeOut(7000, 3000);
				}
			}
		}

		if (ld != null) {
			ld.delete();
			ld = null;
		}

		return retVal;
	}
	
	public boolean
		verifyZipLicenseStatus(DRMZipFile zip, BookInfo book, boolean bRetry){
		boolean retVal	= false;
		LicenseData ld 	= new LicenseData();
		zip.GetLicense(ld);
		Log.d("DRMStatus","Status : "+bRetry+" | LicenseData["+ld.getLicenseType()+"] License Value["+ld.getReadable());
		// A readable license is not inspected here; its type is judged below by isLicenseValid.
		if(ld.getReadable()){
			switch (ld.getLicenseType()) {
				default:
					break;
			}
		}else{
			// For an unreadable license, only the type-specific details are logged here.
			switch (ld.getLicenseType()) {
				case LICENSE_NO:
					Log.d(logTag, "LICENSE_NO");
					break;
				case LICENSE_EXPIRED:
					Log.d(logTag, "LICENSE_EXPIRED");
					Log.d(logTag, "Start Date : " + ld.getStartDate());
					Log.d(logTag, "End Date : " + ld.getEndDate());
					break;
				case LICENSE_INVALID_VERSION:
					Log.d(logTag, "LICENSE_INVALID_VERSION");
					Log.d(logTag, "version: " + ld.getVersion());
					break;
				case LICENSE_INVALID_DOMAIN:
					Log.d(logTag, "LICENSE_INVALID_DOMAIN");
					Log.d(logTag, "domain: " + ld.getDomain());
					break;
				case LICENSE_INVALID_UID:
					Log.d(logTag, "LICENSE_INVALID_UID");
					Log.d(logTag, "userID: " + ld.getUID());
					break;
				case LICENSE_INVALID_DEVICE_KEY:
					Log.d(logTag, "LICENSE_INVALID_DEVICE_KEY");
					Log.d(logTag, "deviceKey: [hidden]");
					break;
				case LICENSE_INVALID_TERM:
					Log.d(logTag, "LICENSE_INVALID_TERM");
					Log.d(logTag, "Start Date : " + ld.getStartDate());
					Log.d(logTag, "End Date : " + ld.getEndDate());
					break;
				case LICENSE_ROLLBACK:
					Log.d(logTag, "LICENSE_ROLLBACK");
					Log.d(logTag, "Start Date : " + ld.getStartDate());
					Log.d(logTag, "End Date : " + ld.getEndDate());
					break;
				case LICENSE_TERM_NOT_YET_STARTED:
					Log.d(logTag, "LICENSE_TERM_NOT_YET_STARTED");
					Log.d(logTag, "Start Date : " + ld.getStartDate());
					Log.d(logTag, "End Date : " + ld.getEndDate());
					break;
				case LICENSE_INVALID:
					Log.d(logTag, "LICENSE_INVALID");
					Log.d(logTag, "version: " + ld.getVersion());
					Log.d(logTag, "userID: " + ld.getUID());
					Log.d(logTag, "deviceKey: [hidden]");
					Log.d(logTag, "Start Date : " + ld.getStartDate());
					Log.d(logTag, "End Date : " + ld.getEndDate());
					Log.d(logTag, "Description: " + ld.getDescription());
					break;
				default:
					ld.delete();
					ld = null;
					break;
			}
		}
		// Validity depends on the license type alone, whether the license was readable or not.
		retVal = isLicenseValid(ld);
		if (retVal == false && bRetry == false) {
			// Uses the same version and header check as verifyFileLicense before the install.
			if (enXSyncVersions.E_XSYNCV25_0 == zip.getDrmType() && zip.NeedReHeader()) {
				int reheaderRet	= zip.ReHeader(book.getShelf(), book.getPath());
				Log.d("DRMInstall","reheaderRet: "+ErrorCode.swigToEnum(reheaderRet)+", "+reheaderRet);
			}
			int result = installZipLicenseForDomain(zip, book.getVolume(), !book.getIsbn().equalsIgnoreCase("SMBK"));
			Log.d("DRMInstall","installResult: "+result+"SERVER : "+server.GetDomain()+"enXSyn : "+enXSyncVersions.values());
			if (result != 0) {
				// error code 21: retry once with a longer timeout
				if (result == 21) {
					server.SetTimeOut(12000, 3000);
					int result2 = installZipLicenseForDomain(zip, book.getVolume(), !book.getIsbn().equalsIgnoreCase("SMBK"));
					
					if (result2 == 0) {
						retVal = true;
					}
					server.SetTimeOut(12000, 3000);
				}
			}
		}
		if (ld != null) {
			ld.delete();
			ld = null;
		}
		return retVal;
	}
	/**
	 * Single-file counterpart of the install step in verifyZipLicense.
	 */
	public boolean
		retryFileLicenseInstall(DRMFile drmFile, BookInfo book, boolean bRetry) {
		boolean retVal = false;

		LicenseData ld = new LicenseData();
		drmFile.GetLicense(ld);

		retVal = isLicenseUsable(ld, book);

		// Force install
		if (retVal == false && bRetry == false) {
			// Unlike verifyFileLicense, this installs first, always as sp_pid and with no version
			// check. The header is rewritten only after a failed install.
			int result = installFileLicenseQuick(drmFile,book.getVolume());
			Log.d(logTag, "installLicense2! - retry once[" + result + "]");

			if (result != 0) {
				Log.d(logTag, "Receiving License timed-out! - retry once");

				server.SetTimeOut(12000, 3000);
				
				int reheaderRet = drmFile.ReHeader("SAMPLEBOOKS_" + deviceId + "@SAMPLEBOOKS", book.getPath());
				Log.d("test","reheaderRet: "+ErrorCode.swigToEnum(reheaderRet)+", "+reheaderRet);
				
				int result2 = installFileLicenseQuick(drmFile,book.getVolume());
				
				if( result2 == 0){
					retVal = true;
				}else
					retVal=false;

				server.SetTimeOut(7000, 3000);
			}
		}

		if (ld != null) {
			ld.delete();
			ld = null;
		}

		return retVal;
	}

	/**
	 * Because the static instance is cleared, the next getInstance call builds a new manager and
	 * server.
	 */
	public void release() {
		stopServer();
		instance = null;
	}

	/**
	 * Builds "sid=<id>", or "sp_pid=<id>" when bNotificator is true. The SAMPLEBOOKS_REGION
	 * domain, compared ignoring case, uses an explicit license server address; other domains use
	 * the server's default. A nonzero result prints the server's error details, and the native
	 * result object is freed before the raw code is returned.
	 */
	public int installFileLicenseForDomain(DRMFile drmFile, String id_number, boolean bNotificator) {
		LicenseResult ret = new LicenseResult();
		
		String licensePam = "sid=";
		
		if(bNotificator)
			licensePam = "sp_pid=";
		
		licensePam += id_number;
		
		int licenseRet = 0;

		if (domain.equalsIgnoreCase("SAMPLEBOOKS_REGION")) {
			licenseRet = drmFile.InstallLicense("http://license.example:8095/LicenseServer/xsync.do", ret,
					licensePam);
		} else {
			licenseRet = drmFile.InstallLicense(ret, licensePam);
		}
		if (licenseRet != 0) {
			System.out.println("Server Error code : " + ret.getErrCode());
			System.out.println("Server Error Result : " + ret.getResult());
			System.out.println("Server Error Description : " + ret.getDescription());
		}
		ret.delete();

		return licenseRet;
	}
	
	public int 
		installZipLicenseForDomain(DRMZipFile zipFile, String id_number, boolean bNotificator) {
		LicenseResult ret = new LicenseResult();
		String licensePam = "sid=";
		int licenseRet = 0;
		if(bNotificator) licensePam = "sp_pid=";
		licensePam += id_number;
		Log.d("DRMDebug",licensePam);
		if (domain.equalsIgnoreCase("SAMPLEBOOKS_REGION")) {
			licenseRet = zipFile.InstallLicense("http://license.example:8095/LicenseServer/xsync.do", ret,
					licensePam);
		} else {
			licenseRet = zipFile.InstallLicense(ret, licensePam);
		}
		if (licenseRet != 0) {
			System.out.println("Server Error code : " + ret.getErrCode());
			System.out.println("Server Error Result : " + ret.getResult());
			System.out.println("Server Error Description : " + ret.getDescription());
		}
		ret.delete();
		return licenseRet;
	}

	public int
	installZipLicenseQuick(DRMZipFile zipFile, String id_number){
		LicenseResult ret = new LicenseResult();
		String licensePam = "sp_pid=";
		licensePam += id_number;
		Log.d(logTag, "-- Install License -- [" + licensePam + "]");
		int licenseRet = 0;
		licenseRet = zipFile.InstallLicense(ret, licensePam);
		if (licenseRet != 0) {
			System.out.println("Server Error code : " + ret.getErrCode());
			System.out.println("Server Error Result : " + ret.getResult());
			System.out.println("Server Error Description : " + ret.getDescription());
		}
		ret.delete();
		return licenseRet;
	}
	
	public int
		installFileLicenseQuick(DRMFile zipFile,String id_number)
	{
		LicenseResult ret = new LicenseResult();
		String licensePam = "sp_pid=";

		licensePam += id_number;
		Log.d(logTag, "-- Install License -- [" + licensePam + "]");
		
		int licenseRet = 0;

		licenseRet = zipFile.InstallLicense(ret, licensePam);
		if (licenseRet != 0) {
			System.out.println("Server Error code : " + ret.getErrCode());
			System.out.println("Server Error Result : " + ret.getResult());
			System.out.println("Server Error Description : " + ret.getDescription());
		}
		ret.delete();
		return licenseRet;
		
	}
	
	public boolean
		stopServer()
	{
		boolean stopped = false;
		if (server != null) {
			stopped = server.Stop();
			server.delete();
		}
		server = null;
		return stopped;
	}

	static public class 
		DRMException extends Exception {
		private static final long serialVersionUID = -3900633090855489755L;
		private int errorCode = 0;
	}
	
	
	public long 
		deleteLicense(BookInfo book){
		long result	= server.DeleteLicenseByPath(book.getLanguage(),book.getThumbnailPath(),book.getContentUrl());
		return result;
	}
}
