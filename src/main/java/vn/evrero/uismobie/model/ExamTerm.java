/*
 * Gson model of one term's exam list; index is not mapped from JSON and stays 0 unless set.
 */
package vn.evrero.uismobie.model;

import com.google.gson.annotations.SerializedName;

public class ExamTerm {
	@SerializedName("ExamSchedule")
	public Exam[] examSchedule;

	@SerializedName("TermID")
	public String termId;

	@SerializedName("YearStudy")
	public String yearStudy;

	public int index;
}
