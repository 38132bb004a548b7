/*
 * Stores the user's text size in private SharedPreferences and derives sizes for text roles from
 * it. initialize must run first; until then updateSize does nothing and getCurrentSize returns 0.
 * The bounds start at 17 to 37 and can only be narrowed.
 */
package dn.library.news;

import android.content.Context;
import android.content.SharedPreferences;

public final class TextSizeManager {
	private static SharedPreferences STORE = null;
	private static int MIN_SIZE = 17;
	private static int MAX_SIZE = 37;

	private static final String KEY_SIZE = "key_text_size";
	private static final String STORE_NAME = "_dn_app_text_size_";

	public static void initialize(Context context) {
		STORE = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Both values must lie inside the current bounds. For example, (18, 30) is accepted, while
	 * (10, 30) or (20, 40) is ignored. The order of min and max is not checked.
	 */
	public static void setMaxAndMinSize(int minSize, int maxSize) {
		if (minSize < MIN_SIZE || minSize >= MAX_SIZE || maxSize <= MIN_SIZE
				|| maxSize > MAX_SIZE)
			return;

		MIN_SIZE = minSize;
		MAX_SIZE = maxSize;
	}

	public static int getMax() {
		return MAX_SIZE;
	}

	public static int getMin() {
		return MIN_SIZE;
	}

	/**
	 * Values outside the current bounds are ignored. commit writes synchronously.
	 */
	public static void updateSize(float value) {
		if (STORE == null || value < MIN_SIZE || value > MAX_SIZE)
			return;
		STORE.edit().putFloat(KEY_SIZE, value).commit();
	}

	public static float getCurrentSize() {
		// Returns the stored size, or MIN_SIZE if nothing has been stored yet.
		return STORE == null || MIN_SIZE < 3 || MAX_SIZE >= 50
				? 0 : STORE.getFloat(KEY_SIZE, MIN_SIZE);
	}

	public static enum SizeType {
		NORMAL, SPECIAL, INSIDE_TABLE, TITLE, LEAD, TIME
	}

	/**
	 * Adds a fixed offset to the current size. With a stored 20, TITLE gives 33, TIME gives 18 and
	 * NORMAL gives 20. Before initialize the base is 0, so TIME gives -2.
	 */
	public static float getSizeWithType(SizeType type) {
		float value = getCurrentSize();
		switch (type) {
		case SPECIAL:
			value += 2;
			break;
		case INSIDE_TABLE:
			value -= 1;
			break;
		case TITLE:
			value += 13;
			break;
		case LEAD:
			value += 1;
			break;
		case TIME:
			value -= 2;
			break;
		default:
			break;
		}
		return value;
	}
}
