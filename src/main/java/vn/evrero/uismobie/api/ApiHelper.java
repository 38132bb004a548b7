/*
 * Sends each student-service call here through the task library and unwraps the SOAP envelope
 * around each JSON reply so it can be parsed as ResponseData. Each public method builds a fresh
 * RequestBodyHttp with exactly one request element set, wraps it in a RequestEnvelope and posts it
 * through the StudentService that initialize() creates. getTaskConverter strips the envelope named
 * after the call, and success is judged from responseCode. Token-bearing calls use TokenRequest,
 * whose accessToCallBack goes through checkToken: a TOKEN_TIMEOUT reply logs in again with the
 * stored credentials, stores the new token and restarts the same task. initialize() must run
 * before any call, since API stays null until it does.
 */
package vn.evrero.uismobie.api;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dn.library.utility.DNUtility;
import dn.library.utility.task.CallBack;
import dn.library.utility.task.ITaskConverter;
import dn.library.utility.task.Task;
import dn.library.utility.task.TaskRequest;
import dn.library.utility.task.TaskResult;
import dn.library.utility.task.soap.SoapAdapter;

import java.lang.reflect.Type;

import evrero.uis.core.api.RequestEnvelope;
import evrero.uis.core.manager.UniversityManager;
import evrero.uis.core.model.AppType;
import evrero.uis.core.model.ResponseData;

import retrofit.client.Response;

import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.model.DataHolder;
import vn.evrero.uismobie.model.User;

public class ApiHelper {
    /**
     * Shared by every call and only assigned in initialize(); it stays null if the service URL is
     * empty, so a call made before a successful initialize() has no service to post through.
     */
    private static StudentService API;

    /**
     * One converter per call, because the SOAP wrapper to strip is named after the response tag,
     * for example "LoginResponse" for login or "GetStudentScoresResponse" for getScores.
     */
    private static ITaskConverter<ResponseData> getTaskConverter(final String responseTag) {
        return new ITaskConverter<ResponseData>() {
            @Override
            public boolean isSuccessful(ResponseData response) {
                // A missing body counts as failure, and so does any responseCode other than OK,
                // including the ERROR code of getDefault().
                return response != null && response.getResponseCode() == ResponseData.ResponseCode.OK;
            }

            @Override
            public String getDataKey() {
                // Names the key in the converted JSON that holds the payload, which the request's
                // target() type describes.
                return "responseData";
            }

            @Override
            public ResponseData replaceOtherType(String json, Gson gson) {
                return  null;
            }

            @Override
            public String getConverted(String data) {
                // These two strings must match the server's reply byte for byte, because only
                // their lengths are used: the reply is assumed to start with exactly this prefix.
                // For responseTag "LoginResponse", the reply is this prefix, the JSON, then
                // "</LoginResponse></soap:Body></soap:Envelope>".
                String start = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><" + responseTag + " xmlns=\"http://tempuri.org/\">";
                String end = "</" + responseTag + "></soap:Body></soap:Envelope>";
                // Keeps the text from the end of the prefix up to one character before the closing
                // tags begin, so one more character than the closing tags is dropped from the end.
                // A reply shorter than prefix plus suffix plus one makes substring throw
                // StringIndexOutOfBoundsException.
                data = data.substring(start.length(), data.length() - end.length() - 1);
                // When the marker appears anywhere in the reply, an empty errorMessage is filled
                // with it, so the marker also shows up as the error text of the parsed
                // ResponseData; a non-empty errorMessage is left as it is.
                if (data.contains("TOKEN_TIMEOUT")) {
                    data = data.replace("\"errorMessage\":\"\"", "\"errorMessage\":\"TOKEN_TIMEOUT\"");
                }
                return data;
            }

            @Override
            public String getDefault() {
                // A fixed reply with responseCode ERROR, so isSuccessful() reports failure
                // whenever this default is used.
                return "{\"errorMessage\":\"Lỗi tải dữ liệu!\",\"responseCode\":\"ERROR\"}";
            }
        };
    }

