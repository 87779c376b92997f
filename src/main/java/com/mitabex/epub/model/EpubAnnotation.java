/*
 * Models one EPUB annotation: selected text, an EpubCFI location, color, note, style, timestamps,
 * and a numeric position with a page index. Sorting follows position, while equality and hashing
 * follow only the selected text. A location can be set as a parsed EpubCFI or as a string parsed
 * on the spot, and styles map to and from strings through the nested Type enum.
 */
package com.mitabex.epub.model;

public class EpubAnnotation implements Comparable<EpubAnnotation> {
	
	/**
	 * Stays -1 until setRemoteId is called.
	 */
	private long remoteId = -1;

	private String key;
	private long epubDbId;
	private String label;
	private String idref;
	
	private EpubCFI cfi;
	
	private String selectedText;
	private int color;
	private String note;
	private Type type = Type.HIGHLIGHT;
	private long created;
	private long modifiedTime;
	
	private long position;
	private int pageIndex;

	@Override
	public int compareTo(EpubAnnotation other) {
		// Ascending by position: positions 120 and 45 give 75, so this one sorts after the other;
		// a null other returns -1, placing this annotation first.
		return (other == null) ? -1 : (int)(this.position - other.position);
	}

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }
    
    public void setSelectedText(String selectedText) {
		this.selectedText = selectedText;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setEpubDbId(long epubDbId) {
		this.epubDbId = epubDbId;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	/** Where the annotation was made: the page's href and the spine itemref. */
	public void setLabel(String label) {
		this.label = label;
	}

	public void setIdref(String idref) {
		this.idref = idref;
	}

	public void setCFI(EpubCFI cfi) {
		this.cfi = cfi;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	
    public String getSelectedText() {
		return selectedText;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public EpubCFI getCFI() {
		return cfi;
	}

	public void setCFI(String cfi) {
		// A null string is ignored and keeps the current CFI; the string may be the wrapped
		// epubcfi(...) form or a bare path.
		if (cfi != null) {
			try {
				this.cfi = new EpubCFI(cfi);
			} catch (EpubCFI.EpubCFIException e) {
				// an invalid CFI leaves the current one unchanged
			}
		}
	}
	
	public void setAnnotationType(Type type) {
		this.type = type;
	}

	public Type getAnnotationType() {
		return type;
	}

    public void setAnnotationType(String type) {
        this.type = Type.fromValue(type);
    }
	
	public void setPosition(long position) {
		this.position = position;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj != null && obj instanceof EpubAnnotation) {
			// Only selectedText decides equality, so annotations at different places with the same
			// text are equal, and one with null text equals nothing, not even itself.
			if (((EpubAnnotation)obj).selectedText != null && ((EpubAnnotation)obj).selectedText.equals(selectedText)) {
				equals = true;
			}
		}
		return equals;
	}

	@Override
	public int hashCode() {
		// Agrees with equals: null text hashes to 0, equal texts hash alike.
		return (selectedText == null) ? 0 : selectedText.hashCode();
	}
	
	/***************************************
	 * Annotation Type
	 * highlight
	 * underline
	 * strike
	 ***************************************/
	public enum Type {
		HIGHLIGHT("highlight"),
		UNDERLINE("underline"),
		STRIKE("strike");
		
		private String value;
		private Type(String value) {
			this.value = value;
		}
		private static Type defaultType() {
			return(HIGHLIGHT);
		}
		
		public String getValue() {
			return value;
		}
		
		public static Type fromValue(String type) {
			// Comparing on each constant's value keeps a null argument safe; null or an unknown
			// string such as "bold" yields HIGHLIGHT.
			if (HIGHLIGHT.getValue().equals(type)) {
				return HIGHLIGHT;
			} else if (UNDERLINE.getValue().equals(type)) {
				return UNDERLINE;
			} else if (STRIKE.getValue().equals(type)) {
				return STRIKE;
			} else {
				return defaultType();
			}
		}
	}
}
