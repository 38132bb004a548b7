/*
 * Describes one main-menu entry as a title plus two drawable resource ids, and builds the fixed
 * list of main entries.
 */
package vn.evrero.uismobie.model;

import java.util.ArrayList;

import vn.evrero.uismobie.R;

public class MenuOption {
	public String title;
	public int icon;
	public int iconLarge;

	public MenuOption(String title, int icon, int iconLarge) {
		this.title = title;
		this.icon = icon;
		this.iconLarge = iconLarge;
	}

	/**
	 * Returns a new list on each call with seven entries in a fixed order, so a given position
	 * always names the same entry.
	 */
	public static ArrayList<MenuOption> getMainOptions() {
		ArrayList<MenuOption> options = new ArrayList<MenuOption>();
		options.add(new MenuOption("Thời khóa biểu", R.drawable.menu_schedule, R.drawable.i_schedule_128));
		options.add(new MenuOption("Tin nhắn", R.drawable.menu_message, R.drawable.i_message_128));
		options.add(new MenuOption("Chương trình đào tạo", R.drawable.menu_study, R.drawable.i_study_128));
		options.add(new MenuOption("Đăng ký học phần", R.drawable.menu_term, R.drawable.i_regist_128));
		options.add(new MenuOption("Lịch thi", R.drawable.menu_exam, R.drawable.i_exam_128));
		options.add(new MenuOption("Xem điểm", R.drawable.menu_score, R.drawable.i_score_128));
		options.add(new MenuOption("Học phí", R.drawable.menu_tuition, R.drawable.i_tuition_128));
		return options;
	}
}
