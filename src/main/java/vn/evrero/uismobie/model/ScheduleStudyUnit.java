/*
 * Gson model of one study-unit offering. feeRate, studentQuotas and schedules arrive as plain
 * strings, and registered holds the JSON IsRegisted value as an int.
 */
package vn.evrero.uismobie.model;

import com.google.gson.annotations.SerializedName;

public class ScheduleStudyUnit {
	@SerializedName("FeeRate")
	public String feeRate;

	@SerializedName("NumberOfStudents")
	public int numberOfStudents;

	@SerializedName("IsRegisted")
	public int registered;

	@SerializedName("ProfessorName")
	public String professorName;

	@SerializedName("Schedules")
	public String schedules;

	@SerializedName("StudentQuotas")
	public String studentQuotas;

	@SerializedName("ScheduleStudyUnitID")
	public String id;

	@SerializedName("TermID")
	public String termId;

	@SerializedName("YearStudy")
	public String yearStudy;
}
