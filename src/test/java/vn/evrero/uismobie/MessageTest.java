/*
 * Drives the message screens end to end against the test server. The drawer opens the message
 * list, and the test checks which rows are grey as read. It then clicks an unread row and builds
 * the detail activity from the intent that click started. The detail body is checked for title,
 * sender, time and linked text, and the server's copy of the messages is fetched through the app's
 * API helper to confirm the read flags. The link and image taps are checked by the intents they
 * start, and a second test fires the refresh listener directly and checks the rows survive.
 */
package vn.evrero.uismobie;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dn.library.news.control.HyperLink;
import dn.library.news.model.IPhoto;
import dn.library.news.page.ActivityGallery;
import dn.library.news.view.NativeView;
import dn.library.utility.task.CallBack;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.App;
import support.Screens;
import support.Wait;
import vn.evrero.uismobie.api.ApiHelper;
import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.fragment.FragmentMessage;
import vn.evrero.uismobie.model.DataHolder;
import vn.evrero.uismobie.model.Message;
import vn.evrero.uismobie.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 10: the message list (FragmentMessage) and a message (ActivityMessageDetail). */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * Title colour a row must show once the list treats its message as read; rows are compared to
     * it through getCurrentTextColor.
     */
    private static final int GREY = Color.parseColor("#b8b8c8");

    /**
     * Scans only the rows the RecyclerView has laid out as children, not the adapter's data, so
     * callers wait for layout first; the title must match exactly, and a miss fails the test
     * instead of returning null.
     */
    private static View row(RecyclerView list, String subject) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (title != null && subject.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + subject);
    }

    private static int colour(View row) {
        return ((TextView) row.findViewById(R.id.title)).getCurrentTextColor();
    }

    /** The server's copy of the student's messages. */
    private static Message[] serverMessages(ActivityMessageDetail activity) {
        // The callback arrives asynchronously, so the reply is parked in an AtomicReference and
        // polled; only onResponse is overridden, so a request that never answers leaves data null
        // and the wait never sees a reply.
        User user = UserManager.getUser();
        AtomicReference<DataHolder> data = new AtomicReference<>();
        ApiHelper.getMessages(activity, user.studentId, user.token, new CallBack<DataHolder>() {
            @Override
            public void onResponse(DataHolder response) {
                data.set(response);
            }
        });
        Wait.until(() -> data.get() != null);
        return data.get().messages;
    }

    @Test
    public void listGreysReadMessagesAndTheOpenedMessageIsRenderedAndMarkedReadOnTheServer() {
        ActivityMain main = Screens.main();
        ListView drawer = Screens.drawer(main);
        // Drawer position 2 is the message page here; the same index is passed as the view's
        // position and as its id.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        Screens.idle();
        // The first RecyclerView found under the fragment container is taken as the message list.
        RecyclerView list = Screens.all(main.findViewById(R.id.fragment), RecyclerView.class).get(0);
        // At least three rows must be laid out before row() can find them; the adapter count then
        // pins the list to exactly three messages.
        Wait.until(() -> list.getChildCount() >= 3);
        assertEquals(3, list.getAdapter().getItemCount());
        View read = row(list, "Chào mừng tân sinh viên");
        assertEquals(GREY, colour(read));
        assertEquals("05/09/2023 08:00:00", ((TextView) read.findViewById(R.id.time)).getText().toString());
        assertNotEquals(GREY, colour(row(list, "Nhắc đóng học phí")));
        View unread = row(list, "Lịch thi học kỳ 1");
        assertNotEquals(GREY, colour(unread));

        unread.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMessageDetail.class.getName(), intent.getComponent().getClassName());
        // Clicking is expected to mark the row read locally, so its title turns grey once the list
        // rebinds it.
        Wait.until(() -> colour(row(list, "Lịch thi học kỳ 1")) == GREY);

        // A device parcels the extra at startActivity, before the list marks its own copy read;
        // Robolectric hands over the list's object itself, so it is given back the state it was sent in.
        ((Message) intent.getParcelableExtra("message")).read = 0;
        // Robolectric records started activities without launching them, so the detail screen is
        // built here from the captured intent.
        ActivityMessageDetail detail = Robolectric.buildActivity(ActivityMessageDetail.class, intent).setup().get();
        NativeView body = (NativeView) detail.findViewById(R.id.nativeView);
        // The body renders asynchronously; an ImageView appearing is taken as the sign that
        // rendering has finished.
        Wait.until(() -> Screens.all(body, ImageView.class).size() > 0);
        // TextViews come back in tree order: 0 the subject, 1 the sender, 2 the time, 3 the
        // paragraph carrying the link.
        List<TextView> texts = Screens.all(body, TextView.class);
        assertEquals("Lịch thi học kỳ 1", texts.get(0).getText().toString());
        assertEquals("Người gửi: Phòng Đào tạo", texts.get(1).getText().toString());
        assertEquals("02/12/2024 09:15:00", texts.get(2).getText().toString());
        TextView withLink = texts.get(3);
        assertTrue(withLink.getText().toString().startsWith("Lịch thi học kỳ 1 đã có. Xem trang tin"));

        // Ids 101 and 103 must read 1 on the server and every other message 0, so opening the
        // message changed the server as well as the screen; the subject is the assertion message
        // so a failure names the message.
        for (Message m : serverMessages(detail)) {
            assertEquals(m.subject, m.id.equals("101") || m.id.equals("103") ? 1 : 0, m.read);
        }

        // Exactly one HyperLink span must sit on the paragraph; calling its onClick directly
        // replaces a tap and must start an ACTION_VIEW intent at the server's news path.
        HyperLink[] links = ((Spanned) withLink.getText()).getSpans(0, withLink.length(), HyperLink.class);
        assertEquals(1, links.length);
        links[0].onClick(withLink);
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(App.server().getBaseUrl() + "/news/DLU"), browser.getData());

        // Tapping the body's first image opens the gallery, whose first parcelled photo must point
        // at that image's URL on the same server.
        ImageView image = Screens.all(body, ImageView.class).get(0);
        image.performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityGallery.class.getName(), gallery.getComponent().getClassName());
        IPhoto photo = (IPhoto) gallery.getParcelableArrayExtra(ActivityGallery.GALLERY_DATA)[0];
        assertEquals(App.server().getBaseUrl() + "/images/lich-thi.png", photo.getThumbnailUrl());
    }

    @Test
    public void pullToRefreshKeepsTheShownRowsUntilTheReplyArrives() throws Exception {
        FragmentMessage fragment = Screens.open(Screens.main(), 2, FragmentMessage.class);
        RecyclerView list = Screens.rows(fragment.getView(), 3);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection lets onRefresh be called without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.getView().findViewById(dn.library.utility.R.id.dn_cv_refresh_view))).onRefresh();
        // Straight after onRefresh, before any reply is handled, the adapter must still hold the
        // three rows; the rows call after it checks three rows are shown afterwards too.
        assertEquals(3, list.getAdapter().getItemCount());
        Screens.rows(fragment.getView(), 3);
    }
}
