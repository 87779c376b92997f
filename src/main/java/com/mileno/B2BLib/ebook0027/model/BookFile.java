/*
 * Pairs a File with a title and a position. Ordering compares only the file's name, and
 * BookFileList's sort relies on that.
 */
package com.mileno.B2BLib.ebook0027.model;

import java.io.File;

public class BookFile implements Comparable<BookFile> {

	private File file;
	private String title;
	private int position;

	/**
	 * String.compareTo is case-sensitive, so "Z.epub" sorts before "a.epub". A BookFile with a
	 * null file throws here.
	 */
	@Override
	public int compareTo(BookFile o) {
		return file.getName().compareTo(o.getFile().getName());
	}

	public int getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	
}
