/*
 * Walks the app from its launcher activity and prints what each screen shows. Each activity is
 * built from the intent the previous one started for result and given up to five seconds to show
 * more than three texts. It is then printed with its visible texts, and the walk stops when an
 * activity starts nothing for result. texts() collects non-empty TextView texts from visible
 * views, reading list views through their adapters.
 */
package vn.evrero.uismobie;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import support.App;
import support.Wait;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test suite): starts the replacement server, then the
 * app from its launcher activity under Robolectric, follows each screen it opens and prints the
 * screen's activity and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // Resets app state and the server before the walk; the printed base URL is where the app's
        // requests go.
        App.reset();
        System.out.println("Replacement server at " + App.server().getBaseUrl());
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("vn.evrero.uismobie", ActivityStart.class.getName());
        // Only activities started for result are followed, since the next intent comes from
        // getNextStartedActivityForResult; null ends the loop.
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            final View root = activity.getWindow().getDecorView();
            // The five-second deadline lets a screen that never shows more than three texts still
            // be printed instead of holding up the walk.
            long end = System.currentTimeMillis() + 5000;
            Wait.until(() -> System.currentTimeMillis() > end || texts(root).size() > 3);
            System.out.println("== " + activity.getClass().getName());
            for (String text : texts(root)) {
                System.out.println("   " + text);
            }
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            intent = next == null ? null : next.intent;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        // Loads the activity class named by the intent's component; a class that cannot be found
        // ends the run as an AssertionError.
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Adapter views are read through their adapters, creating a fresh row view for every item
        // with no recycled view, so rows off screen are listed too; their laid-out children are
        // not walked a second time.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                texts.addAll(texts(adapter.getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