    /**
     * Returns false when the reply contains TOKEN_TIMEOUT and true otherwise; each token task
     * returns this result from accessToCallBack. In the timeout case it starts a background
     * re-login and may rerun the same request, so its answer does not wait for the new token.
     */
    private static boolean checkToken(final Activity activity, final TokenRequest request, String data) {
        if (data != null && data.contains("TOKEN_TIMEOUT")) {
            // Both are read before UserManager.reset(), so the stored credentials and the current
            // user are still available inside the login callback after the reset.
            final UserManager.LoginHolder holder = UserManager.getLoginHolder();
            final User currentUser = UserManager.getUser();
            UserManager.reset();
            if (holder != null) {
                // Logs in again with the stored id and password; on success only the token of the
                // previously loaded user is replaced, and the rest of its fields are saved back
                // unchanged.
                ApiHelper.login(activity, holder.id, holder.pw, new CallBack<User>() {
                    @Override
                    public void onResponse(User response) {
                        if (response != null) {
                            currentUser.token = response.token;
                            UserManager.saveUser(currentUser);
                            // The token must be updated before start(), because the rerun request
                            // builds its body from TokenRequest.token.
                            request.updateToken(response.token);
                            request.getTaskHolder().start();
                        } else {
                            // A failed re-login clears the user state again and asks the user to
                            // log in by hand; the original request is not restarted.
                            UserManager.reset();
                            DNUtility.showToast(activity, "Lỗi kết nối, vui lòng đăng nhập lại!");
                        }
                    }
                });
            } else {
                // Without stored credentials no re-login is attempted, and only the message is
                // shown.
                DNUtility.showToast(activity, "Lỗi kết nối, vui lòng đăng nhập lại!");
            }
            // Returned at once, before the re-login's callback runs.
            return false;
        }
        return true;
    }

    /**
     * A new body is built for every request, so each envelope carries only the one element its
     * caller sets and no element left over from an earlier call.
     */
    private static RequestStudent getRequestBody() {
        UniversityManager.getNamespace();
        return new RequestBodyHttp();
    }

    public static void initialize() {
        // An empty service URL leaves API unchanged. Otherwise the URL is lowercased and every
        // occurrence of the lowercased STUDENT app type name is removed from it before the SOAP
        // adapter is built, so any upper-case letters in the rest of the URL are lowercased too.
        if (UniversityManager.getServiceUrl().length() != 0) {
            API = new SoapAdapter(UniversityManager.getServiceUrl().toLowerCase().replace(AppType.STUDENT.getName().toLowerCase(), "")).getAdapter().create(StudentService.class);
        }
    }

    public static void login(Activity activity, final String username, final String password, CallBack<User> callBack) {
        // No cache name and no token check: a login reply is never stored under a cache name and
        // is never sent through checkToken, which keeps the re-login inside checkToken from
        // retrying itself.
        Task.newInstance(activity, getTaskConverter("LoginResponse"), TaskResult.DATA, new TaskRequest(null, "LoginResult", callBack) {
            @Override
            public Response response() {
                RequestStudent request = getRequestBody();
                request.setRequestLogin(new RequestStudent.RequestLogin(username, password));
                return API.getResponse(new RequestEnvelope(request));
            }

            @Override
            public Type target() {
                // The anonymous TypeToken subclass keeps the generic argument, so the payload
                // under responseData is parsed as a User and not as a raw map.
                return new TypeToken<ResponseData<User>>() {
                }.getType();
            }
        }).start();
    }

    public static void loginEmail(Activity activity, final String email, CallBack<User> callBack) {
        // Same flow as login, but only the email is sent, and the reply is unwrapped from
        // LoginEmailResponse.
        Task.newInstance(activity, getTaskConverter("LoginEmailResponse"), TaskResult.DATA, new TaskRequest(null, "LoginEmailResult", callBack) {
            @Override
            public Response response() {
                RequestStudent request = getRequestBody();
                request.setRequestLoginEmail(new RequestStudent.RequestLoginEmail(email));
                return API.getResponse(new RequestEnvelope(request));
            }

            @Override
            public Type target() {
                return new TypeToken<ResponseData<User>>() {
                }.getType();
            }
        }).start();
    }

