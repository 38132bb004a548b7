/*
 * Keeps the student's schedule weeks in static fields and derives three things from them: a map of
 * days keyed by time, those days' calendars, and one reminder alarm per future session. validate
 * builds these and falls back to the cached response text when no weeks are held. update swaps in
 * new weeks and re-registers the alarms, and getDateHolder cuts a seven-day view from the map.
 * enable and disable act on whatever mReminders holds when they are called.
 */
package vn.evrero.uismobie.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dn.library.utility.cache.CacheManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import evrero.uis.core.AppUtils;
import evrero.uis.core.model.ResponseData;

import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.model.DataHolder;
import vn.evrero.uismobie.model.Schedule;
import vn.evrero.uismobie.model.ScheduleDate;
import vn.evrero.uismobie.model.ScheduleWeek;
import vn.evrero.uismobie.reminder.Reminder;
import vn.evrero.uismobie.reminder.ReminderReceiver;

public class ScheduleManager {
	private static ScheduleWeek[] mScheduleWeeks;
	/**
	 * Keyed by each day's time in milliseconds. getWeek matches keys exactly, so a lookup finds a
	 * day only when its time is that same instant.
	 */
	private static HashMap<Long, ScheduleDate> mDataHolder;
	private static Calendar[] mCalendars;
	private static ArrayList<Reminder> mReminders;

	/**
	 * Clears every field so the next validate reloads the weeks from the cache; it cancels no
	 * alarms.
	 */
	public static void initialize() {
		mScheduleWeeks = null;
		mDataHolder = null;
		mCalendars = null;
		mReminders = null;
	}

	/**
	 * The first disable() cancels the alarms of the reminders held so far. validate() then rebuilds
	 * mReminders from the new weeks, so the second disable() and enable() both walk that new list.
	 * Alarms are matched by reminder id.
	 */
	public static void update(Activity activity, ScheduleWeek[] scheduleWeeks) {
		disable(activity);
		mScheduleWeeks = scheduleWeeks;
		validate();
		disable(activity);
		enable(activity);
	}

	public static Calendar[] getCalendars() {
		// Returns the stored array itself, not a copy.
		return mCalendars == null ? new Calendar[0] : mCalendars;
	}

	/**
	 * If no weeks are held and the cache has no text for the login holder's id, nothing changes.
	 * An exception from a malformed entry stops the pass with the new map and list partly filled
	 * and mCalendars unchanged.
	 */
	public static void validate() {
		try {
			if (mScheduleWeeks == null) {
				String txt = CacheManager.getText("GetStudentScheduleWeekFulls"
						+ UserManager.getLoginHolder().id);
				if (txt != null && txt.length() > 0) {
					ResponseData<DataHolder> response = new Gson().fromJson(txt,
							new TypeToken<ResponseData<DataHolder>>() {
							}.getType());
					mScheduleWeeks = response.getData().scheduleWeeks;
				}
			}

			if (mScheduleWeeks != null) {
				mDataHolder = new HashMap<Long, ScheduleDate>();
				mReminders = new ArrayList<Reminder>();
				ArrayList<Calendar> calendars = new ArrayList<Calendar>();

				long now = Calendar.getInstance().getTimeInMillis();
				Gson gson = new Gson();

				if (mScheduleWeeks != null && mScheduleWeeks.length > 0) {
					for (ScheduleWeek swk : mScheduleWeeks) {
						// sd follows the previous detail's day, so one day's details must be
						// contiguous. A day that reappears gets a new ScheduleDate that replaces
						// the first one in mDataHolder.
						ScheduleDate<Schedule> sd = null;
						for (int j = 0; swk.scheduleDetails != null && j < swk.scheduleDetails.length; j++) {
							Schedule s = swk.scheduleDetails[j];
							if (sd == null) {
								sd = new ScheduleDate<Schedule>(s.dayOfWeek, swk.startDate);
								mDataHolder.put(sd.getTime(), sd);
								calendars.add(sd.getCalendar());
							}
							if (sd.getIndex() == s.dayOfWeek) {
								sd.getData().add(s);
							} else {
								sd = new ScheduleDate<Schedule>(s.dayOfWeek, swk.startDate);
								sd.getData().add(s);
								mDataHolder.put(sd.getTime(), sd);
								calendars.add(sd.getCalendar());
							}
							// Splits beginTime into hour and minute on either separator, e.g.
							// "7g30" gives ["7", "30"]. A value without a minute part, e.g. "7g",
							// counts as minute 0.
							String[] ts = s.beginTime.replace("h", "g").split("g");

							Reminder reminder = new Reminder();
							// For beginTime "7g30" the calendar moves from the day's time to 06:30
							// on that day.
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(sd.getTime());
							calendar.add(Calendar.HOUR_OF_DAY, Integer.parseInt(ts[0]) - 1);// 1
                                                                                            // hour
                                                                                            // before
																							// the
																							// begin
																							// time
							calendar.add(Calendar.MINUTE, ts.length > 1 ? Integer.parseInt(ts[1]) : 0);
							reminder.title = "Bạn có lịch học lúc <u>" + s.beginTime.replace("g", ":") + "</u>";
							reminder.time = calendar.getTimeInMillis();
							// Seconds since the epoch, used as the alarm's request code; sessions
							// that start at the same moment share one alarm.
							reminder.id = (int) (reminder.time / 1000);
							reminder.content = s.name;
							reminder.data = gson.toJson(s);
							if (reminder.time > now) {
								mReminders.add(reminder);
							}
						}
					}
					mCalendars = new Calendar[calendars.size()];
					for (int i = 0; i < mCalendars.length; i++) {
						mCalendars[i] = calendars.get(i);
					}
				} else {
					mCalendars = new Calendar[0];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ScheduleDate.Holder getDateHolder() {
		return getDateHolder(0);
	}

	/**
	 * A time of zero or less means today at 00:00:00, found by formatting the date and parsing it
	 * back; a positive time is used unchanged. Returns null if that fails or the map was never
	 * built.
	 */
	public static ScheduleDate.Holder getDateHolder(long time) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time > 0 ? time
					: AppUtils.DEFAULT_DATE_FORMAT_FULL.parse(
							AppUtils.DEFAULT_DATE_FORMAT_SHORT.format(calendar.getTime()) + " 00:00:00").getTime());
			return ScheduleDate.getWeek(mDataHolder, calendar.getTimeInMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void enable(Activity activity) {
		try {
			AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
			for (Reminder r : mReminders) {
				Intent intent = new Intent(activity, ReminderReceiver.class);
				Bundle b = new Bundle();
				b.putParcelable("reminder", r);
				intent.putExtras(b);

				// The intent has no distinguishing data, so r.id alone tells alarms apart, and
				// FLAG_UPDATE_CURRENT gives an existing one this reminder's extras.
				PendingIntent sender = PendingIntent.getBroadcast(activity, r.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				am.set(AlarmManager.RTC_WAKEUP, r.time, sender);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void disable(Activity activity) {
		try {
			AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
			for (Reminder r : mReminders) {
				Intent intent = new Intent(activity, ReminderReceiver.class);
				// Extras are not part of intent matching, so this equals the PendingIntent that
				// enable made for the same id, and cancel removes that alarm.
				PendingIntent sender = PendingIntent.getBroadcast(activity, r.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				am.cancel(sender);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
