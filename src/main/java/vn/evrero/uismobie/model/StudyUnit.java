/*
 * Gson model of one planned course and its study units, listed through IGroupItem; getHeaderId
 * returns 0 for every instance.
 */
package vn.evrero.uismobie.model;

import com.google.gson.annotations.SerializedName;

import dn.library.utility.view.model.IGroupItem;

public class StudyUnit implements IGroupItem {
	@SerializedName("CurriculumID")
	public String id;

	@SerializedName("CurriculumName")
	public String name;

	@SerializedName("Credits")
	public int credits;

	@SerializedName("CurriculumType")
	public int type;

	@SerializedName("StudyUnits")
	public Content[] contents;

	@Override
	public int getColSpan() {
		return 1;
	}

	@Override
	public long getHeaderId() {
		return 0;
	}

	/**
	 * One study unit of the course, with its registration flag held as an int from IsRegisted.
	 */
	public static class Content {
		@SerializedName("StudyUnitID")
		public String studyUnitId;

		@SerializedName("IsRegisted")
		public int isRegistered;
	}
}
