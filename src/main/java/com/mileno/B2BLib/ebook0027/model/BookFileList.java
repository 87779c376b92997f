/*
 * Keeps BookFile entries sorted by file name, with a cursor index that next, previous,
 * selectByName and setIndex move. The wrap flag decides whether stepping past either end cycles
 * around or returns null.
 */
package com.mileno.B2BLib.ebook0027.model;

import java.util.ArrayList;
import java.util.Collections;

public class BookFileList {

	private ArrayList<BookFile> files = new ArrayList<BookFile>();
	private boolean wrap = false;
	private int index = 0;

	/**
	 * The list is re-sorted after each insertion but index stays put, so the cursor can end up on
	 * a different file.
	 */
	public void add(BookFile bookFile) {
		files.add(bookFile);
		Collections.sort(files);
	}

	public ArrayList<BookFile> getFiles() {
		return files;
	}

	public BookFile getCurrent() {
		return files.get(index);
	}

	public int getIndex() {
		return index;
	}

	public BookFile next() {
		
		// With three files at index 2, next returns null, or with wrap set it resets to index 0.
		if (index >= files.size()-1) {
			if(wrap) {
				index = 0;
				return files.get(index);
			} else {
				return null;
			}
		}
		
		return files.get(++index);
	}

	public BookFile previous() {
		
		if (index <= 0) {
			if(wrap) {
				index = files.size() -1;
				return files.get(index);
			} else {
				return null;
			}
		}
		
		return files.get(--index);
	}

	public void setWrap(boolean b) {
		wrap = b;
	}

	public int size() {
		return files.size();
	}

	public void selectByName(String epubFileName) {
		for(int i=0;i<files.size();i++) {
			if(files.get(i).getFile().getName().equals(epubFileName)) {
				index = i;
				break;
			}
		}
	}

	/**
	 * Clamps into range: -5 becomes 0, and 10 with three files becomes 2. On an empty list any
	 * non-negative value becomes -1.
	 */
	public void setIndex(int index) {
		if(index<0)index=0;
		else if(index>=files.size()) index = files.size()-1;
		this.index = index;
	}

	
}
