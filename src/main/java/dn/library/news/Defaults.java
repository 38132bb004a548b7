/*
 * Marker strings that NativeHelper writes into article HTML and later splits on to build native
 * controls. SPLIT_1 separates top-level blocks and SPLIT_2 separates pieces inside table cells.
 * SPLIT_3 brackets links and bold or italic spans, with SPLIT_4 between a link target and its
 * text. The TAG_ prefixes mark what a piece holds.
 */
package dn.library.news;

import android.content.ContentResolver;

public final class Defaults {
	
	public static final String SPLIT_1 = "-dn.news.tag.split-";
	public static final String SPLIT_2 = "-dn.news.tag.split2-";
	public static final String SPLIT_3 = "-dn.news.tag.split3-";
	public static final String SPLIT_4 = "-dn.news.tag.split4-";
	public static final String ALIGN_RIGHT = "-dn.news.align.right-";
	
	public static final String TAG_IMAGE = "-dn.news.image-";
	public static final String TAG_A = "-dn.news.href-";
	public static final String TAG_B = "-dn.news.bold-";
	public static final String TAG_I = "-dn.news.italic-";
	public static final String TAG_FRAME = "-dn.news.frame-";
	public static final String TAG_TABLE = "-dn.news.table-";
	public static final String TAG_ROW = "-dn.news.table.row-";
	public static final String TAG_COLUMN = "-dn.news.table.column-";
	/**
	 * These bracket a span count, e.g. a rowspan of 3 is written as -rs-3-rs- by
	 * NativeHelper.rowSpan.
	 */
	public static final String TAG_ROW_SPAN = "-rs-";
	public static final String TAG_COL_SPAN = "-cs-";
	public static final String TAG_VIDEO_CENTER = "-dn.news.video.center-";
	public static final String TAG_VIDEO_LEFT = "-dn.news.video.left-";
	public static final String TAG_XCOLOR = "-dn.news.color-";
	public static final String TAG_ZOOM = "-dn.news.image.zoom-";
	public static final String RESOURCE_PATH = ContentResolver.SCHEME_FILE
			+ "://" + "/android_res/drawable/";
}
