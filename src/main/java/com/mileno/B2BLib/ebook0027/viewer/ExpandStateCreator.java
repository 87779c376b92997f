package com.mileno.B2BLib.ebook0027.viewer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an ExpandLayout's saved state (its expanded flag) from a parcel.
 */
class ExpandStateCreator implements Parcelable.Creator<ExpandLayout.ExpandLayoutState> {

	@Override
	public ExpandLayout.ExpandLayoutState createFromParcel(Parcel in) {
		return new ExpandLayout.ExpandLayoutState(in);
	}

	@Override
	public ExpandLayout.ExpandLayoutState[] newArray(int size) {
		return new ExpandLayout.ExpandLayoutState[size];
	}
}
