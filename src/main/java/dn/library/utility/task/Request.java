/*
 * Local data source: Task calls getData off the UI thread, then callBack.
 */
package dn.library.utility.task;

public abstract class Request<E> {

	public E getData() {
		return null;
	}

	public String getCacheName() {
		return null;
	}

	public abstract CallBack<E> callBack();
}
