/*
 * Gson model of one message that also travels as a Parcelable and appears in grouped lists.
 * validate rewrites created into zero-padded day/month/year with a 24-hour time. getGroup and
 * getHeaderId then parse that text with AppUtils formats and cache the result.
 */
package vn.evrero.uismobie.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import dn.library.utility.view.model.IGroupItem;

import evrero.uis.core.AppUtils;

public class Message implements Parcelable, IGroupItem {
	@SerializedName("CreationDate")
	public String created;

	@SerializedName("FileAttach")
	public String attach;

	@SerializedName("IsRead")
	public int read;

	@SerializedName("MessageBody")
	public String body;

	@SerializedName("MessageID")
	public String id;

	@SerializedName("MessageSubject")
	public String subject;

	@SerializedName("SenderID")
	public String senderId;

	@SerializedName("SenderName")
	public String sender;

	public Message() {

	}

	/**
	 * Reads the eight strings in writeToParcel's order; read is parsed back from its string form.
	 */
	public Message(Parcel in) {
		String[] data = new String[8];
		in.readStringArray(data);
		id = data[0];
		subject = data[1];
		body = data[2];
		read = Integer.parseInt(data[3]);
		created = data[4];
		attach = data[5];
		senderId = data[6];
		sender = data[7];
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Message createFromParcel(Parcel in) {
			return new Message(in);
		}

		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	private long headerId = 0;
	private String time = "";
	private String group = "";

	/**
	 * Expects month/day/year h:mm AM|PM and must run once. "3/7/yyyy 2:05 PM" becomes "07/03/yyyy
	 * 14:05:00" through 2 % 12 + 12 = 14, and 12 AM gives 00. A second call swaps day and month
	 * again, then throws, leaving created cut to "03/07/".
	 */
	public void validate() {
		try {
			int n = 0;
			String[] temp = created.split("\\/");
			created = pad(temp[1]) + "/" + pad(temp[0]) + "/";
			temp = temp[2].split("\\s+");
			if (temp[2].toLowerCase().equals("pm")) {
				n = 12;
			}
			created += temp[0] + " ";
			temp = temp[1].split("\\:");
			time = pad("" + (Integer.parseInt(temp[0]) % 12 + n)) + ":" + pad(temp[1]) + ":" + "00";
			created += time;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String pad(String s) {
		if (s.length() != 2) {
			s = "0" + s;
		}
		return s;
	}

	public String getTime() {
		return time;
	}

	public String getGroup() {
		if ((group == null || group.length() == 0) && created != null) {
			try {
				group = AppUtils.DEFAULT_DATE_FORMAT_SHORT.format(AppUtils.DEFAULT_DATE_FORMAT_FULL.parse(created));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return group;
	}

	@Override
	public int getColSpan() {
		return 1;
	}

	@Override
	public long getHeaderId() {
		// Zero means not yet computed, so a created value that fails to parse is parsed again on
		// each call.
		if (headerId == 0 && created != null) {
			try {
				headerId = AppUtils.DEFAULT_DATE_FORMAT_FULL.parse(created).getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return headerId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[] { id, subject, body, read + "", created, attach, senderId, sender });
	}
}
