/*
 * Defines the SOAP 1.2 body that Simple XML writes for each request sent to the web service. Each
 * field holds one operation element, and every field is optional, so a body carries only the
 * operations whose fields were set. A caller fills a body through the setters it declares against
 * RequestStudent, which here store the value instead of discarding it. Every operation element is
 * put in the same namespace with an empty prefix, so it is written as the default namespace on
 * that element.
 */
package vn.evrero.uismobie.api;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The root name carries the soap12 prefix literally, so the envelope around it must declare that
 * prefix. With strict set to false, reading XML into this class skips unknown elements instead of
 * failing.
 */
@Root(name = "soap12:Body", strict = false)
public class RequestBodyHttps extends RequestStudent {
	/**
	 * An empty prefix makes this reference the default namespace of the operation element, so its
	 * child elements fall into the same namespace without a prefix of their own.
	 */
	@Element(name = "GetStudentTransactions", required = false)
	@Namespace(prefix = "", reference = "https://tempuri.org/")
	public RequestTuition requestTuition;

	@Element(name = "GetStudentScoreDetails", required = false)
	@Namespace(prefix = "", reference = "https://tempuri.org/")
	public RequestScoreDetail requestScoreDetail;

	@Element(name = "GetStudentScores", required = false)
	@Namespace(prefix = "", reference = "https://tempuri.org/")
	public RequestScore requestScore;

	@Element(name = "GetStudentExamSchedule", required = false)
	@Namespace(prefix = "", reference = "https://tempuri.org/")
	public RequestExamSchedule requestExamSchedule;

	@Element(name = "GetStudentScheduleWeekFulls", required = false)
	@Namespace(prefix = "", reference = "https://tempuri.org/")
	public RequestSchedule requestSchedule;

	@Element(name = "GetScheduleStudyUnits", required = false)
	@Namespace(prefix = "", reference = "https://tempuri.org/")
	public RequestScheduleStudyUnits requestScheduleStudyUnits;

	@Element(name = "GetPlanedStudyUnits", required = false)
	@Namespace(prefix = "", reference = "https://tempuri.org/")
	public RequestStudyUnits requestStudyUnits;

	@Element(name = "GetStudentProgramCurriculums", required = false)
	@Namespace(prefix = "", reference = "https://tempuri.org/")
	public RequestCurricula requestCurricula;

	@Element(name = "GetStudentStudyPrograms", required = false)
	@Namespace(prefix = "", reference = "https://tempuri.org/")
	public RequestStudyPrograms requestStudyPrograms;

	@Element(name = "MessageReceived", required = false)
	@Namespace(prefix = "", reference = "https://tempuri.org/")
	public RequestUpdateMessage requestUpdateMessage;

	@Element(name = "GetMessages", required = false)
	@Namespace(prefix = "", reference = "https://tempuri.org/")
	public RequestMessage requestMessage;

	@Element(name = "GetStudentInfo", required = false)
	@Namespace(prefix = "", reference = "https://tempuri.org/")
	public RequestUserInfo requestUserInfo;

	@Element(name = "LoginEmail", required = false)
	@Namespace(prefix = "", reference = "https://tempuri.org/")
	public RequestLoginEmail requestLoginEmail;

	/**
	 * The element name here is the bare operation name, while the field type decides which child
	 * elements are written inside it.
	 */
	@Element(name = "Login", required = false)
	@Namespace(prefix = "", reference = "https://tempuri.org/")
	public RequestLogin requestLogin;

	/**
	 * Each setter here overrides the no-op version in RequestStudent. Code holding the base type
	 * can therefore fill a body, and the value only reaches the XML when the object is this class.
	 */
	public void setRequestLogin(RequestLogin requestLogin) {
		this.requestLogin = requestLogin;
	}

	public void setRequestLoginEmail(RequestLoginEmail requestLoginEmail) {
		this.requestLoginEmail = requestLoginEmail;
	}

	public void setRequestUserInfo(RequestUserInfo requestUserInfo) {
		this.requestUserInfo = requestUserInfo;
	}

	public void setRequestMessage(RequestMessage requestMessage) {
		this.requestMessage = requestMessage;
	}

	public void setRequestUpdateMessage(RequestUpdateMessage requestUpdateMessage) {
		this.requestUpdateMessage = requestUpdateMessage;
	}

	public void setRequestStudyPrograms(RequestStudyPrograms requestStudyPrograms) {
		this.requestStudyPrograms = requestStudyPrograms;
	}

	public void setRequestCurricula(RequestCurricula requestCurricula) {
		this.requestCurricula = requestCurricula;
	}

	public void setRequestStudyUnits(RequestStudyUnits requestStudyUnits) {
		this.requestStudyUnits = requestStudyUnits;
	}

	public void setRequestScheduleStudyUnits(RequestScheduleStudyUnits requestScheduleStudyUnits) {
		this.requestScheduleStudyUnits = requestScheduleStudyUnits;
	}

	public void setRequestSchedule(RequestSchedule requestSchedule) {
		this.requestSchedule = requestSchedule;
	}

	public void setRequestExamSchedule(RequestExamSchedule requestExamSchedule) {
		this.requestExamSchedule = requestExamSchedule;
	}

	public void setRequestScore(RequestScore requestScore) {
		this.requestScore = requestScore;
	}

	public void setRequestScoreDetail(RequestScoreDetail requestScoreDetail) {
		this.requestScoreDetail = requestScoreDetail;
	}

	public void setRequestTuition(RequestTuition requestTuition) {
		this.requestTuition = requestTuition;
	}
}
