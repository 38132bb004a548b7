/*
 * Wraps one task Runnable and an optional TaskManager. start queues the task in the manager, or
 * runs it directly when there is none. isLastTask is true with no manager, or when the manager
 * holds exactly one holder.
 */
package dn.library.utility.task;

public class TaskHolder {

	private Runnable task;
	private TaskManager manager;

	public TaskHolder(TaskManager taskManager) {
		this.manager = taskManager;
	}

	public TaskHolder(TaskManager taskManager, Runnable taskRunnable) {
		manager = taskManager;
		task = taskRunnable;
	}

	public void setTask(Runnable taskRunnable) {
		this.task = taskRunnable;
	}

	public Runnable getTask() {
		return task;
	}

	public TaskHolder start() {
		if (manager != null) {
			manager.runTask(this);
		} else if (task != null) {
			task.run();
		}
		return this;
	}

	public boolean isLastTask() {
		return manager == null || manager.getSize() == 1;
	}
}
