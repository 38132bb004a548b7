/*
 * Runs requests on an Android AsyncTask and hands the results to CallBack overloads. newInstance
 * builds a TaskHolder whose Runnable calls runAsync. The Task then calls the listener's onRunning
 * on a worker thread, and onFinished on the UI thread after that. For a TaskRequest, the body is
 * read to text, optionally extracted from XML, wrapped under a data key and parsed with Gson into
 * the request's target type. When offline it falls back to the cached text. After the callbacks,
 * TaskManager.next lets a queued holder start.
 */
package dn.library.utility.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.Gson;

import dn.library.utility.DNUtility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.ConnectException;
import java.util.concurrent.TimeoutException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

import retrofit.client.Response;
import retrofit.mime.TypedInput;

public final class Task extends AsyncTask<String, Void, Boolean> {
	/**
	 * One shared Gson for all parsing here; it is also passed to the converter's replaceOtherType.
	 */
	private static final Gson GSON = new Gson();

	private Activity mActivity;
	private ITaskListener mListener;
	private MaterialDialog mDialog;

	/**
	 * True only when the text begins with "{" and parses as an object holding the key. Array text,
	 * or text with leading whitespace, gives false, and malformed object text throws.
	 */
	@SuppressWarnings("unchecked")
	private static boolean jsonHasKey(String json, String key) throws Exception {
		if (json.startsWith("{")) {
			JSONObject object = new JSONObject(json);
			if (object.has(key)) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Wraps the text under key unless it is already present, e.g. "[1,2]" with "data" becomes
	 * {"data":[1,2]} while {"data":5} is returned unchanged. Text not starting with "{" is parsed
	 * as a JSONArray, so a bare scalar throws.
	 */
	@SuppressWarnings("unchecked")
	private static String getWithKey(String json, String key) throws Exception {
		if (!jsonHasKey(json, key)) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(key, json.startsWith("{") ? new JSONObject(json) : new JSONArray(json));
			json = jsonObject.toString();
		}

		return json;
	}

	/**
	 * Lines are re-joined with the platform separator, so the text always ends with one. Any
	 * exception falls through to the converter's default, or null without a converter.
	 */
	private static String stringFromTypedInput(ITaskConverter taskConverter, TaskRequest taskRequest, TypedInput typedInput) {
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(typedInput.in()));
			StringBuffer out = new StringBuffer();
			String newLine = System.getProperty("line.separator");
			String line;
			while ((line = rd.readLine()) != null) {
				out.append(line);
				out.append(newLine);
			}

			// With a convertKey, the converted text is read as XML and only the first element with
			// that tag is used.
			if (taskRequest.convertKey() != null) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Reject DOCTYPE declarations so external entities are never resolved
				try {
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				org.xml.sax.InputSource is = new org.xml.sax.InputSource(new StringReader(taskConverter != null ? taskConverter.getConverted(out.toString()) : out.toString()));
				org.w3c.dom.Document doc = builder.parse(is);
				// item(0) is null when no element has the tag, so the next line throws and the
				// catch returns the default.
				Element element = (Element) doc.getElementsByTagName(taskRequest.convertKey()).item(0);

				org.w3c.dom.Node fc = element.getFirstChild();
				// Covers text and CDATA children; an empty element or one starting with a child
				// element yields the default.
				if (fc instanceof org.w3c.dom.CharacterData) {
					org.w3c.dom.CharacterData cd = (org.w3c.dom.CharacterData) fc;
					return cd.getData();
				}
				return taskConverter != null ? taskConverter.getDefault() : null;
			}

			return taskConverter != null ? taskConverter.getConverted(out.toString()) : out.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return taskConverter != null ? taskConverter.getDefault() : null;
	}

	/**
	 * Overloads fill in null for the waiting message and the manager. A null message shows no
	 * dialog, and a null manager makes start run the task at once.
	 */
	public static TaskHolder newInstance(Activity activity, ITaskConverter taskConverter, final TaskResult taskResult, final TaskRequest taskRequest) {
		return newInstance(activity, taskConverter, taskResult, taskRequest, null);
	}

	/**
	 * Task holder with task stacking
	 * If you don't want to use task stacking, you can leave taskManager as null
	 *
	 * @param activity
	 * @param taskConverter
	 * @param taskResult
	 * @param taskRequest
	 * @param taskManager
	 * @return
	 */
	public static TaskHolder newInstance(Activity activity, ITaskConverter taskConverter, final TaskResult taskResult, final TaskRequest taskRequest, TaskManager taskManager) {
		return newInstance(activity, taskConverter, taskResult, null, taskRequest, taskManager);
	}

