/*
 * Contract for the component that serves book content. It resolves book paths to URLs, gives
 * access to the library, accepts request handlers and has run/destroy lifecycle calls.
 */
package com.mitabex.epub;

import common.core.util.Analytics;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

import java.io.OutputStream;

public interface EpubProvider {
	/**
	 * The dots are removed from the version, giving "/242". In debug builds the current time in
	 * milliseconds is added, so the path differs each time the class is loaded.
	 */
	public static final String versionPath = "/" + "2.4.2".replaceAll("\\.", "") + (Analytics.debug ? String.valueOf(System.currentTimeMillis()) : "");
	public static final String rootPath = "/namo_sdcard" + versionPath;
	
	public interface RequestHandler {
		public void handle(Request request, Response response, OutputStream output, String epubPath);
	}
	
	public interface PathMapper {
		public String map(String sourcePath);
	}
	
	String resolvePath(String path);
	ReaderCallbacks getLibrary();	
	
	void addHandler(RequestHandler handler);
	
	void run();
	void destroy();
}
