/*
 * Holds process-wide image-loading state. initialize builds a Picasso instance on an LruCache it
 * keeps, registers the singleton as ImageDownloader's memory manager so clearCache can empty that
 * cache, and sets up TextSizeManager and an ImageDownloader. Until initialize runs, every getter
 * returns null.
 */
package dn.library.news;

import android.app.Activity;
import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import dn.library.utility.DNUtility;
import dn.library.utility.cache.ImageDownloader;
import dn.library.utility.model.IMemoryManager;

public final class DNNews implements IMemoryManager{

	private static LruCache mCache = null;
	private static DNNews mInstance = null;
	private static Picasso mPicasso = null;
	private static ImageDownloader mImageDownloader = null;
	private static boolean mIsRequestYoutubeVideo;
	
	public static ImageDownloader getImageDownloader(){
		return mImageDownloader;
	}

	public static DNNews getInstance() {
		return mInstance;
	}

	public static Picasso getPicasso() {
		return mPicasso;
	}
	
	public static void setRequestYoutubeVideo(boolean accepted){
		mIsRequestYoutubeVideo = accepted;
	}
	
	public static boolean isAcceptedRequestYoutubeVideo(){
		return mIsRequestYoutubeVideo;
	}

	@Override
	public void clearCache() {
		mCache.clear();
		DNUtility.logError(">>> DN LIBRARY CLEAR CACHE");
	}

	public static void initialize(Context cx) {
		mInstance = new DNNews();
		Picasso.Builder builder = new Picasso.Builder(cx);
		mCache = new LruCache(cx);
		builder.memoryCache(mCache);
		mPicasso = builder.build();
		ImageDownloader.setMemoryManager(mInstance);
		TextSizeManager.initialize(cx);
		// The cast means initialize must be given an Activity. Any other Context throws
		// ClassCastException here, after the earlier fields are already set.
		mImageDownloader = new ImageDownloader((Activity) cx, 4, 8, true);
	}
}
