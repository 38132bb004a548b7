/*
 * Gson model of a study program whose toString returns name, which is null when the JSON had no
 * StudyProgramName.
 */
package vn.evrero.uismobie.model;

import com.google.gson.annotations.SerializedName;

public class StudyProgram {
	@SerializedName("StudyProgramID")
	public String id;

	@SerializedName("StudyProgramName")
	public String name;

	@SerializedName("Semesters")
	public String[] semesters;

	@SerializedName("CourseName")
	public String course;

	@SerializedName("OlogyName")
	public String specialized;

	@Override
	public String toString() {
		return name;
	}
}
