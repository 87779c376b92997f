/*
 * Passes both constructors straight to BaseFlags and adds no state of its own.
 */
package com.mileno.B2BLib.ebook0027.model;

import android.os.Parcel;

public class BookBase extends BaseFlags {

	public BookBase() {
		super();
	}

	public BookBase(Parcel in) {
		super(in);
	}

}
