/*
 * Callback with empty overloads for every shape of result Task can deliver; subclasses override
 * only the ones they need, since Task calls several per result.
 */
package dn.library.utility.task;

public class CallBack<E> {

	public void onResponse() throws Exception {

	}

	public void onResponse(E response) throws Exception {

	}

	public void onResponse(E response, String message) throws Exception {

	}

	public void onResponse(E response, TaskDetail detail) throws Exception {

	}

	public void onResponse(E response, String message, TaskDetail taskDetail) throws Exception {

	}

}