    public static void getUserInfo(final Activity activity, final String studentId, String token, CallBack<DataHolder> callBack) {
        // The cache name is null here, as in updateMessage, while most other token calls give a
        // fixed cache name.
        Task.newInstance(activity, getTaskConverter("GetStudentInfoResponse"), TaskResult.DATA, new TokenRequest(token, null, "GetStudentInfoResult", callBack) {
            @Override
            public Response response() {
                // Inside these anonymous TokenRequest subclasses, token resolves to the inherited
                // TokenRequest.token field, not the method parameter. That is why a token refreshed by
                // checkToken is the one sent when the task restarts.
                RequestStudent request = getRequestBody();
                request.setRequestUserInfo(new RequestStudent.RequestUserInfo(studentId, token));
                return API.getResponse(new RequestEnvelope(request));
            }

            @Override
            public boolean accessToCallBack(String data) {
                // Passes this request itself, so checkToken can update its token field and call
                // start() on its task again.
                return checkToken(activity, this, data);
            }

            @Override
            public Type target() {
                return new TypeToken<ResponseData<DataHolder>>() {
                }.getType();
            }
        }).start();
    }

    public static void getMessages(final Activity activity, final String studentId, String token, CallBack<DataHolder> callBack) {
        // Replies are kept under the cache name "GetMessages"; the cache is shared for any
        // studentId passed in.
        Task.newInstance(activity, getTaskConverter("GetMessagesResponse"), TaskResult.DATA, new TokenRequest(token, "GetMessages", "GetMessagesResult", callBack) {
            @Override
            public Response response() {
                RequestStudent request = getRequestBody();
                request.setRequestMessage(new RequestStudent.RequestMessage(studentId, token));
                return API.getResponse(new RequestEnvelope(request));
            }

            @Override
            public boolean accessToCallBack(String data) {
                return checkToken(activity, this, data);
            }

            @Override
            public Type target() {
                return new TypeToken<ResponseData<DataHolder>>() {
                }.getType();
            }
        }).start();
    }

    public static void updateMessage(final Activity activity, final String studentId, String token, final int messageId, CallBack<DataHolder> callBack) {
        // The messageId is captured by the anonymous class and sent with the token each time the
        // task runs, including a rerun after re-login.
        Task.newInstance(activity, getTaskConverter("MessageReceivedResponse"), TaskResult.DATA, new TokenRequest(token, null, "MessageReceivedResult", callBack) {
            @Override
            public Response response() {
                RequestStudent request = getRequestBody();
                request.setRequestUpdateMessage(new RequestStudent.RequestUpdateMessage(studentId, token, messageId));
                return API.getResponse(new RequestEnvelope(request));
            }

            @Override
            public boolean accessToCallBack(String data) {
                return checkToken(activity, this, data);
            }

            @Override
            public Type target() {
                return new TypeToken<ResponseData<DataHolder>>() {
                }.getType();
            }
        }).start();
    }

    public static void getStudyPrograms(final Activity activity, final String studentId, String token, CallBack<DataHolder> callBack) {
        // Uses a fixed cache name and the same token-refresh path as the other DataHolder calls.
        Task.newInstance(activity, getTaskConverter("GetStudentStudyProgramsResponse"), TaskResult.DATA, new TokenRequest(token, "GetStudentStudyPrograms", "GetStudentStudyProgramsResult", callBack) {
            @Override
            public Response response() {
                RequestStudent request = getRequestBody();
                request.setRequestStudyPrograms(new RequestStudent.RequestStudyPrograms(studentId, token));
                return API.getResponse(new RequestEnvelope(request));
            }

            @Override
            public boolean accessToCallBack(String data) {
                return checkToken(activity, this, data);
            }

            @Override
            public Type target() {
                return new TypeToken<ResponseData<DataHolder>>() {
                }.getType();
            }
        }).start();
    }

