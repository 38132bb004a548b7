/*
 * Gson model of one course result shown in grouped lists. title, endList and headerId are not
 * mapped from JSON and stay at their defaults unless set.
 */
package vn.evrero.uismobie.model;

import com.google.gson.annotations.SerializedName;

import dn.library.utility.view.model.IGroupItem;

public class Score implements IGroupItem {
	@SerializedName("CurriculumID")
	public String curriculumId;

	@SerializedName("CurriculumName")
	public String curriculumName;

	@SerializedName("Credits")
	public String credits;

	@SerializedName("FirstMark")
	public String firstMark;

	@SerializedName("SecondMark")
	public String secondMark;

	@SerializedName("IsHaveAssignment")
	public String haveAssignment;

	@SerializedName("IsPass")
	public String pass;

	public String title;

	public boolean endList;

	public long headerId;

	/**
	 * The flag string "1" means true and an empty string gives false; a null or non-numeric value
	 * throws.
	 */
	public boolean isPassed() {
		return pass.length() != 0 ? Integer.parseInt(pass) == 1 : false;
	}

	public boolean isHaveAssignment() {
		return haveAssignment.length() != 0 ? Integer.parseInt(haveAssignment) == 1 : false;
	}

	@Override
	public int getColSpan() {
		return 1;
	}

	@Override
	public long getHeaderId() {
		return headerId;
	}
}
