/*
 * Parsed reply shape: Task reads getMessage and, on success, getData.
 */
package dn.library.utility.task;

public abstract class TaskData<E> {

	public abstract String getMessage();

	public abstract E getData();
}
