package vn.evrero.uismobie.reminder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One alarm: id is also the notification id and the PendingIntent request code, time is in epoch
 * milliseconds, title and content are HTML, and data holds the reminded item as JSON.
 */
public class Reminder implements Parcelable {
	public int id;
	public long time;
	public String title;
	public String content;
	public String data;

	public Reminder() {

	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public Reminder(Parcel in) {
		id = in.readInt();
		time = in.readLong();
		title = in.readString();
		content = in.readString();
		data = in.readString();
	}

	public static final Parcelable.Creator<Reminder> CREATOR = new Parcelable.Creator<Reminder>() {
		public Reminder createFromParcel(Parcel in) {
			return new Reminder(in);
		}

		public Reminder[] newArray(int size) {
			return new Reminder[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeLong(time);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(data);
	}
}
