/*
 * Holds two boolean flags, enabled (default false) and visible (default true), with setters that
 * return this so calls can be chained. writeToParcel writes them as two ints, and the Parcel
 * constructor reads them back in the same order. It declares no CREATOR, so subclasses supply
 * their own.
 */
package com.mileno.B2BLib.ebook0027.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class BaseFlags implements Parcelable {

	protected boolean enabled = false;
	protected boolean visible = true;

	public BaseFlags() {

	}

	public boolean isEnabled() {
		return enabled;
	}

	public BaseFlags setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public BaseFlags toggleEnabled() {
		this.enabled = !this.enabled;
		return this;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.enabled ? 1 : 0);
		dest.writeInt(this.visible ? 1 : 0);
		
	}

	public BaseFlags setVisible(boolean b) {
		this.visible = b;
		return this;
	}
	
	public BaseFlags(Parcel in) {
		this.setEnabled(in.readInt() == 0 ? false : true);
		this.setVisible(in.readInt() == 0 ? false : true);
	}


}
