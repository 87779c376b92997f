/*
 * Stores a numbered text line with a depth and an expanded flag; getIndentedText adds two spaces
 * for each depth level above 1.
 */
package com.mileno.B2BLib.ebook0027.model;

public class IndentedLine {

	private int number;
	private String text;
	private boolean expanded;
	private int depth;


	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
	
	public void setText(String string) {
		this.text = string;
	}

	/**
	 * Depth 3 yields four spaces, while depth 1, 0 or a negative depth yields none.
	 */
	private String indentPrefix() {
		String ret = "";
		for(int i=0;i<this.depth-1;i++) {
			ret+="  ";
		}
		return ret;
	}

	public String getIndentedText() {
		return indentPrefix()+this.text;
	}

	public void setExpanded(boolean b) {
		this.expanded = b;
		
	}

	public void setDepth(int depth) {
		this.depth = depth;
		
	}
}
