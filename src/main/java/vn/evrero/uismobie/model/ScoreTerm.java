/*
 * Gson model that groups one term's scores with its term id and study year.
 */
package vn.evrero.uismobie.model;

import com.google.gson.annotations.SerializedName;

public class ScoreTerm {
	@SerializedName("Score")
	public Score[] scores;

	@SerializedName("TermID")
	public String termId;

	@SerializedName("YearStudy")
	public String yearStudy;
}
