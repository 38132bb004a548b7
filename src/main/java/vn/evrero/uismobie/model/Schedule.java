/*
 * Gson model of one class session in a week schedule. ScheduleManager groups these by dayOfWeek
 * and parses beginTime to build reminders.
 */
package vn.evrero.uismobie.model;

import com.google.gson.annotations.SerializedName;

public class Schedule {
	@SerializedName("Address")
	public String address;

	@SerializedName("BeginTime")
	public String beginTime;

	@SerializedName("BuildingName")
	public String buildingName;

	@SerializedName("CampusName")
	public String campus;

	@SerializedName("Color")
	public String color;

	@SerializedName("credits")
	public int credits;

	@SerializedName("DayOfWeek")
	public int dayOfWeek;

	@SerializedName("EndTime")
	public String endTime;

	@SerializedName("CurriculumName")
	public String name;

	@SerializedName("PeriodName")
	public String periodName;

	@SerializedName("ProfessorName")
	public String professor;

	@SerializedName("RoomID")
	public String room;

	@SerializedName("ScheduleStudyUnitID")
	public String id;

	/**
	 * Defaults a null color to a fixed hex code and prefixes "#" when it is missing, writing the
	 * result back to the field, so "FFF9D5" becomes "#FFF9D5".
	 */
	public String getColor() {
		if (color == null) {
			color = "#FFF9D5";
		}
		if (!color.startsWith("#")) {
			color = "#" + color;
		}
		return color;
	}
}
