/*
 * Gson model of one semester and its curricula; code is not read from JSON and stays 0 unless set.
 */
package vn.evrero.uismobie.model;

import com.google.gson.annotations.SerializedName;

public class Semester {
	@SerializedName("SemesterID")
	public String id;

	@SerializedName("SemesterName")
	public String name;

	@SerializedName("Curriculums")
	public Curriculum[] curricula;

	public int code;
}