    public static void getCurricula(final Activity activity, final String studentId, String token, final String studyProgramId, CallBack<DataHolder> callBack) {
        // studyProgramId is sent as given, and the cache name is the same for every program id.
        Task.newInstance(activity, getTaskConverter("GetStudentProgramCurriculumsResponse"), TaskResult.DATA, new TokenRequest(token, "GetStudentProgramCurriculums", "GetStudentProgramCurriculumsResult", callBack) {
            @Override
            public Response response() {
                RequestStudent request = getRequestBody();
                request.setRequestCurricula(new RequestStudent.RequestCurricula(studentId, token, studyProgramId));
                return API.getResponse(new RequestEnvelope(request));
            }

            @Override
            public boolean accessToCallBack(String data) {
                return checkToken(activity, this, data);
            }

            @Override
            public Type target() {
                return new TypeToken<ResponseData<DataHolder>>() {
                }.getType();
            }
        }).start();
    }

    public static void getPlanedStudyUnits(final Activity activity, final String studentId, String token, final String studyProgramId, CallBack<DataHolder> callBack) {
        // Same parameters and cache rule as getCurricula, but the reply is unwrapped from
        // GetPlanedStudyUnitsResponse.
        Task.newInstance(activity, getTaskConverter("GetPlanedStudyUnitsResponse"), TaskResult.DATA, new TokenRequest(token, "GetPlanedStudyUnits", "GetPlanedStudyUnitsResult", callBack) {
            @Override
            public Response response() {
                RequestStudent request = getRequestBody();
                request.setRequestStudyUnits(new RequestStudent.RequestStudyUnits(studentId, token, studyProgramId));
                return API.getResponse(new RequestEnvelope(request));
            }

            @Override
            public boolean accessToCallBack(String data) {
                return checkToken(activity, this, data);
            }

            @Override
            public Type target() {
                return new TypeToken<ResponseData<DataHolder>>() {
                }.getType();
            }
        }).start();
    }

    public static void getScheduleStudyUnits(final Activity activity, final String studentId, String token, final String studyUnitId, CallBack<DataHolder> callBack) {
        // studyUnitId is sent as given, and the cache name does not include it.
        Task.newInstance(activity, getTaskConverter("GetScheduleStudyUnitsResponse"), TaskResult.DATA, new TokenRequest(token, "GetScheduleStudyUnits", "GetScheduleStudyUnitsResult", callBack) {
            @Override
            public Response response() {
                RequestStudent request = getRequestBody();
                request.setRequestScheduleStudyUnits(new RequestStudent.RequestScheduleStudyUnits(studentId, token, studyUnitId));
                return API.getResponse(new RequestEnvelope(request));
            }

            @Override
            public boolean accessToCallBack(String data) {
                return checkToken(activity, this, data);
            }

            @Override
            public Type target() {
                return new TypeToken<ResponseData<DataHolder>>() {
                }.getType();
            }
        }).start();
    }

    public static void getSchedule(final Activity activity, final String studentId, String token, CallBack<DataHolder> callBack) {
        // The cache name has the login holder's id appended, so getLoginHolder() must return a
        // non-null holder when this method is called, or the call throws before any task starts.
        Task.newInstance(activity, getTaskConverter("GetStudentScheduleWeekFullsResponse"), TaskResult.DATA, new TokenRequest(token, "GetStudentScheduleWeekFulls" + UserManager.getLoginHolder().id, "GetStudentScheduleWeekFullsResult", callBack) {
            @Override
            public Response response() {
                RequestStudent request = getRequestBody();
                request.setRequestSchedule(new RequestStudent.RequestSchedule(studentId, token));
                return API.getResponse(new RequestEnvelope(request));
            }

            @Override
            public void viewData(String json) {
                DNUtility.logError("");
            }

            @Override
            public boolean accessToCallBack(String data) {
                return checkToken(activity, this, data);
            }

            @Override
            public Type target() {
                return new TypeToken<ResponseData<DataHolder>>() {
                }.getType();
            }
        }).start();
    }

    /**
     * all is passed through unchanged to the exam-schedule request. The cache name carries the
     * login holder's id, the name ExamScheduleManager reads the stored copy back under.
     */
    public static void getExamSchedule(final Activity activity, final String studentId, final String token, final int all, CallBack<DataHolder> callBack) {
        Task.newInstance(activity, getTaskConverter("GetStudentExamScheduleResponse"), TaskResult.DATA, new TokenRequest(token, "GetStudentExamSchedule" + UserManager.getLoginHolder().id, "GetStudentExamScheduleResult", callBack) {
            @Override
            public Response response() {
                RequestStudent request = getRequestBody();
                // The token sent is the TokenRequest field, not the final parameter, because the
                // inherited field shadows it inside this class; a refreshed token therefore
                // reaches the rerun here too.
                request.setRequestExamSchedule(new RequestStudent.RequestExamSchedule(studentId, token, all));
                return API.getResponse(new RequestEnvelope(request));
            }

            @Override
            public boolean accessToCallBack(String data) {
                return checkToken(activity, this, data);
            }

            @Override
            public Type target() {
                return new TypeToken<ResponseData<DataHolder>>() {
                }.getType();
            }
        }).start();
    }

