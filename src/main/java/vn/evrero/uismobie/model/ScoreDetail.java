/*
 * Gson model of one mark in a course's score detail; the three-argument constructor fills every
 * field except mark2, which stays null.
 */
package vn.evrero.uismobie.model;

import com.google.gson.annotations.SerializedName;

public class ScoreDetail {
	@SerializedName("Mark_2")
	public String mark2;

	@SerializedName("Abbreviation")
	public String abbreviation;

	@SerializedName("StudyUnitTypeName")
	public String studyUnitTypeName;

	@SerializedName("Mark")
	public String mark;

	public ScoreDetail() {

	}

	public ScoreDetail(String abbreviation, String studyUnitTypeName, String mark) {
		this.abbreviation = abbreviation;
		this.studyUnitTypeName = studyUnitTypeName;
		this.mark = mark;
	}
}
