/*
 * Keeps a list of category holders and gets a Runnable for each category through an IRequest
 * supplied by setRequest. clear empties the list that was passed to the constructor, along with
 * the manager's own queues.
 */
package dn.library.news;

import android.os.Handler;

import dn.library.news.model.IArticle;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryManager {
	private ArrayList<Holder> mData;
	private ArrayList<Holder> mThreads;
	private HashMap<Integer, Integer> mRunning;
	private IRequest mRequest;
	private Handler mHandler;
	private long mTimeOut;

	public CategoryManager(ArrayList<Holder> data, long timeOut) {
		mTimeOut = timeOut;
		mData = data;
		// new Handler() binds to the calling thread's Looper, so the constructor must run on a
		// thread that has one, such as the main thread.
		mHandler = new Handler();
		mThreads = new ArrayList<CategoryManager.Holder>();
		mRunning = new HashMap<Integer, Integer>();
	}

	public void setRequest(IRequest request) {
		mRequest = request;
	}

	public void clear() {
		mData.clear();
		mThreads.clear();
		mRunning.clear();
	}

	public class Holder {
		public ArrayList<IArticle> data;
		public int categoryId;
		public int newItemCount;

		public Holder(int categoryId, Runnable action) {
			this.categoryId = categoryId;
		}

		/**
		 * Holder is an inner class, so this reads the outer manager's mRequest and asks it for a
		 * new Runnable on each call. setRequest must come first, or this throws
		 * NullPointerException.
		 */
		public Runnable getAction() {
			return mRequest.request(categoryId);
		}
	}

	public interface IRequest {
		public Runnable request(int categoryId);
	}
}