    public static void getScores(final Activity activity, final String studentId, String token, CallBack<DataHolder> callBack) {
        // The cache name is fixed and does not include studentId.
        Task.newInstance(activity, getTaskConverter("GetStudentScoresResponse"), TaskResult.DATA, new TokenRequest(token, "GetStudentScores", "GetStudentScoresResult", callBack) {
            @Override
            public Response response() {
                RequestStudent request = getRequestBody();
                request.setRequestScore(new RequestStudent.RequestScore(studentId, token));
                return API.getResponse(new RequestEnvelope(request));
            }

            @Override
            public boolean accessToCallBack(String data) {
                return checkToken(activity, this, data);
            }

            @Override
            public Type target() {
                return new TypeToken<ResponseData<DataHolder>>() {
                }.getType();
            }
        }).start();
    }

    public static void getScoreDetail(final Activity activity, final String studentId, final String token, final String registerStudyUnitId, CallBack<DataHolder> callBack) {
        // registerStudyUnitId is sent as given, and the cache name is the same for every study
        // unit.
        Task.newInstance(activity, getTaskConverter("GetStudentScoreDetailsResponse"), TaskResult.DATA, new TokenRequest(token, "GetStudentScoreDetails", "GetStudentScoreDetailsResult", callBack) {
            @Override
            public Response response() {
                RequestStudent request = getRequestBody();
                request.setRequestScoreDetail(new RequestStudent.RequestScoreDetail(studentId, token, registerStudyUnitId));
                return API.getResponse(new RequestEnvelope(request));
            }

            @Override
            public boolean accessToCallBack(String data) {
                return checkToken(activity, this, data);
            }

            @Override
            public Type target() {
                return new TypeToken<ResponseData<DataHolder>>() {
                }.getType();
            }
        }).start();
    }

    public static void getTuition(final Activity activity, final String studentId, String token, CallBack<DataHolder> callBack) {
        // Last of the token calls; the reply is unwrapped from GetStudentTransactionsResponse and
        // parsed as a DataHolder.
        Task.newInstance(activity, getTaskConverter("GetStudentTransactionsResponse"), TaskResult.DATA, new TokenRequest(token, "GetStudentTransactions", "GetStudentTransactionsResult", callBack) {
            @Override
            public Response response() {
                RequestStudent request = getRequestBody();
                request.setRequestTuition(new RequestStudent.RequestTuition(studentId, token));
                return API.getResponse(new RequestEnvelope(request));
            }

            @Override
            public boolean accessToCallBack(String data) {
                return checkToken(activity, this, data);
            }

            @Override
            public Type target() {
                return new TypeToken<ResponseData<DataHolder>>() {
                }.getType();
            }
        }).start();
    }

    /**
     * Adds a mutable token to TaskRequest so that checkToken can swap in a refreshed token and
     * rerun the same request object.
     */
    private static class TokenRequest extends TaskRequest {
        /**
         * Read by each subclass's response() at send time rather than copied when the request is
         * built, which is what lets updateToken affect a restarted task.
         */
        public String token;

        public TokenRequest(String token, String cacheName, String convertKey, CallBack callBack) {
            super(cacheName, convertKey, callBack);
            this.token = token;
        }

        /**
         * Placeholder bodies; each anonymous subclass in this class overrides both response() and
         * target().
         */
        @Override
        public Response response() {
            return null;
        }

        @Override
        public Type target() {
            return null;
        }

        /**
         * Changes only this request; the saved user is updated separately in checkToken.
         */
        public void updateToken(String newToken) {
            this.token = newToken;
        }
    }
}
