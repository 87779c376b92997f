/*
 * Rebuilds a Company from a Parcel in the writer's order: id, then code, name, address and phone.
 * Going through setCode logs the code again, besides the entry log here.
 */
package com.mileno.B2BLib.ebook0027.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

class CompanyCreator implements Parcelable.Creator<Company> {

	@Override
	public Company createFromParcel(Parcel in) {
		Log.d("SRman", "createFromParcel");
		Company item = new Company();
		item.setId(in.readLong());
		item.setCode(in.readString());
		item.setName(in.readString());
		item.setAddress(in.readString());
		item.setPhone(in.readString());
		
		return item;
	}

	@Override
	public Company[] newArray(int size) {
		return new Company[size];
	}

}
