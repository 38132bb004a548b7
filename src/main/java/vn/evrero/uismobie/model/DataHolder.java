/*
 * Gson target for one response payload: each field maps a JSON key to an array of model objects,
 * and a field whose key is absent stays null. ScheduleManager reads only scheduleWeeks from it.
 */
package vn.evrero.uismobie.model;

import com.google.gson.annotations.SerializedName;

public class DataHolder {
	@SerializedName("StudentTransactions")
	public TransactionTerm[] transactionTerms;

	@SerializedName("StudentScore")
	public ScoreTerm[] scoreTerms;

	@SerializedName("StudentStudyProgram")
	public Semester[] semesters;

	@SerializedName("PlanedStudyUnits")
	public StudyUnit[] studyUnits;

	@SerializedName("StudentScheduleWeek")
	public ScheduleWeek[] scheduleWeeks;

	@SerializedName("StudentScoreDetail")
	public ScoreDetail[] scoreDetails;

	@SerializedName("Message")
	public Message[] messages;

	@SerializedName("StudyProgram")
	public StudyProgram[] studyPrograms;

	@SerializedName("StudentInfo")
	public User[] users;

	@SerializedName("StudentExamSchedule")
	public ExamTerm[] examTerms;
}
