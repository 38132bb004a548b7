/*
 * Keeps the student's exam schedule in static state: exams grouped by date, the calendar days that
 * have exams, and reminder alarms for upcoming exams. update takes fresh exam terms. validate
 * rebuilds the date map, the calendar array and the reminders, and loads the terms from cache
 * first when none are held. enable and disable set and cancel AlarmManager broadcasts to
 * ReminderReceiver, with each reminder id as the request code. initialize clears all state, so the
 * next validate rereads the cache.
 */
package vn.evrero.uismobie.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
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
import vn.evrero.uismobie.model.Exam;
import vn.evrero.uismobie.model.ExamTerm;
import vn.evrero.uismobie.model.ScheduleDate;
import vn.evrero.uismobie.reminder.Reminder;
import vn.evrero.uismobie.reminder.ReminderReceiver;

public class ExamScheduleManager {
    private static Calendar[] mCalendars;
    /**
     * Maps a date's time in milliseconds to the ScheduleDate that collects the exams on that date.
     */
    private static HashMap<Long, ScheduleDate> mDataHolder;
    private static ArrayList<Reminder> mReminders;
    private static ExamTerm[] mExamTerms;

    /**
     * After this, getCalendars returns an empty array and validate reloads the terms from cache.
     */
    public static void initialize() {
        mExamTerms = null;
        mDataHolder = null;
        mCalendars = null;
        mReminders = null;
    }

    /**
     * The first disable cancels the alarms of the reminders held so far. validate then rebuilds the
     * reminders, which the second disable and enable iterate: alarms for those ids are cancelled
     * before being set again.
     */
    public static void update(Activity activity, ExamTerm[] examTerms) {
        disable(activity);
        mExamTerms = examTerms;
        validate();
        disable(activity);
        enable(activity);
    }

    public static HashMap<Long, ScheduleDate> getDataHolder() {
        return mDataHolder;
    }

    public static Calendar[] getCalendars() {
        // Never returns null, so callers can iterate the result directly.
        return mCalendars == null ? new Calendar[0] : mCalendars;
    }

    public static void validate() {
        try {
            Gson gson = new Gson();
            if (mExamTerms == null) {
                // The cache is read only when no terms are held. The key joins a fixed prefix with
                // the logged-in holder's id.
                String json = CacheManager.getText("GetStudentExamSchedule" + UserManager.getLoginHolder().id);
                if (json != null && json.length() > 0) {
                    ResponseData<DataHolder> responseData = gson.fromJson(json, new TypeToken<ResponseData<DataHolder>>() {
                    }.getType());
                    mExamTerms = responseData.getData().examTerms;
                }
            }
            if (mExamTerms != null) {
                mDataHolder = new HashMap<>();
                mReminders = new ArrayList<>();
                ArrayList<Calendar> calendars = new ArrayList<>();
                long now = Calendar.getInstance().getTimeInMillis();
                if (mExamTerms != null && mExamTerms.length > 0) {
                    for (ExamTerm et : mExamTerms) {
                        ScheduleDate<Exam> sd = null;
                        for (int j = 0; j < et.examSchedule.length; j++) {
                            Exam ex = et.examSchedule[j];
                            // Exams share a ScheduleDate only when they are adjacent in
                            // examSchedule and have equal times. A date that repeats later starts
                            // a new entry, which replaces the earlier map entry and adds another
                            // calendar.
                            ScheduleDate<Exam> temp = new ScheduleDate<>(-1, ex.examDate);
                            if (sd == null) {
                                mDataHolder.put((sd = temp).getTime(), sd);
                                calendars.add(sd.getCalendar());
                                sd.getData().add(ex);
                            } else {
                                if (temp.getTime() != sd.getTime()) {
                                    mDataHolder.put((sd = temp).getTime(), sd);
                                    calendars.add(sd.getCalendar());
                                }
                                sd.getData().add(ex);
                            }
                            // Remind one hour before the exam time
                            String[] ts = ex.examTime.replace("h", "g").split("g");
                            // The exam time is parsed with "h" treated as "g" and split on "g".
                            // For example, "7h30" gives ["7","30"], so 6 hours and 30 minutes are
                            // added to the date's time. "13g" gives ["13"], because trailing empty
                            // strings are dropped, so 12 hours and 0 minutes are added.
                            Reminder r = new Reminder();
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(sd.getTime());
                            c.add(Calendar.HOUR_OF_DAY, Integer.parseInt(ts[0]) - 1);
                            c.add(Calendar.MINUTE, ts.length > 1 ? Integer.parseInt(ts[1]) : 0);
                            r.title = "Bạn có lịch thi lúc <u>" + ex.examTime.replace("g", ":") + "</u>";
                            r.time = c.getTimeInMillis();
                            // The id is the alarm time in seconds, cast to int. Reminders with the
                            // same time therefore share one PendingIntent request code.
                            r.id = (int) (r.time / 1000);
                            r.content = ex.curriculumName;
                            r.data = gson.toJson(ex);
                            // Only future reminders are kept, so past exams still appear in the
                            // calendars but set no alarm.
                            if (r.time > now)
                                mReminders.add(r);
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
        } catch (Exception ex) {
            // Any failure, such as unparsable JSON or an exam time, is printed and leaves the
            // fields as far as they were built.
            ex.printStackTrace();
        }
    }

    public static ScheduleDate.Holder getDateHolder() {
        return getDateHolder(0);
    }

    /**
     * A time of 0 or less means today at midnight: today's date is formatted in the short form, "
     * 00:00:00" is appended, and the result is parsed back with the full format.
     */
    public static ScheduleDate.Holder getDateHolder(long time) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time > 0 ? time : AppUtils.DEFAULT_DATE_FORMAT_FULL.parse(
                    AppUtils.DEFAULT_DATE_FORMAT_SHORT.format(calendar.getTime()) + " 00:00:00").getTime());
            return ScheduleDate.getWeek(mDataHolder, calendar.getTimeInMillis());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Each alarm's intent carries its Reminder as a parcelable extra. RTC_WAKEUP fires at
     * wall-clock time r.time even if the device is asleep.
     */
    public static void enable(Activity activity) {
        try {
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            for (Reminder r : mReminders) {
                Intent intent = new Intent(activity, ReminderReceiver.class);
                Bundle data = new Bundle();
                data.putParcelable("reminder", r);
                intent.putExtras(data);
                PendingIntent sender = PendingIntent.getBroadcast(activity, r.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.set(AlarmManager.RTC_WAKEUP, r.time, sender);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * AlarmManager.cancel matches a PendingIntent by request code and intent target, not by
     * extras, so a bare intent is enough to cancel the alarm that enable set.
     */
    public static void disable(Activity activity) {
        try {
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            for (Reminder r : mReminders) {
                Intent intent = new Intent(activity, ReminderReceiver.class);
                PendingIntent sender = PendingIntent.getBroadcast(activity, r.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(sender);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