	public static TaskHolder newInstance(Activity activity, ITaskConverter taskConverter, final TaskResult taskResult, final String waitingMessage, final TaskRequest taskRequest) {
		return newInstance(activity, taskConverter, taskResult, waitingMessage, taskRequest, null);
	}

	/**
	 * Nothing runs until TaskHolder.start; the Runnable then launches a NORMAL Task.
	 */
	public static TaskHolder newInstance(final Activity activity, final ITaskConverter taskConverter, final TaskResult taskResult, final String waitingMessage, final TaskRequest taskRequest, final TaskManager taskManager) {
		TaskHolder taskHolder = new TaskHolder(taskManager);
		taskHolder.setTask(new Runnable() {
			@Override
			public void run() {
				Task.runAsync(TaskType.NORMAL, activity, new ITaskListener() {
					// Written by onRunning on the worker thread and read by onFinished on the UI
					// thread.
					Object data;
					String message;
					TaskDetail detail;

					private void apply(String responseData) throws Throwable {
						// Without a converter key, "data" is used, e.g. "[...]" becomes
						// {"data":[...]}.
						String jsonString = Task.getWithKey(responseData, taskConverter != null && taskConverter.getDataKey() != null ? taskConverter.getDataKey() : "data");
						// View and parse data as text
						taskRequest.viewData(jsonString);

						TaskData taskData = null;
						Throwable exception = null;

						// Try to parse into the request's target type
						try {
							taskData = GSON.fromJson(jsonString, taskRequest.target());
						} catch (Throwable t) {
							exception = t;
						}

						// Computed even when parsing failed, before that failure is rethrown; its
						// own exceptions propagate to onRunning.
						TaskData otherType = taskConverter != null ? taskConverter.replaceOtherType(jsonString, GSON) : null;

						// Rethrown into onRunning's catch, which leaves data and message as they
						// stood.
						if (exception != null) {
							throw exception;
						}

						// If the parsed data has no message, use the other type instead
						if ((taskData == null || taskData.getMessage() == null) && taskConverter != null && otherType != null) {
							taskData = otherType;
						}

						if (taskData != null) {
							message = taskData.getMessage();
							switch (taskResult) {
								case DATA:
									// Without a converter every parsed reply counts as successful.
									if (taskConverter == null || taskConverter.isSuccessful(taskData)) {
										// On an unsuccessful DATA reply, data stays null and
										// nothing is cached, but message is still set.
										data = taskData.getData();
										// The wrapped text is cached, so an offline apply finds
										// the key present and passes it through unchanged.
										taskRequest.saveCache(jsonString);
									}
									break;
								case BOOLEAN:
									if (taskConverter == null || taskConverter.isSuccessful(taskData)) {
										// Stays false, as preset in onRunning, unless the
										// converter, if any, reports success.
										data = true;
									}
									message = taskData.getMessage();
									break;
							}
						} else {
							// Fixed error message used when neither parse produced a result.
							message = "Lỗi trong quá trình xử lý dữ liệu!";
						}
					}

					@Override
					public void onRunning() {
						try {
							// Created first so onFinished always has a detail to time.
							detail = new TaskDetail();
							detail.networkType = DNUtility.getNetworkType(activity);

							switch (taskResult) {
								case BOOLEAN:
									// The BOOLEAN preset is false so any failure path reports
									// false; DATA leaves data null.
									data = false;
									break;
							}

							if (DNUtility.isNetworkAvailable(activity)) {
								// Paired with the call after the response. If the request throws,
								// the second call is skipped and apiExecutionTime keeps the start
								// timestamp.
								detail.updateApiExecutionTime();
								Response response = taskRequest.response();
								detail.requestUrl = response.getUrl();
								// Only status 200 is parsed; any other status sets a fixed failure
								// message and leaves data as preset.
								if (response.getStatus() == 200) {
									apply(stringFromTypedInput(taskConverter, taskRequest, response.getBody()));
								} else {
									message = "Tải dữ liệu thất bại!";
								}
								detail.updateApiExecutionTime();
							} else {
								String cacheString = taskRequest.getCache();
								if (cacheString != null) {
									// Cached text goes through the same parsing as a fresh body,
									// but skips stringFromTypedInput.
									apply(cacheString);
								} else {
									message = "Vui lòng kiểm tra kết nối mạng!";
								}
							}
						} catch (Throwable e) {
							e.printStackTrace();

							// Only connection and timeout errors show a toast; other errors are
							// only logged.
							if (e instanceof ConnectException || e instanceof TimeoutException) {
								DNUtility.showToast(activity, "Kết nối mạng không ổn định, vui lòng thử lại!");
							}
						}
					}

					@Override
					public void onFinished() {
						// accessToCallBack may use the message to suppress all callbacks; the
						// TaskRequest default allows them.
						if (taskRequest != null && taskRequest.accessToCallBack(message)) {
							CallBack<Object> callBack = (CallBack<Object>) taskRequest.callBack();
							if (callBack != null) {
								try {
									// A single call here, so screenExecutionTime holds the time at
									// which callbacks start.
									detail.updateScreenExecutionTime();
									// Called in this order; if one throws, the rest are skipped,
									// but taskManager.next still runs.
									callBack.onResponse(data);
									callBack.onResponse(data, detail);
									callBack.onResponse(data, message);
									callBack.onResponse(data, message, detail);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// Removes the finished holder from the manager and runs the next queued
						// one, if any.
						if (taskManager != null) {
							taskManager.next();
						}
					}
				}, waitingMessage);
			}
		});

		// The request keeps a reference to its task holder
		taskRequest.setTaskHolder(taskHolder);
		return taskHolder;
	}

	public static TaskHolder newInstance(Activity activity, final Request request) {
		return newInstance(activity, request, null);
	}

	/**
	 * No network check and no parsing: getData runs on the worker thread and its result goes to
	 * three overloads.
	 */
	public static TaskHolder newInstance(final Activity activity, final Request request, final TaskManager taskManager) {
		TaskHolder taskHolder = new TaskHolder(taskManager);
		taskHolder.setTask(new Runnable() {
			@Override
			public void run() {
				Task.runAsync(TaskType.NORMAL, activity, new ITaskListener() {
					Object data;
					TaskDetail detail;

					@Override
					public void onRunning() {
						detail = new TaskDetail();
						detail.networkType = DNUtility.getNetworkType(activity);

						try {
							detail.updateApiExecutionTime();
							// If getData throws, data stays null and the second timer call is
							// skipped.
							data = request.getData();
							detail.updateApiExecutionTime();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinished() {
						CallBack<Object> callBack = (CallBack<Object>) request.callBack();
						if (callBack != null) {
							try {
								detail.updateScreenExecutionTime();
								// Only the no-argument, data and detail overloads are called,
								// never the message ones.
								callBack.onResponse();
								callBack.onResponse(data);
								callBack.onResponse(data, detail);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (taskManager != null) {
							taskManager.next();
						}
					}
				});
			}
		});

		return taskHolder;
	}

	/**
	 * Synchronized on the Task class, like the four-argument overload.
	 */
	public synchronized static void runAsync(TaskType type, Activity act, ITaskListener listener) {
		runAsync(type, act, listener, null);
	}

	public synchronized static void runAsync(TaskType type, Activity act, ITaskListener listener, String message) {
		// ONLINE_ONLY shows a toast instead of running when offline; NORMAL always executes.
		// AsyncTask.execute has to be invoked on the UI thread.
		if (type == TaskType.ONLINE_ONLY) {
			if (DNUtility.isNetworkAvailable(act)) {
				new Task(act, listener, message).execute();
			} else {
				DNUtility.showToast(act, "Vui lòng kiểm tra kết nối mạng!");
			}
		} else {
			new Task(act, listener, message).execute();
		}
	}

	public Task(Activity act, ITaskListener listener) {
		this(act, listener, null);
	}

	public Task(Activity act, ITaskListener listener, String message) {
		mActivity = act;
		mListener = listener;

		// The dialog is only built for a non-null message; it is indeterminate and cannot be
		// cancelled.
		if (message != null) {
			mDialog = new MaterialDialog.Builder(act)
					.content(message)
					.theme(Theme.LIGHT)
					.progress(true, 0)
					.cancelable(false).build();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Shown on the UI thread before the background work starts.
		if (mDialog != null)
			mDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// The listener does its work on the background thread; the result is always true.
		mListener.onRunning();

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The listener finishes first, then the dialog is dismissed.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mListener.onFinished();

				if (mDialog != null)
					mDialog.dismiss();
			}
		});

		super.onPostExecute(result);
	}
}
