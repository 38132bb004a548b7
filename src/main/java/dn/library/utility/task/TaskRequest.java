package dn.library.utility.task;

import dn.library.utility.cache.CacheManager;

import java.lang.reflect.Type;

import retrofit.client.Response;

/**
 * Subclasses supply the Retrofit response and the target type, and Task calls response() on a
 * background thread.
 */
public abstract class TaskRequest<RESPONSE> {

	private CallBack<RESPONSE> callBack;
	private String cacheName;
	private TaskHolder taskHolder;
	private String convertKey;

	public TaskRequest(CallBack<RESPONSE> callBack) {
		this.callBack = callBack;
	}

	public TaskRequest(String cacheName, CallBack<RESPONSE> callBack) {
		this.cacheName = cacheName;
		this.callBack = callBack;
	}

	/**
	 * Use convertKey to get the text of the first element with that tag name in hierarchy data (XML type)
	 * For example:
	 *
	 *        <resources>
	 *            <item type="string" name="data">sample text</item>
	 *        </resources>
	 *
	 * Set convertKey parameter as "item" to get the text of the first item element
	 *
	 * @param cacheName
	 * @param convertKey
	 * @param callBack
	 */
	public TaskRequest(String cacheName, String convertKey, CallBack<RESPONSE> callBack) {
		this.cacheName = cacheName;
		this.convertKey = convertKey;
		this.callBack = callBack;
	}
	
	/**
	 * Called with the response text before it is parsed.
	 */
	public void viewData(String data) {}

	/**
	 * Null skips the XML step, so the body is used as text.
	 */
	public String convertKey() {
		return convertKey;
	}

	public String cacheName() {
		return cacheName;
	}

	public CallBack<RESPONSE> callBack() {
		return callBack;
	}

	/**
	 * Return false to suppress the callback. The message may be null.
	 */
	public boolean accessToCallBack(String message) {
		return true;
	}

	public TaskHolder getTaskHolder() {
		return taskHolder;
	}

	/**
	 * Used by Task. Other classes shouldn't call this method
	 *
	 * @param taskHolder
	 */
	public final void setTaskHolder(TaskHolder taskHolder) {
		this.taskHolder = taskHolder;
	}

	/**
	 * Whether the cache is kept with CacheManager's data text methods instead of its text methods
	 *
	 * @return
	 */
	public boolean cacheAsData() {
		return false;
	}

	/**
	 * Must make the same cacheAsData() choice as saveCache, since each choice reads a different
	 * CacheManager store.
	 */
	public final String getCache() {
		return cacheAsData() ? CacheManager.getDataText(cacheName()) : CacheManager.getText(cacheName());
	}

	/**
	 * Task passes the response already wrapped under its data key.
	 */
	public final void saveCache(String cache) {
		if (cacheAsData()) {
			CacheManager.saveDataText(cacheName(), cache);
		} else {
			CacheManager.saveText(cacheName(), cache);
		}
	}

	/**
	 * Get the type the response is parsed into
	 *
	 * @return
	 */
	public abstract Type target();

	public abstract Response response();
}
