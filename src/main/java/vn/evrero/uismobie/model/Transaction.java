/*
 * Gson model of one fee transaction that can be passed in a Parcel and shown in grouped lists.
 * Amounts and dates stay strings. endList, group and headerId are not parceled, so a copy rebuilt
 * from a Parcel has them at false, null and 0.
 */
package vn.evrero.uismobie.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import dn.library.utility.view.model.IGroupItem;

public class Transaction implements Parcelable, IGroupItem {
	@SerializedName("DebtAmount")
	public String debtAmount;

	@SerializedName("FeeID")
	public String feeId;

	@SerializedName("FeeName")
	public String feeName;

	@SerializedName("PaidAmount")
	public String paidAmount;

	@SerializedName("PaidDate")
	public String paidDate;

	@SerializedName("RegistDate")
	public String registDate;

	public boolean endList;

	public String group;

	public long headerId;

	@Override
	public int getColSpan() {
		return 1;
	}

	@Override
	public long getHeaderId() {
		return headerId;
	}

	public Transaction() {

	}

	/**
	 * Reads the six strings in the order writeToParcel writes them; changing one side without the
	 * other puts values into the wrong fields.
	 */
	public Transaction(Parcel in) {
		String[] data = new String[6];
		in.readStringArray(data);
		feeId = data[0];
		feeName = data[1];
		debtAmount = data[2];
		registDate = data[3];
		paidAmount = data[4];
		paidDate = data[5];
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Transaction createFromParcel(Parcel in) {
			return new Transaction(in);
		}

		public Transaction[] newArray(int size) {
			return new Transaction[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[] { feeId, feeName, debtAmount, registDate, paidAmount, paidDate });
	}
}
