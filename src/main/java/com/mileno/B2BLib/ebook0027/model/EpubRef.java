/*
 * Pairs a SearchHit with a file path and writes both to a Parcel. The hit goes first through
 * writeParcelable, which records its class name along with its data, and the path follows.
 */
package com.mileno.B2BLib.ebook0027.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.mitabex.epub.model.SearchHit;

@SuppressLint("ParcelCreator")
public class EpubRef implements Parcelable {

	private SearchHit document;
	private String path;

	public EpubRef() {

	}

	public String getPath() {
		return this.path;
	}

	public SearchHit getDocument() {
		return document;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(document, flags);
		dest.writeString(path);
	}

	public EpubRef(SearchHit doc, String path) {
		document = doc;
		this.path = path;
	}

	
}
