/*
 * Caches article details by id and runs submitted actions one at a time, in submission order.
 * submit starts an action only when the queue was empty. The caller must call next when that
 * action finishes; next drops the head and starts the following holder.
 */
package dn.library.news;

import dn.library.news.model.IArticleDetail;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticleManager {
	private HashMap<Integer, IArticleDetail> mData;
	private ArrayList<SubmitHolder> mThreads;
	private HashMap<Integer, Integer> mRunning;

	public ArticleManager() {
		mData = new HashMap<Integer, IArticleDetail>();
		mThreads = new ArrayList<ArticleManager.SubmitHolder>();
		mRunning = new HashMap<Integer, Integer>();
	}

	public void clear() {
		mData.clear();
		mThreads.clear();
		mRunning.clear();
	}

	public boolean contains(int id) {
		return mData.containsKey(id);
	}

	public IArticleDetail get(int id) {
		return !contains(id) ? null : mData.get(id);
	}

	public void put(int id, IArticleDetail data) {
		mData.put(id, data);
	}

	public void remove(int id) {
		mData.remove(id);
	}

	public void submit(SubmitHolder holder) {
		if (!mRunning.containsKey(holder.articleId)) {
			mThreads.add(holder);
			// Only a holder added to an empty queue runs at once; later ones wait for next() to
			// pop the head. mRunning holds only the running id, so a duplicate of a waiting id is
			// still queued.
			if (mThreads.size() == 1) {
				mRunning.put(holder.articleId, holder.articleId);
				holder.action.run();
			}
		}
	}

	public void next() {
		if (mThreads.size() > 0) {
			SubmitHolder holder = mThreads.get(0);
			mThreads.remove(0);
			mRunning.remove(holder.articleId);
			if (mThreads.size() > 0) {
				holder = mThreads.get(0);
				mRunning.put(holder.articleId, holder.articleId);
				holder.action.run();
			}
		}
	}

	public static class SubmitHolder {
		public int articleId;
		public Runnable action;

		public SubmitHolder(int id, Runnable action) {
			this.articleId = id;
			this.action = action;
		}

		public SubmitHolder() {
		}
	}
}
