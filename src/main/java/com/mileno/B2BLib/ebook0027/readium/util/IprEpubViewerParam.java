/*
 * Serializable state bundle for an EPUB viewer: the content's identity and last-read position, the
 * display options, and per-settings page counts, all held in public fields that callers fill and
 * read directly.
 */
package com.mileno.B2BLib.ebook0027.readium.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class IprEpubViewerParam implements Serializable
{
	private static final long serialVersionUID = -8837585775779947587L;

	public ContentInfo contentInfo = null;
	public ViewOptionInfo viewOptionInfo = null;
	/**
	 * Maps a key from PageInfoUtil.getSettingsKey to a table of spine index to page count, where
	 * -1 marks an item that has not been paged yet.
	 */
	public HashMap<String, HashMap<Integer, Integer>> pageInfos = null;
	public int scriptPagingVersion = 0;
	public int commonSequenceKeyNumber = 0;
	
	public int osVersion = 0;

	public IprEpubViewerParam()
	{
		contentInfo = new ContentInfo();
		viewOptionInfo = new ViewOptionInfo();
		pageInfos = new HashMap<String, HashMap<Integer, Integer>>();
	}

	public static class ViewOptionInfo implements Serializable
	{
		private static final long serialVersionUID = -6658675825252633040L;
		/**
		 * Together with fontSelectionIndex, these values form the page-count key, so the defaults
		 * give "100:20:0".
		 */
		public int textSizeIndex = 100;
		public int pageGapIndex = 20;
		public int scrollModeIndex = 0;
		public int pageModeIndex = 0;
		public int fontSelectionIndex = 0;
		public int themeIndex = 0;

		public ViewOptionInfo()
		{ }
	}

	public static class ContentInfo implements Serializable
	{
		private static final long serialVersionUID = -7937538481219523839L;
		public String contentDrmName = null;
		public String contentId = null;
		public String contentRootPath = null;

		public String lastReadCfi = null;
		public String lastReadSpineId = null;
		/**
		 * This and lastReadPageNo both start at -1 until a position is stored.
		 */
		public int lastReadSpineIndex = -1;
		public int lastReadPageNo = -1;

		public ArrayList<Object> arrHighlightInfo = new ArrayList<Object>();
		public ArrayList arrBookmarkInfo = new ArrayList();

		public ContentInfo()
		{ }
	}
}
