/*
 * Holds the payload elements for each web service operation, nested as static classes so
 * RequestBodyHttps can refer to them by their short names. Each payload maps its fields to named
 * child elements through Simple XML, and all but the two login payloads carry the student id and a
 * token. The outer class declares one empty setter per payload, which RequestBodyHttps overrides
 * to store the payload. On the base class these setters do nothing, so a payload passed to it is
 * dropped.
 */
package vn.evrero.uismobie.api;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import evrero.uis.core.api.RequestElement;

public class RequestStudent {
	@Root(name = "Login")
	public static class RequestLogin extends RequestElement {
		/**
		 * The element names such as pw and tokenKey are the wire names the service expects, so
		 * renaming a Java field is fine but changing the annotation name changes the request.
		 */
		@Element(name = "username")
		public String username;

		@Element(name = "pw")
		public String password;

		public RequestLogin(String username, String password) {
			this.username = username;
			this.password = password;
		}
	}

	@Root(name = "LoginEmail")
	public static class RequestLoginEmail extends RequestElement {
		@Element(name = "Email")
		public String email;

		public RequestLoginEmail(String email) {
			this.email = email;
		}
	}

	@Root(name = "GetStudentInfo")
	public static class RequestUserInfo extends RequestElement {
		/**
		 * Most payloads pair the student id with the token in elements named studentId and
		 * tokenKey. Both are passed unchanged from the constructor.
		 */
		@Element(name = "studentId")
		public String studentId;

		@Element(name = "tokenKey")
		public String token;

		public RequestUserInfo(String studentId, String token) {
			this.studentId = studentId;
			this.token = token;
		}
	}

	@Root(name = "GetMessages")
	public static class RequestMessage extends RequestElement {
		@Element(name = "studentId")
		public String studentId;

		@Element(name = "tokenKey")
		public String token;

		public RequestMessage(String studentId, String token) {
			this.studentId = studentId;
			this.token = token;
		}
	}

	@Root(name = "MessageReceived")
	public static class RequestUpdateMessage extends RequestElement {
		@Element(name = "studentId")
		public String studentId;

		@Element(name = "tokenKey")
		public String token;

		/**
		 * An int is written as its decimal text, for example 42 becomes 42 inside the messageId
		 * element.
		 */
		@Element(name = "messageId")
		public int messageId;

		public RequestUpdateMessage(String studentId, String token, int messageId) {
			this.studentId = studentId;
			this.token = token;
			this.messageId = messageId;
		}
	}

	@Root(name = "GetStudentStudyPrograms")
	public static class RequestStudyPrograms extends RequestElement {
		@Element(name = "studentId")
		public String studentId;

		@Element(name = "tokenKey")
		public String token;

		public RequestStudyPrograms(String studentId, String token) {
			this.studentId = studentId;
			this.token = token;
		}
	}

	@Root(name = "GetStudentProgramCurriculums")
	public static class RequestCurricula extends RequestElement {
		/**
		 * The constructor never sets semesterId, so the default empty string is what gets sent.
		 * That default means the semesterId element is always written with empty content rather
		 * than left null.
		 */
		@Element(name = "semesterId")
		public String semesterId = "";

		@Element(name = "studentId")
		public String studentId;

		@Element(name = "tokenKey")
		public String token;

		@Element(name = "studyProgramId")
		public String studyProgramId;

		/**
		 * This constructor takes no semester, so callers cannot choose one through it.
		 */
		public RequestCurricula(String studentId, String token, String studyProgramId) {
			this.studentId = studentId;
			this.token = token;
			this.studyProgramId = studyProgramId;
		}
	}

	@Root(name = "GetPlanedStudyUnits")
	public static class RequestStudyUnits extends RequestElement {
		@Element(name = "studentId")
		public String studentId;

		@Element(name = "tokenKey")
		public String token;

		@Element(name = "studyProgramId")
		public String studyProgramId;

		public RequestStudyUnits(String studentId, String token, String studyProgramId) {
			this.studentId = studentId;
			this.token = token;
			this.studyProgramId = studyProgramId;
		}
	}

