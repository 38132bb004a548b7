package vn.evrero.uismobie.model;

import com.google.gson.annotations.SerializedName;

import dn.library.utility.view.model.IGroupItem;

/**
 * One course of a semester's curriculum. group and endList are set outside JSON, when the
 * semesters are flattened into one list.
 */
public class Curriculum implements IGroupItem {
	@SerializedName("CurriculumID")
	public String id;

	@SerializedName("CurriculumName")
	public String name;

	@SerializedName("Credits")
	public int credits;

	public Semester group;

	public boolean endList;

	@Override
	public int getColSpan() {
		return 1;
	}

	/**
	 * Courses of one semester share its code, so they share one header.
	 */
	@Override
	public long getHeaderId() {
		return group == null ? 0 : group.code;
	}
}
