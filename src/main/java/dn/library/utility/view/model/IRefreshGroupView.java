/*
 * Contract for a pull-to-refresh list view with adapter type A, which can use its refresh spinner
 * as a progress indicator.
 */
package dn.library.utility.view.model;

import android.support.v4.widget.SwipeRefreshLayout;

public interface IRefreshGroupView<A> {
    void prepare();
    void setRefreshEnabled(boolean value);
    void useRefreshAsProgress(boolean value);
    void setProgressListener(IProgressListener listener);
    void notifyDataSetChanged();
    void hideRefresh();
    void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener);
    void setAdapter(A adapter);
}