	@Root(name = "GetScheduleStudyUnits")
	public static class RequestScheduleStudyUnits extends RequestElement {
		@Element(name = "studentId")
		public String studentId;

		@Element(name = "tokenKey")
		public String token;

		@Element(name = "studyUnitId")
		public String studyUnitId;

		public RequestScheduleStudyUnits(String studentId, String token, String studyUnitId) {
			this.studentId = studentId;
			this.token = token;
			this.studyUnitId = studyUnitId;
		}
	}

	@Root(name = "GetStudentScheduleWeekFulls")
	public static class RequestSchedule extends RequestElement {
		@Element(name = "studentId")
		public String studentId;

		@Element(name = "tokenKey")
		public String token;

		public RequestSchedule(String studentId, String token) {
			this.studentId = studentId;
			this.token = token;
		}
	}
	
	@Root(name = "GetStudentExamSchedule")
	public static class RequestExamSchedule extends RequestElement {
		@Element(name = "studentId")
		public String studentId;

		@Element(name = "tokenKey")
		public String token;
		
		/**
		 * The int is passed through unchanged from the constructor, and the service is sent
		 * whatever number the caller picks.
		 */
		@Element(name = "getAll")
		public int all;

		public RequestExamSchedule(String studentId, String token, int all) {
			this.studentId = studentId;
			this.token = token;
			this.all = all;
		}
	}
	
	@Root(name = "GetStudentScores")
	public static class RequestScore extends RequestElement {
		@Element(name = "studentId")
		public String studentId;

		@Element(name = "tokenKey")
		public String token;

		public RequestScore(String studentId, String token) {
			this.studentId = studentId;
			this.token = token;
		}
	}

	@Root(name = "GetStudentScoreDetails")
	public static class RequestScoreDetail extends RequestElement {
		@Element(name = "studentId")
		public String studentId;

		@Element(name = "tokenKey")
		public String token;

		/**
		 * The element name ends in a capital ID, unlike the studyUnitId element in
		 * RequestScheduleStudyUnits. Each must stay spelled as it is for its own operation.
		 */
		@Element(name = "studyUnitID")
		public String studyUnitId;

		public RequestScoreDetail(String studentId, String token, String studyUnitId) {
			this.studentId = studentId;
			this.token = token;
			this.studyUnitId = studyUnitId;
		}
	}
	
	@Root(name = "GetStudentTransactions")
	public static class RequestTuition extends RequestElement {
		@Element(name = "studentId")
		public String studentId;

		@Element(name = "tokenKey")
		public String token;

		public RequestTuition(String studentId, String token) {
			// Only this payload prefixes the id, so a student id of 12345 is sent as sv12345. A
			// null id becomes the text svnull, because string concatenation turns null into that
			// text.
			this.studentId = "sv" + studentId;
			this.token = token;
		}
	}

	/**
	 * These setters do nothing on this class and exist to be overridden by RequestBodyHttps. A
	 * call on a plain RequestStudent has no effect.
	 */
	public void setRequestLogin(RequestLogin requestLogin) {

	}

	public void setRequestLoginEmail(RequestLoginEmail requestLoginEmail) {

	}

	public void setRequestUserInfo(RequestUserInfo requestUserInfo) {

	}

	public void setRequestMessage(RequestMessage requestMessage) {

	}

	public void setRequestUpdateMessage(RequestUpdateMessage requestUpdateMessage) {

	}

	public void setRequestStudyPrograms(RequestStudyPrograms requestStudyPrograms) {

	}

	public void setRequestCurricula(RequestCurricula requestCurricula) {

	}

	public void setRequestStudyUnits(RequestStudyUnits requestStudyUnits) {

	}

	public void setRequestScheduleStudyUnits(RequestScheduleStudyUnits requestScheduleStudyUnits) {

	}

	public void setRequestSchedule(RequestSchedule requestSchedule) {

	}
	
	public void setRequestExamSchedule(RequestExamSchedule requestExamSchedule) {

	}

	public void setRequestScore(RequestScore requestScore) {

	}

	public void setRequestScoreDetail(RequestScoreDetail requestScoreDetail) {

	}

	public void setRequestTuition(RequestTuition requestTuition) {

	}
}
