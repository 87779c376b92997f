/*
 * Reads and updates the page-count tables kept in a viewer parameter bundle. Each table is stored
 * under a key built from text size, page gap and font, and maps each spine index to that item's
 * page count. initPageInfo creates a table filled with -1, setPageInfo fills in entries, and the
 * summing and searching methods walk the indexes upward from 0. Those summing and searching
 * methods catch any exception, print it and return a fallback value instead of throwing.
 */
package com.mileno.B2BLib.ebook0027.readium.util;

import android.util.Log;

import java.util.HashMap;

public class IprEpubViewerParamUtil
{
	private static boolean DEBUG = false;
	private static String TAG = "IprEpubViewerParamInternalUtil";

	/**
	 * The factory copies this value into each new bundle.
	 */
	public static int SCRIPT_PAGING_VERSION = 1770;

	public static void logParam(IprEpubViewerParam param, String message)
	{
		if (DEBUG)
			Log.w("ipr", TAG
					+ ", "
					+ message
					+ ", pagemode:" + param.viewOptionInfo.pageModeIndex
					+ ", textsize:" + param.viewOptionInfo.textSizeIndex
					+ ", pagegap:" + param.viewOptionInfo.pageGapIndex
					+ ", scrollmode:" + param.viewOptionInfo.scrollModeIndex);
	}
	

	public static class PageInfoUtil {

		public static String getSettingsKey(IprEpubViewerParam viewerParam) {
			return viewerParam.viewOptionInfo.textSizeIndex
					+ ":" + viewerParam.viewOptionInfo.pageGapIndex
					+ ":" + viewerParam.viewOptionInfo.fontSelectionIndex;
		}

		public static int getPageCount(IprEpubViewerParam viewerParam, String settingsKey) {
			try {
				int spineCount = 0;
	
				if (viewerParam.pageInfos.get(settingsKey) != null) {
					HashMap<Integer, Integer> spinePageCounts = viewerParam.pageInfos.get(settingsKey);
	
					for (int i = 0; i < spinePageCounts.size(); i++) {
						// A missing index unboxes null and throws, and the catch turns that into
						// 0. Entries still at -1 are added as -1.
						spineCount += spinePageCounts.get(i);
					}
					return spineCount;
				}
				else {
					return 0;
				}
	
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
		
		public static void initPageInfo(IprEpubViewerParam viewerParam, String key, int count) {
			HashMap<Integer, Integer> pageInfo = new HashMap<Integer, Integer>();
			for(int i = 0; i < count; i++) {
				// Every index starts at -1, so firstUnpagedIndex returns 0 until entry 0 is set.
				pageInfo.put(i, -1);
			}
			
			viewerParam.pageInfos.put(key, pageInfo);
		}
		
		public static void setPageInfo(IprEpubViewerParam viewerParam, String key, int idx, int val) {
			// Does nothing when no table exists for the key, so initPageInfo must run first.
			if(viewerParam.pageInfos.get(key) != null) {
				viewerParam.pageInfos.get(key).put(idx, val);
			}
		}
		
		public static boolean hasPageInfo(IprEpubViewerParam viewerParam, String key) {
			if(viewerParam.pageInfos.get(key) != null) {
				return true;
			}
			return false;
		}
		
		public static int firstUnpagedIndex(IprEpubViewerParam viewerParam, String key) {
			try {
				if (viewerParam.pageInfos.get(key) != null) {
					HashMap<Integer, Integer> spinePageCounts = viewerParam.pageInfos.get(key);
		
					for (int i = 0; i < spinePageCounts.size(); i++) {
						int currentVal = spinePageCounts.get(i);
						if(currentVal == -1) {
							return i;
						}
					}
				} 
		
				return -1;
			}
			catch(Exception e) {
				e.printStackTrace();
				return -1;
			}
		
		}
		
		public static int sumPagesUpTo(IprEpubViewerParam viewerParam, String key, int spineIndex) {
			int pageCount = 0;
			
			try {
				if(viewerParam.pageInfos.get(key) != null) {
					HashMap<Integer, Integer> spinePageCounts = viewerParam.pageInfos.get(key);
					
					// Sums the entries before spineIndex, e.g. counts 3, 5, 4 with index 2 give 8.
					// If an entry is missing, the partial sum reached so far is returned.
					for(int i = 0; i < spineIndex; i++) {
						pageCount += spinePageCounts.get(i);
					}
				} 
	
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
	
			return pageCount;
		}
		
		public static int findPageForOffset(IprEpubViewerParam viewerParam, String key, int spineOffset) {
			try {
				if (viewerParam.pageInfos.get(key) != null) {
					HashMap<Integer, Integer> spinePageCounts = viewerParam.pageInfos.get(key);
		
					int cursor = 0;
					for (int i = 0; i < spinePageCounts.size(); i++) {
						cursor += spinePageCounts.get(i);
						
						// Returns the first index whose running total reaches the offset. With
						// counts 3 and 5, offset 3 maps to index 0 and offset 4 to index 1, and
						// offsets past the total give -1.
						if(spineOffset <= cursor) {
							return i;
						}
					}
				} 
	
				return -1;
			}
			catch(Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
		
	}
}
