package support;

import android.app.Activity;

import evrero.uis.core.api.CoreApiHelper;
import evrero.uis.core.manager.UniversityManager;
import evrero.uis.core.model.UniversityHolder;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;

import dn.library.utility.task.CallBack;
import uisserver.ReplacementServer;
import vn.evrero.uismobie.api.ApiHelper;
import vn.evrero.uismobie.common.AppManager;
import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.fragment.FragmentStudyProgram;
import vn.evrero.uismobie.fragment.FragmentStudyUnit;
import vn.evrero.uismobie.model.DataHolder;
import vn.evrero.uismobie.model.User;

/**
 * Test support for the app: the replacement server (started once, on a free port, before any
 * app class reads its settings) and a fresh app state for each test.
 */
public final class App {
    public static final String STUDENT = "1610001";
    public static final String PASSWORD = "123456";
    private static ReplacementServer server;

    private App() {
    }

    public static synchronized ReplacementServer server() {
        if (server == null) {
            try {
                server = ReplacementServer.start(0);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            System.setProperty("uis.end_point", server.getBaseUrl());
            System.setProperty("uis.me_url", server.getBaseUrl() + "/v1.0/me/");
        }
        return server;
    }

    /**
     * The app keeps its stores in static fields, which outlive Robolectric's per-test context;
     * clearing AppManager's makes the next screen initialize everything against the new context,
     * and the study pages fetch their programmes again.
     */
    public static void reset() {
        server();
        try {
            Field store = AppManager.class.getDeclaredField("STORE");
            store.setAccessible(true);
            store.set(null, null);
            FragmentStudyProgram.reset();
            FragmentStudyUnit.reset();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A fresh app state, then the server's first university and the test's student signed in. */
    public static User signIn() {
        reset();
        return signIn(STUDENT, PASSWORD);
    }

    /** Chooses the server's first university and signs a student in, as the login screen does. */
    public static User signIn(String student, String password) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppManager.initialize(activity);
        final AtomicReference<UniversityHolder> universities = new AtomicReference<>();
        CoreApiHelper.getUniversities(activity, new CallBack<UniversityHolder>() {
            @Override
            public void onResponse(UniversityHolder response) {
                universities.set(response);
            }
        });
        Wait.until(() -> universities.get() != null);
        UniversityManager.saveUniversity(universities.get().data[0]);
        ApiHelper.initialize();
        final AtomicReference<User> user = new AtomicReference<>();
        ApiHelper.login(activity, student, password, new CallBack<User>() {
            @Override
            public void onResponse(final User login) {
                ApiHelper.getUserInfo(activity, student, login.token, new CallBack<DataHolder>() {
                    @Override
                    public void onResponse(DataHolder data) {
                        data.users[0].token = login.token;
                        user.set(data.users[0]);
                    }
                });
            }
        });
        Wait.until(() -> user.get() != null);
        UserManager.saveLogin(student, password);
        UserManager.saveUser(user.get());
        return user.get();
    }
}
