/*
 * Holds one day: an index, its time in milliseconds, a Calendar and a list of items. getWeek
 * builds a Holder of seven Sunday-to-Saturday slots for the week containing a time. It copies
 * matching days from a map and gives the other slots only their time.
 */
package vn.evrero.uismobie.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import evrero.uis.core.AppUtils;

public class ScheduleDate<E> {
	private int index;
	private ArrayList<E> data;
	private long time;
	private Calendar calendar;

	public void setTime(long time) {
		this.time = time;
	}

	public int getIndex() {
		return index;
	}

	public long getTime() {
		return time;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public ArrayList<E> getData() {
		return data;
	}

	public ScheduleDate(int index, long time) {
		this.index = index;
		this.time = time;
	}

	public ScheduleDate(int index, String startDate) {
		this.index = index;
		this.data = new ArrayList<E>();
		try {
			calendar = Calendar.getInstance();
			calendar.setTime(AppUtils.DEFAULT_DATE_FORMAT_SHORT.parse(startDate + " 00:00:00"));
			// Index 1 keeps the start date and index 3 moves two days on. A negative index keeps
			// the date and takes 0 for Sunday through 6 for Saturday.
			if (index >= 0) {
				calendar.add(Calendar.DAY_OF_YEAR, index - 1);
			} else {
				this.index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			}
			time = calendar.getTimeInMillis();
		} catch (Exception e) {
			time = 0;
		}
	}

	/**
	 * Shares the source's data list instead of copying it and leaves calendar alone; a null source
	 * changes nothing.
	 */
	public void copy(ScheduleDate scheduleDate) {
		if (scheduleDate != null) {
			this.index = scheduleDate.index;
			this.data = scheduleDate.data;
			this.time = scheduleDate.time;
		}
	}

	public static ScheduleDate.Holder getWeek(HashMap<Long, ScheduleDate> map, long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// Goes back to the Saturday before the week's Sunday so that the loop's first add lands on
		// Sunday. For a Wednesday (4), slot 3 holds it and currentIndex is 3.
		calendar.add(Calendar.DAY_OF_YEAR, -dayOfWeek);
		ScheduleDate.Holder holder = new ScheduleDate.Holder(dayOfWeek - 1);
		for (int i = 0; i < 7; i++) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			long m = calendar.getTimeInMillis();
			if (map.containsKey(m)) {
				holder.data.get(i).copy(map.get(m));
			} else {
				holder.data.get(i).setTime(m);
			}
		}
		return holder;
	}

	public static class Holder {
		public int currentIndex;
		public ArrayList<ScheduleDate> data;

		public Holder(int currentIndex) {
			data = new ArrayList<ScheduleDate>();
			this.currentIndex = currentIndex;
			for (int i = 0; i < 7; i++) {
				data.add(new ScheduleDate(i, 0));
			}
		}
	}
}
