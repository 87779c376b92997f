/*
 * Holds a company's id, code, name, address and phone, and passes them through Parcels;
 * CompanyCreator reads the five values in the order writeToParcel writes them. Both writeToParcel
 * and setCode log the code under the SRman tag, so sending and rebuilding a company logs its code
 * twice.
 */
package com.mileno.B2BLib.ebook0027.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Company implements Parcelable {

	public static final Parcelable.Creator<Company> CREATOR = new CompanyCreator();
	private String name;
	private String address;
	private String phone;
	private long id;
	private String code;
	
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return this.id;
	}

	public String getAddress() {
		return this.address;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return this.phone;
	}

	public String getName() {
		return this.name;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Log.d("SRman","Company.java[writeToParcel][37]["+this.code+"]");
		// The id goes first, then the code; CompanyCreator depends on this order.
		dest.writeLong(this.id);
		dest.writeString(this.code);
		dest.writeString(this.name);
		dest.writeString(this.address);
		dest.writeString(this.phone);
	}

	public void setCode(String code) {
		Log.d("SRman","Company.java[setCode][53]["+code+"]");
		this.code = code;
	}

	public void setAddress(String address) {
		this.address = address;
		
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getCode() {
		return code;
	}

}
