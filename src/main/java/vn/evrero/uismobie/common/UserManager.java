/*
 * Persists the saved login and the signed-in student's profile in a private preferences file named
 * user. initialize must run first, because before it STORE is null and every method either does
 * nothing or returns null. saveUser clears the profile keys with reset and then writes the new
 * ones. getUser treats the presence of the token key as the sign that a user is stored. The login
 * id and password live under separate keys that reset never removes.
 */
package vn.evrero.uismobie.common;

import android.content.Context;
import android.content.SharedPreferences;

import vn.evrero.uismobie.model.User;

public class UserManager {
	/**
	 * STORE is null until initialize runs, and each method checks for null before using it.
	 */
	private static SharedPreferences STORE;

	private static final String KEY_LOGIN_ID = "k_login_id";
	private static final String KEY_LOGIN_PW = "k_login_pw";

	private static final String KEY_TOKEN = "k_u_token";

	private static final String KEY_STUDENT_ID = "k_u_student_id";
	private static final String KEY_STUDENT_NAME = "k_u_student_name";

	private static final String KEY_CLASS_NAME = "k_u_class_name";
	private static final String KEY_COURSE = "k_u_course";
	private static final String KEY_SPECIALIZED = "k_u_specialized";
	private static final String KEY_LEVEL = "k_u_level";
	private static final String KEY_MOBILE_PHONE = "k_u_mobile_phone";
	private static final String KEY_HOME_PHONE = "k_u_home_phone";
	private static final String KEY_EMAIL = "k_u_email";
	private static final String KEY_ADDRESS = "k_u_address";
	private static final String KEY_BIRTHDAY = "k_u_birth_day";
	private static final String KEY_BIRTHPLACE = "k_u_birth_place";
	private static final String KEY_THUMBNAIL_URL = "k_u_thumbnail_url";
	private static final String KEY_CP_NAME = "k_u_contact_person_name";
	private static final String KEY_CP_PHONE = "k_u_contact_person_phone";
	private static final String KEY_CP_ADDRESS = "k_u_contact_person_address";
	private static final String KEY_PROFESSOR_NAME = "k_u_professor_name";
	private static final String KEY_PROFESSOR_PHONE = "k_u_professor_phone";

	public static void initialize(Context context) {
		STORE = context.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/**
	 * Both keys are written in one edit and applied without waiting for the disk write.
	 */
	public static void saveLogin(String id, String pw) {
		if (STORE != null) {
			STORE.edit().putString(KEY_LOGIN_ID, id).putString(KEY_LOGIN_PW, pw).apply();
		}
	}

	/**
	 * Returns null only when initialize has not run. Otherwise missing values come back as empty
	 * strings, so a holder with an empty id means no login was saved.
	 */
	public static LoginHolder getLoginHolder() {
		LoginHolder holder = null;

		if (STORE != null) {
			holder = new LoginHolder();
			holder.id = STORE.getString(KEY_LOGIN_ID, "");
			holder.pw = STORE.getString(KEY_LOGIN_PW, "");
		}

		return holder;
	}

	/**
	 * reset runs first so keys from the previous user cannot remain. A null field passed to
	 * putString removes that key, so a user whose token is null is then not found by getUser.
	 */
	public static void saveUser(User user) {
		if (STORE != null && user != null) {
			reset();
			STORE.edit().putString(KEY_TOKEN, user.token).putString(KEY_STUDENT_ID, user.studentId)
					.putString(KEY_STUDENT_NAME, user.studentName).putString(KEY_CLASS_NAME, user.className)
					.putString(KEY_COURSE, user.course).putString(KEY_SPECIALIZED, user.specialized)
					.putString(KEY_LEVEL, user.level).putString(KEY_MOBILE_PHONE, user.mobilePhone)
					.putString(KEY_HOME_PHONE, user.homePhone).putString(KEY_EMAIL, user.email)
					.putString(KEY_ADDRESS, user.address).putString(KEY_BIRTHDAY, user.birthDay)
					.putString(KEY_BIRTHPLACE, user.birthPlace).putString(KEY_THUMBNAIL_URL, user.thumbnailUrl)
					.putString(KEY_CP_NAME, user.contactPersonName).putString(KEY_CP_PHONE, user.contactPersonPhone)
					.putString(KEY_CP_ADDRESS, user.contactPersonAddress)
					.putString(KEY_PROFESSOR_NAME, user.professorName).putString(KEY_PROFESSOR_PHONE, user.professorPhone).apply();
		}
	}

	/**
	 * Only profile keys are removed. The saved login id and password survive, so a sign-out
	 * through reset still leaves them available.
	 */
	public static void reset() {
		if (STORE != null) {
			STORE.edit().remove(KEY_TOKEN).remove(KEY_STUDENT_ID).remove(KEY_STUDENT_NAME).remove(KEY_CLASS_NAME)
					.remove(KEY_COURSE).remove(KEY_SPECIALIZED).remove(KEY_LEVEL).remove(KEY_MOBILE_PHONE)
					.remove(KEY_HOME_PHONE).remove(KEY_EMAIL).remove(KEY_ADDRESS).remove(KEY_BIRTHDAY)
					.remove(KEY_BIRTHPLACE).remove(KEY_THUMBNAIL_URL).remove(KEY_CP_NAME).remove(KEY_CP_PHONE)
					.remove(KEY_CP_ADDRESS).remove(KEY_PROFESSOR_NAME).remove(KEY_PROFESSOR_PHONE).apply();
		}
	}

	/**
	 * Returns null when the token key is absent. Every other field falls back to an empty string
	 * when its key is missing.
	 */
	public static User getUser() {
		User user = null;

		if (STORE != null && STORE.contains(KEY_TOKEN)) {
			user = new User();
			user.token = STORE.getString(KEY_TOKEN, "");

			user.studentId = STORE.getString(KEY_STUDENT_ID, "");
			user.studentName = STORE.getString(KEY_STUDENT_NAME, "");

			user.className = STORE.getString(KEY_CLASS_NAME, "");
			user.course = STORE.getString(KEY_COURSE, "");
			user.specialized = STORE.getString(KEY_SPECIALIZED, "");
			user.level = STORE.getString(KEY_LEVEL, "");
			user.mobilePhone = STORE.getString(KEY_MOBILE_PHONE, "");
			user.homePhone = STORE.getString(KEY_HOME_PHONE, "");
			user.email = STORE.getString(KEY_EMAIL, "");
			user.address = STORE.getString(KEY_ADDRESS, "");
			user.birthDay = STORE.getString(KEY_BIRTHDAY, "");
			user.birthPlace = STORE.getString(KEY_BIRTHPLACE, "");
			user.thumbnailUrl = STORE.getString(KEY_THUMBNAIL_URL, "");

			user.contactPersonName = STORE.getString(KEY_CP_NAME, "");
			user.contactPersonPhone = STORE.getString(KEY_CP_PHONE, "");
			user.contactPersonAddress = STORE.getString(KEY_CP_ADDRESS, "");

			user.professorName = STORE.getString(KEY_PROFESSOR_NAME, "");
			user.professorPhone = STORE.getString(KEY_PROFESSOR_PHONE, "");
		}

		return user;
	}

	/**
	 * Plain pair of the saved login id and password, as returned by getLoginHolder.
	 */
	public static class LoginHolder {
		public String id;
		public String pw;
	}
}
