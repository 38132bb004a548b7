/*
 * Gson model of one week: its start and end date strings and its sessions, each placed from
 * startDate by its dayOfWeek.
 */
package vn.evrero.uismobie.model;

import com.google.gson.annotations.SerializedName;

public class ScheduleWeek {
	@SerializedName("EndDate")
	public String endDate;

	@SerializedName("IsCurrentWeek")
	public int isCurrentWeek;

	@SerializedName("StartDate")
	public String startDate;

	@SerializedName("Week")
	public int week;

	@SerializedName("Year")
	public String year;

	@SerializedName("ScheduleDetails")
	public Schedule[] scheduleDetails;
}
