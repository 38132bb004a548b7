/*
 * Holds the body of a SOAP 1.2 request as an XML element, with one optional child element per
 * service operation called from ApiHelper. Each setter stores one request object in its matching
 * field; ApiHelper sets exactly one on a fresh instance, so the serialized body carries a single
 * operation element. Fields left null are omitted because every element is marked not required.
 */
package vn.evrero.uismobie.api;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * strict is false, so reading this class back from XML ignores elements and attributes that have
 * no matching field.
 */
@Root(name = "soap12:Body", strict = false)
public class RequestBodyHttp extends RequestStudent {
    /**
     * With required false, a null field is left out of the XML instead of making serialization
     * fail; this is why one class can describe every operation's body.
     */
    @Element(name = "Login", required = false)
    @Namespace(reference = "http://tempuri.org/", prefix = "")
    public RequestLogin requestLogin;
    @Element(name = "LoginEmail", required = false)
    @Namespace(reference = "http://tempuri.org/", prefix = "")
    public RequestLoginEmail requestLoginEmail;
    @Element(name = "GetStudentInfo", required = false)
    @Namespace(reference = "http://tempuri.org/", prefix = "")
    public RequestUserInfo requestUserInfo;
    @Element(name = "GetMessages", required = false)
    @Namespace(reference = "http://tempuri.org/", prefix = "")
    public RequestMessage requestMessage;
    @Element(name = "MessageReceived", required = false)
    @Namespace(reference = "http://tempuri.org/", prefix = "")
    public RequestUpdateMessage requestUpdateMessage;
    @Element(name = "GetStudentStudyPrograms", required = false)
    @Namespace(reference = "http://tempuri.org/", prefix = "")
    public RequestStudyPrograms requestStudyPrograms;
    @Element(name = "GetStudentProgramCurriculums", required = false)
    @Namespace(reference = "http://tempuri.org/", prefix = "")
    public RequestCurricula requestCurricula;
    @Element(name = "GetPlanedStudyUnits", required = false)
    @Namespace(reference = "http://tempuri.org/", prefix = "")
    public RequestStudyUnits requestStudyUnits;
    @Element(name = "GetScheduleStudyUnits", required = false)
    @Namespace(reference = "http://tempuri.org/", prefix = "")
    public RequestScheduleStudyUnits requestScheduleStudyUnits;
    @Element(name = "GetStudentScheduleWeekFulls", required = false)
    @Namespace(reference = "http://tempuri.org/", prefix = "")
    public RequestSchedule requestSchedule;
    @Element(name = "GetStudentExamSchedule", required = false)
    @Namespace(reference = "http://tempuri.org/", prefix = "")
    public RequestExamSchedule requestExamSchedule;
    @Element(name = "GetStudentScores", required = false)
    @Namespace(reference = "http://tempuri.org/", prefix = "")
    public RequestScore requestScore;
    @Element(name = "GetStudentScoreDetails", required = false)
    @Namespace(reference = "http://tempuri.org/", prefix = "")
    public RequestScoreDetail requestScoreDetail;
    @Element(name = "GetStudentTransactions", required = false)
    @Namespace(reference = "http://tempuri.org/", prefix = "")
    public RequestTuition requestTuition;

    /**
     * Each setter implements the RequestStudent method for one operation and only stores the
     * object; nothing is checked or cleared, so setting a second operation on the same body would
     * send both.
     */
    @Override
    public void setRequestLogin(RequestLogin request) {
        requestLogin = request;
    }

    @Override
    public void setRequestLoginEmail(RequestLoginEmail request) {
        requestLoginEmail = request;
    }

    @Override
    public void setRequestUserInfo(RequestUserInfo request) {
        requestUserInfo = request;
    }

    @Override
    public void setRequestMessage(RequestMessage request) {
        requestMessage = request;
    }

    @Override
    public void setRequestUpdateMessage(RequestUpdateMessage request) {
        requestUpdateMessage = request;
    }

    @Override
    public void setRequestStudyPrograms(RequestStudyPrograms request) {
        requestStudyPrograms = request;
    }

    @Override
    public void setRequestCurricula(RequestCurricula request) {
        requestCurricula = request;
    }

    @Override
    public void setRequestStudyUnits(RequestStudyUnits request) {
        requestStudyUnits = request;
    }

    @Override
    public void setRequestScheduleStudyUnits(RequestScheduleStudyUnits request) {
        requestScheduleStudyUnits = request;
    }

    @Override
    public void setRequestSchedule(RequestSchedule request) {
        requestSchedule = request;
    }

    @Override
    public void setRequestExamSchedule(RequestExamSchedule request) {
        requestExamSchedule = request;
    }

    @Override
    public void setRequestScore(RequestScore request) {
        requestScore = request;
    }

    @Override
    public void setRequestScoreDetail(RequestScoreDetail request) {
        requestScoreDetail = request;
    }

    /**
     * Stores the request that ApiHelper.getTuition sends as the GetStudentTransactions element.
     */
    @Override
    public void setRequestTuition(RequestTuition request) {
        requestTuition = request;
    }
}
