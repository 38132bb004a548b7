/*
 * Shows one message passed in the intent's "message" extra as native controls: the title, sender
 * and time above the parsed body. Links in the body open in a browser. If the message was not yet
 * read, the server is told it has been read. Any failure during setup, such as a missing extra, is
 * caught and printed, which leaves the view empty.
 */
package vn.evrero.uismobie;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import dn.library.news.ILinkListener;
import dn.library.news.NativeHelper;
import dn.library.news.control.NativeControl;
import dn.library.news.control.NativeText;
import dn.library.news.model.IArticleDetail;
import dn.library.news.option.ViewDisplayType;
import dn.library.news.view.NativeView;
import dn.library.utility.DNUtility;
import dn.library.utility.task.CallBack;

import java.util.ArrayList;

import vn.evrero.uismobie.api.ApiHelper;
import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.model.DataHolder;
import vn.evrero.uismobie.model.Message;
import vn.evrero.uismobie.model.User;

public class ActivityMessageDetail extends AppCompatActivity {
    private Toolbar mToolbar;
    private NativeView mNativeView;
    private Message mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mNativeView = (NativeView) findViewById(R.id.nativeView);
        // Refresh is off because the content comes only from the intent.
        mNativeView.setRefreshEnabled(false);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            mMessage = getIntent().getExtras().getParcelable("message");
            final ArrayList<NativeControl> data = NativeHelper.getNativeControls(this, mMessage.body);
            // Each insert goes to index 0, so the order is reversed: title first, then sender,
            // then time, then the body controls.
            data.add(0, NativeText.getTimeView(this, mMessage.created));
            data.add(0, NativeText.getLeadView(this, "Người gửi: " + mMessage.sender));
            data.add(0, NativeText.getTitleView(this, mMessage.subject));
            // The wrapper has no share or display URL and a fixed id of 0; its title is the
            // message subject.
            mNativeView.load(new IArticleDetail() {
                @Override
                public ArrayList<NativeControl> getNativeControls(Activity activity) {
                    return data;
                }

                @Override
                public String getShareUrl() {
                    return null;
                }

                @Override
                public String getDisplayUrl() {
                    return null;
                }

                @Override
                public String getTitle() {
                    return mMessage.subject;
                }

                @Override
                public ViewDisplayType getDisplayType() {
                    return ViewDisplayType.NATIVE;
                }

                @Override
                public ILinkListener getLinkListener() {
                    return new ILinkListener() {
                        @Override
                        public void onLinkClicked(View view, String url) {
                            // Null URLs are ignored, and any other link opens through
                            // DNUtility.openBrowser.
                            if (url != null)
                                DNUtility.openBrowser(ActivityMessageDetail.this, url);
                        }
                    };
                }

                @Override
                public int getId() {
                    return 0;
                }
            });

            // Mark the message as read on the server
            if (mMessage.read != 1) {
                // The read update needs a signed-in user; with none, nothing is sent. The id is
                // parsed from a string, so an id that is not a number throws and is caught below.
                // The callback is empty, and the local read value is left unchanged.
                User user = UserManager.getUser();
                if (user != null) {
                    ApiHelper.updateMessage(this, user.studentId, user.token, Integer.parseInt(mMessage.id), new CallBack<DataHolder>() {
                        @Override
                        public void onResponse() throws Exception {

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the options menu stays empty while still being allowed to show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                val = true;
                break;
            default:
                val = super.onOptionsItemSelected(item);
                break;
        }
        return val;
    }
}
