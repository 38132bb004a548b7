/*
 * Runs start-up for the app's shared helpers and holds the shared date and money formats. Three
 * managers are initialized on every call. The library, API and user-store helpers run only while
 * STORE is still null, so they run once per process.
 */
package vn.evrero.uismobie.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import dn.library.news.DNNews;
import dn.library.utility.DNUtility;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import evrero.uis.core.api.CoreApiHelper;
import evrero.uis.core.manager.UniversityManager;

import vn.evrero.uismobie.api.ApiHelper;
import vn.evrero.uismobie.manager.ExamScheduleManager;
import vn.evrero.uismobie.manager.MapsManager;
import vn.evrero.uismobie.manager.ScheduleManager;

public class AppManager {
	private static SharedPreferences STORE;

	public static final SimpleDateFormat DATE_FORMAT_ID = new SimpleDateFormat("yyyyMMddHHmmss");
	public static final SimpleDateFormat DATE_FORMAT_SHORT = new SimpleDateFormat("dd/MM/yyyy");
	public static final SimpleDateFormat DATE_FORMAT_LENGTH = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public static final SimpleDateFormat DATE_FORMAT_FULL = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	/**
	 * Groups digits in threes using the default locale's separator, so 1500000 formats as
	 * 1,500,000 where the separator is a comma.
	 */
	public static final DecimalFormat MONEY_FORMAT = new DecimalFormat("###,###");

	/**
	 * The schedule, exam schedule and maps managers are set up on each call, before the one-time
	 * block.
	 */
	public static void initialize(Activity activity) {
		ScheduleManager.initialize();
		ExamScheduleManager.initialize();
		MapsManager.initialize();

		// STORE is assigned last and acts as the run-once flag. If an earlier step throws, STORE
		// stays null and the next call runs the whole block again.
		if (STORE == null) {
			DNUtility.initialize(activity, "UIS-Student-Mobie");
			DNNews.initialize(activity);

			CoreApiHelper.initialize();
			UniversityManager.initialize(activity);

			// UserManager keeps its own preferences file named user, separate from the uis_student
			// file opened below.
			UserManager.initialize(activity);
			ApiHelper.initialize();
			STORE = activity.getSharedPreferences("uis_student", Context.MODE_PRIVATE);
		}
	}
}
