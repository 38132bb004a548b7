package dn.library.utility.view;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import dn.library.utility.R;
import dn.library.utility.adapter.SectionAdapter;
import dn.library.utility.view.model.IGroupItem;
import dn.library.utility.view.model.IProgressListener;
import dn.library.utility.view.model.IWebActionListener;
import dn.library.utility.view.model.RecyclerAdapter;
import dn.library.utility.view.model.RecyclerType;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pull-to-refresh views, each built from XML attributes as a layout would build it. */
@RunWith(RobolectricTestRunner.class)
public class RefreshViewsTest {
    private AppCompatActivity activity;
    private final List<String> events = new ArrayList<>();
    private final IProgressListener progress = new IProgressListener() {
        public void show() {
            events.add("show");
        }

        public void hide() {
            events.add("hide");
        }
    };
    private final SwipeRefreshLayout.OnRefreshListener refresh = () -> events.add("refresh");

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private AttributeSet attrs(String placeHolder, String columns) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet().addAttribute(R.attr.place_holder, placeHolder);
        return (columns == null ? builder : builder.addAttribute(R.attr.number_of_columns, columns)).build();
    }

    /** Puts the view on screen and lets it lay out. */
    private <V extends View> V show(V view) {
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static void assertPlaceHolder(View view, String text, boolean visible) {
        TextView placeHolder = view.findViewById(R.id.dn_cv_place_holder_view);
        assertEquals(text, placeHolder.getText().toString());
        assertEquals(visible, placeHolder.getVisibility() == View.VISIBLE);
    }

    /** A finger drags down the list from its top and lets go, as a user pulls to refresh. */
    private static void pull(View view) throws Exception {
        SwipeRefreshLayout layout = view.findViewById(R.id.dn_cv_refresh_view);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 25; y <= 600; y += 25) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 600, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric steps the spinner's animation but draws no frame, and the frame that ends it
        // is where SwipeRefreshLayout calls its listener: play that frame's onAnimationEnd on the spinner.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageView) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }

    private static boolean spinning(View view) {
        return ((SwipeRefreshLayout) view.findViewById(R.id.dn_cv_refresh_view)).isRefreshing();
    }

    private ArrayAdapter<String> items(String... items) {
        return new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
    }

    @Test
    public void listViewShowsThePlaceHolderWhenEmptyAndRefreshesWithItsSpinner() throws Exception {
        RefreshListView view = show(new RefreshListView(activity, attrs("Không có dữ liệu", null)));
        view.setOnRefreshListener(refresh);
        view.setAdapter(items());
        assertPlaceHolder(view, "Không có dữ liệu", true);
        view.prepare();
        assertPlaceHolder(view, "Không có dữ liệu", false);
        assertTrue(spinning(view));
        view.hideRefresh();
        assertFalse(spinning(view));

        pull(view);
        assertEquals("[refresh]", events.toString());
        assertTrue(spinning(view));
        view.setAdapter(items("a", "b"));
        assertPlaceHolder(view, "Không có dữ liệu", false);
        assertEquals(2, ((ListView) view.findViewById(R.id.dn_cv_list_view)).getCount());
    }

    @Test
    public void gridViewTakesItsColumnsFromXmlAndReportsToTheProgressListener() throws Exception {
        RefreshGridView view = show(new RefreshGridView(activity, attrs("Trống", "3")));
        view.setProgressListener(progress);
        view.setOnRefreshListener(refresh);
        view.prepare();
        view.setAdapter(items("a", "b", "c", "d"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((GridView) view.findViewById(R.id.dn_cv_grid_view)).getNumColumns());
        assertPlaceHolder(view, "Trống", false);
        view.hideRefresh();
        // A pull hides the listener's indicator and stops the spinner before the caller refreshes.
        pull(view);
        assertEquals("[show, hide, hide, refresh]", events.toString());
        assertFalse(spinning(view));
    }

    /** Two sections, "A" with two items and "B" with one; records the headers it is asked for. */
    class Sections extends BaseAdapter implements StickyGridHeadersBaseAdapter {
        final String[][] items = { { "a1", "a2" }, { "b1" } };

        public int getCountForHeader(int header) {
            return items[header].length;
        }

        public int getNumHeaders() {
            return items.length;
        }

        public View getHeaderView(int header, View convertView, ViewGroup parent) {
            events.add("header " + header);
            TextView text = new TextView(activity);
            text.setText(header == 0 ? "A" : "B");
            return text;
        }

        public int getCount() {
            return 3;
        }

        public Object getItem(int position) {
            return position < 2 ? items[0][position] : items[1][0];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = new TextView(activity);
            text.setText((String) getItem(position));
            return text;
        }
    }

    @Test
    public void gridView2PutsAHeaderOverEachSection() {
        RefreshGridView2 view = show(new RefreshGridView2(activity, attrs("Trống", "2")));
        view.setAdapter(new Sections());
        shadowOf(Looper.getMainLooper()).idle();
        assertPlaceHolder(view, "Trống", false);
        assertTrue(events.contains("header 0"));
        assertTrue(events.contains("header 1"));
        // Each header takes a row of its own: "A" + filler, a1 a2, "B" + filler, b1 + filler.
        assertEquals(8, ((GridView) view.findViewById(R.id.dn_cv_grid_view)).getAdapter().getCount());
    }

    /** Rows whose first letter is their group; each row spans as many grid columns as its text has digits. */
    class Rows extends RecyclerAdapter {
        List<String> rows;

        Rows(RecyclerType type, String... rows) {
            super(activity, type);
            this.rows = Arrays.asList(rows);
        }

        public int getItemViewLayout(int viewType) {
            return R.layout.cell_header_light;
        }

        public int getHeaderViewLayout() {
            return R.layout.cell_header_light;
        }

        public int getItemCount() {
            return rows.size();
        }

        public int getSpanSize() {
            return 2;
        }

        public IGroupItem getItemAt(int position) {
            String row = rows.get(position);
            return new IGroupItem() {
                public long getHeaderId() {
                    return row.charAt(0);
                }

                public int getColSpan() {
                    return row.replaceAll("\\D", "").length();
                }
            };
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.dn_container)).setText(rows.get(position));
            super.onBindViewHolder(holder, position);
        }

        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindHeaderViewHolder(holder, position);
            events.add("header " + rows.get(position));
        }
    }

    private RefreshRecyclerView recycler(RecyclerAdapter adapter) {
        RefreshRecyclerView view = show(new RefreshRecyclerView(activity, attrs("Trống", null)));
        view.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static View row(RefreshRecyclerView view, int position) {
        RecyclerView list = view.findViewById(R.id.dn_cv_recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.dn_container);
    }

    @Test
    public void recyclerViewStretchesVerticalRowsToTheScreen() {
        assertPlaceHolder(recycler(new Rows(RecyclerType.VERTICAL)), "Trống", true);
        RefreshRecyclerView view = recycler(new Rows(RecyclerType.VERTICAL, "a1", "a2"));
        assertPlaceHolder(view, "Trống", false);
        assertEquals("a2", ((TextView) row(view, 1)).getText().toString());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, row(view, 0).getLayoutParams().width);
        // A horizontal row keeps its own width and follows the one before it.
        view.setAdapter(new Rows(RecyclerType.HORIZONTAL, "a1", "a2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, row(view, 0).getLayoutParams().width);
        assertEquals(row(view, 0).getRight(), ((View) row(view, 1).getParent()).getLeft());
    }

    @Test
    public void recyclerGridGivesEachRowItsColumns() {
        RefreshRecyclerView view = recycler(new Rows(RecyclerType.GRID, "a12", "a1", "a2"));
        View wide = (View) row(view, 0).getParent(), left = (View) row(view, 1).getParent(), right = (View) row(view, 2).getParent();
        assertTrue(wide.getBottom() <= left.getTop());
        assertEquals(left.getTop(), right.getTop());
        assertTrue(left.getRight() <= right.getLeft());
    }

    @Test
    public void recyclerStickyHeadersHeadEachGroupAndFollowDataChanges() {
        Rows rows = new Rows(RecyclerType.VERTICAL_HEADER, "a1", "a2", "b1");
        RefreshRecyclerView view = recycler(rows);
        assertEquals("[header a1, header b1]", events.toString());
        // Headers are cached by group; a data change must draw them again.
        rows.rows = Arrays.asList("a3", "b2", "b3");
        events.clear();
        view.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[header a3, header b2]", events.toString());
    }

    @Test
    public void webViewLoadsAndPageEventsDriveTheSpinnerAndPlaceHolder() {
        RefreshWebView view = show(new RefreshWebView(activity, attrs("Không tải được trang", null)));
        view.setActionListener(new IWebActionListener() {
            public boolean onLoadingUrl(String url) {
                events.add("loading " + url);
                return true;
            }

            public void onStarted(String url) {
                events.add("started " + url);
            }

            public void onFinished(String url) {
                events.add("finished " + url);
            }

            public void onError() {
                events.add("error");
            }
        });
        String url = "http://127.0.0.1:9/news";
        view.loadUrl(url);
        WebView web = view.findViewById(R.id.dn_cv_web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // What the WebView reports as the page loads.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        assertTrue(spinning(view));
        client.onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        }, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            public CharSequence getDescription() {
                return "refused";
            }
        });
        assertFalse(spinning(view));
        assertPlaceHolder(view, "Không tải được trang", true);
        client.shouldOverrideUrlLoading(web, url);
        client.onPageFinished(web, url);
        assertPlaceHolder(view, "Không tải được trang", false);
        assertEquals("[started " + url + ", error, loading " + url + ", finished " + url + "]", events.toString());
    }

    /** "HK1" with two courses, then "HK2" with forty. */
    class Terms extends SectionAdapter {
        final int[] rows;

        Terms(int... rows) {
            this.rows = rows;
        }

        public int getSectionCount() {
            return rows.length;
        }

        public int getRowCount(int section) {
            return rows[section];
        }

        public Object getRowItem(int section, int row) {
            return "HK" + (section + 1) + "." + row;
        }

        public View getHeaderView(int section, View convertView, ViewGroup parent) {
            TextView text = new TextView(activity);
            text.setText("HK" + (section + 1));
            return text;
        }

        public View getRowView(int section, int row, View convertView, ViewGroup parent) {
            TextView text = new TextView(activity);
            text.setText((String) getRowItem(section, row));
            text.setHeight(60);
            return text;
        }
    }

    @Test
    public void tableViewListsSectionsAndRefreshesOnlyAtTheTop() throws Exception {
        RefreshTableView view = show(new RefreshTableView(activity, attrs("Chưa có học phí", null)));
        view.setAdapter(new Terms());
        assertPlaceHolder(view, "Chưa có học phí", true);
        view.setAdapter(new Terms(2, 40));
        shadowOf(Looper.getMainLooper()).idle();
        assertPlaceHolder(view, "Chưa có học phí", false);
        ListView list = ((TableView) view.findViewById(R.id.dn_cv_table_view)).getListView();
        assertEquals(44, list.getCount());
        assertFalse(list.getAdapter().isEnabled(3));
        assertEquals("HK2.0", list.getAdapter().getItem(4));

        // Robolectric draws no frames, so the scroll notice the next frame would send is sent here.
        SwipeRefreshLayout layout = view.findViewById(R.id.dn_cv_refresh_view);
        Method scrolled = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        scrolled.setAccessible(true);
        list.scrollListBy(400);
        shadowOf(Looper.getMainLooper()).idle();
        scrolled.invoke(layout.getViewTreeObserver());
        assertFalse(layout.isEnabled());
        list.scrollListBy(-400);
        shadowOf(Looper.getMainLooper()).idle();
        scrolled.invoke(layout.getViewTreeObserver());
        assertTrue(layout.isEnabled());
    }
}
