/*
 * Holds a book's navigation data: named lists of navigation points such as the table of contents,
 * landmarks and page list, plus a base URL and a FileType marking the NCX or XHTML format. All
 * lists live in one map keyed by name; the toc, page-list and landmarks setters write fixed keys,
 * and putNavList can add or replace any key. Entries sort by play order and can be written into an
 * Android Parcel.
 */
package com.mitabex.epub.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import common.core.util.TextUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationDocument {
	
	/**
	 * Putting a second list under an existing key replaces the first; the page list has no getter
	 * of its own and is read through getNavLists().get("page-list").
	 */
	private Map<String, NavigationList> navLists = new HashMap<String, NavigationList>();

	private String baseUrl;
	private FileType fileType = FileType.defaultFileType();

	public Map<String, NavigationList> getNavLists() {
		return navLists;
	}
	
	public void putNavList(String title, NavigationList navList) {
		navLists.put(title, navList);
	}
	
	/**
	 * Same map as putNavList, so putNavList("toc", x) equals setToc(x), and getToc returns null
	 * until either runs.
	 */
	public void setToc(NavigationList toc) {
		navLists.put("toc", toc);
	}

	public void setPageList(NavigationList pageList) {
		navLists.put("page-list", pageList);
	}

	public void setLandmarks(NavigationList landmarks) {
		navLists.put("landmarks", landmarks);
	}
	
	public FileType getFileType() {
		return fileType;
	}

	/**
	 * Null or unrecognised strings resolve to NCX through FileType.fromValue.
	 */
	public void setFileType(String fileType) {
		this.fileType = FileType.fromValue(fileType);
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public NavigationList getToc() {
		return navLists.get("toc");
	}

	public NavigationList getLandmarks() {
		return navLists.get("landmarks");
	}
	
	/**
	 * Navigations
	 * NCX EPUB2
	 * XHTML EPUB3
	 * toc/ landmarks/ page-list
	 */
	public static class NavigationList {
		
		private String label;
		private String identifier;
		/**
		 * Starts empty; getEntries hands out this same list, so entries are added by mutating it.
		 */
		private List<NavigationPoint2> entries = new ArrayList<NavigationPoint2>();
		
		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getIdentifier() {
			return identifier;
		}

		public void setIdentifier(String identifier) {
			this.identifier = identifier;
		}

		public List<NavigationPoint2> getEntries() {
			return entries;
		}

		/**
		 * Navigation Points(element)
		 */
		@SuppressLint("ParcelCreator") 
		public static class NavigationPoint2 implements Comparable<NavigationPoint2>, Parcelable {

			private String title;
			private String href;
			private String fragmentId;
			private String label;
			private int depth;
			private int spineIndex;
			private String pageLabel;
			private String contentId;
			private int pageNumber;
			private int endPage;
			private int playOrder;
			private String resolvedUrl;
			
			@Override
			public int compareTo(NavigationPoint2 other) {
				// Ascending by play order: orders 3 and 7 give -4, so order 3 sorts first.
				return playOrder - other.playOrder;
			}
			
			@Override
			public int describeContents() {
				// Zero means the parcel carries no file descriptors.
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				// A Parcel is read back by position, so any reader must take these eleven values
				// in this order with these types; resolvedUrl is not written.
				dest.writeString(title);
				dest.writeString(href);
				dest.writeString(fragmentId);
				dest.writeString(label);
				dest.writeInt(depth);
				dest.writeInt(spineIndex);
				dest.writeString(pageLabel);
				dest.writeString(contentId);
				dest.writeInt(pageNumber);
				dest.writeInt(endPage);
				dest.writeInt(playOrder);
			}
			
			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getHref() {
				return href;
			}

			public String getFragmentId() {
				return fragmentId;
			}

			public void setHref(String href) {
				this.href = href;
				
				// href의 마지막 "#" 뒤 부분을 Fragment ID로 저장한다.
				// The part after the last "#" of the href is kept as the Fragment ID.
				if (!TextUtils2.isEmpty(href)) {
					// A null or empty href, or one without "#", keeps any earlier fragmentId;
					// "ch2.xhtml#sec3" gives "sec3", "a#b#c" gives "c", and a trailing "#" gives
					// an empty string.
					int fragmentIndex = href.lastIndexOf("#");
					if (fragmentIndex >= 0) {
						this.fragmentId = href.substring(fragmentIndex + 1);
					}
				}
			}
			
			public String getContentId() {
				return contentId;
			}
			
			public void setContentId(String contentId) {
				this.contentId = contentId;
			}
			
			public int getPageNumber() {
				return pageNumber;
			}

			public void setPageNumber(int pageNumber) {
				this.pageNumber = pageNumber;
			}

			public int getSpineIndex() {
				return spineIndex;
			}

			public void setSpineIndex(int spineIndex) {
				this.spineIndex = spineIndex;
			}

			public int getDepth() {
				return depth;
			}

			public void setDepth(int depth) {
				this.depth = depth;
			}

			public int getPlayOrder() {
				return playOrder;
			}

			public void setPlayOrder(int order) {
				this.playOrder = order;
			}
			
			public int getEndPage() {
				return endPage;
			}
			
			public void setEndPage(int endPage) {
				this.endPage = endPage;
			}
			
			public String getLabel() {
				return label;
			}

			public void setLabel(String label) {
				this.label = label;
			}

			/** The href as a URL of the content server. */
			public void setResolvedUrl(String resolvedUrl) {
				this.resolvedUrl = resolvedUrl;
			}

			/** The href as a URL of the content server, once the reader has opened the book. */
			public String getResolvedUrl() {
				return resolvedUrl;
			}

			public String getPageLabel() {
				return pageLabel;
			}

			public void setPageLabel(String pageLabel) {
				this.pageLabel = pageLabel;
			}
		}
	}
	
	/**
	 * NCX (epub2)
	 * XHTML (epub3)
	 */
	public enum FileType {

		XHTML("xhtml"), NCX("ncx");

		FileType(String value) {
			this.value = value;
		}

		public static FileType fromValue(String value) {
			// Comparing on each constant's value keeps a null argument safe; it falls through to
			// the default.
			if (XHTML.getValue().equals(value)) {
				return XHTML;
			} else if (NCX.getValue().equals(value)) {
				return NCX;
			} else {
				return defaultFileType();
			}
		}

		public String getValue() {
			return value;
		}

		public static FileType defaultFileType() {
			// NCX is also the document's initial fileType through the field initializer.
			return NCX;
		}
		private String value;
	}
}
