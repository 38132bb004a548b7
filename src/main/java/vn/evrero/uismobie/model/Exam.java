/*
 * Gson model of one exam entry; its getters replace an empty date or time with a placeholder.
 */
package vn.evrero.uismobie.model;

import com.google.gson.annotations.SerializedName;

public class Exam {
	@SerializedName("CurriculumID")
	public String curriculumId;

	@SerializedName("CurriculumName")
	public String curriculumName;

	@SerializedName("ExamDate")
	public String examDate;

	@SerializedName("ExamTime")
	public String examTime;

	@SerializedName("IsValid")
	public int isValid;

	@SerializedName("Campus")
	public String campus;

	public String getExamDate() {
		// Only an empty string is replaced, and the field itself is overwritten; null is returned
		// as null.
		if (examDate != null && examDate.length() == 0) {
			examDate = "00/00/0000";
		}
		return examDate;
	}

	public String getExamTime() {
		if (examTime != null && examTime.length() == 0) {
			examTime = "--:--";
		}
		return examTime;
	}
}
