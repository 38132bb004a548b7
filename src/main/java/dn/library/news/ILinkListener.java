/*
 * Callback for a click on a link, given the clicked view and the link path.
 */
package dn.library.news;

import android.view.View;

public interface ILinkListener {
	public void onLinkClicked(View view, String path);
}
