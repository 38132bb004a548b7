/*
 * Per-request metrics that Task fills and passes to callbacks. tracking forwards this object to
 * the single static ITrackingRequest, if one is set.
 */
package dn.library.utility.task;

public class TaskDetail {
	public String requestUrl;
	public String networkType;
	public long apiExecutionTime = 0;
	public long screenExecutionTime = 0;

	private static ITrackingRequest TRACKING_REQUEST;

	public static void setTrackingRequest(ITrackingRequest trackingRequest) {
		TRACKING_REQUEST = trackingRequest;
	}

	public void tracking() {
		if (TRACKING_REQUEST != null) {
			TRACKING_REQUEST.tracking(this);
		}
	}

	/**
	 * Meant for pairs of calls: the first stores the current time and the second replaces it with
	 * the elapsed milliseconds, e.g. 1000 then 1250 gives 250.
	 */
	public void updateApiExecutionTime() {
		if (apiExecutionTime == 0) {
			apiExecutionTime = System.currentTimeMillis();
		} else {
			apiExecutionTime = Math.abs(System.currentTimeMillis() - apiExecutionTime);
		}
	}

	public void updateScreenExecutionTime() {
		if (screenExecutionTime == 0) {
			screenExecutionTime = System.currentTimeMillis();
		} else {
			screenExecutionTime = Math.abs(System.currentTimeMillis() - screenExecutionTime);
		}
	}
}
