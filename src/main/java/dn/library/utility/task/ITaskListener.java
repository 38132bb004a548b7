/*
 * Two-step listener: Task calls onRunning on a worker thread, then onFinished.
 */
package dn.library.utility.task;

public interface ITaskListener {

	void onRunning();

	void onFinished();
}
