/*
 * Receives TaskDetail metrics whenever TaskDetail.tracking is called.
 */
package dn.library.utility.task;

public interface ITrackingRequest {

	void tracking(TaskDetail taskDetail);
}
