/*
 * Drives the Task pipeline end to end against an HttpServer on the loopback address, which answers
 * every request with whatever body holds at that moment. Each test sets body and then calls run,
 * which builds a TaskRequest whose response() fetches that URL through
 * DNUtility.stringFromHttpGet. run then starts the Task and blocks until the CallBack has stored
 * its data and message. The converter field decides how the raw text is cut, parsed into Reply and
 * judged; it is CONVERTER unless a test clears it.
 */
package dn.library.utility.task;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import dn.library.utility.DNUtility;
import dn.library.utility.cache.CacheManager;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import support.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Task pipeline from Task.newInstance(...).start() to the CallBack, against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    /**
     * Gson target for every reply; status is read only by CONVERTER.isSuccessful, while getMessage
     * and getData hand the message and list on to the CallBack.
     */
    static class Reply extends TaskData<List<String>> {
        String status;
        String message;
        List<String> data;

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public List<String> getData() {
            return data;
        }
    }

    /** Cuts a "<wrap>" envelope, as the app's SOAP converters do. */
    static final ITaskConverter<Reply> CONVERTER = new ITaskConverter<Reply>() {
        public String getDataKey() {
            return "data";
        }

        // The unparseable-reply test expects this text in place of a reply that is not JSON: its
        // status is not OK and its message is "default", so the CallBack gets null data with that
        // message.
        public String getDefault() {
            return "{\"status\":\"ERROR\",\"message\":\"default\",\"data\":null}";
        }

        // Removes every <wrap> and </wrap> tag, then trims, so "<wrap>{...}</wrap>" becomes
        // "{...}".
        public String getConverted(String response) {
            return response.replace("<wrap>", "").replace("</wrap>", "").trim();
        }

        public Reply replaceOtherType(String responseData, Gson gson) {
            return null;
        }

        // Comparing from the literal side means a missing (null) status does not throw and simply
        // counts as a failure.
        public boolean isSuccessful(Reply responseData) {
            return "OK".equals(responseData.status);
        }
    };

    private HttpServer server;
    /**
     * Atomic so that the server's handler thread sees the body a test thread set just before the
     * request.
     */
    private final AtomicReference<String> body = new AtomicReference<>();
    private Activity activity;
    /**
     * JUnit builds a fresh test instance per test method, so a test that sets this to null affects
     * only itself.
     */
    private ITaskConverter<Reply> converter = CONVERTER;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which get() reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Read on each request, so a test may change the reply between two runs; the length
            // sent is the UTF-8 byte count, not the character count.
            byte[] bytes = body.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DNUtility.initialize(activity, "task-test");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Wraps the fetched text in a Retrofit Response with status 200; any failure is rethrown
     * unchecked because response() declares no checked exception.
     */
    private Response get() {
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            String text = DNUtility.stringFromHttpGet(url);
            return new Response(url, 200, "OK", new ArrayList<Header>(), new TypedByteArray("text/plain", text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs one Task with the given cache name and convert key, and returns the holder of {data,
     * message} once the CallBack has filled it.
     */
    private AtomicReference<Object[]> run(String cacheName, String convertKey) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        Task.newInstance(activity, converter, TaskResult.DATA, new TaskRequest<List<String>>(cacheName, convertKey, new CallBack<List<String>>() {
            @Override
            public void onResponse(List<String> response, String message) {
                result.set(new Object[]{response, message});
            }
        }) {
            @Override
            public Type target() {
                return new TypeToken<Reply>() {
                }.getType();
            }

            @Override
            public Response response() {
                return get();
            }
        }).start();
        // The CallBack may arrive on another thread, so the result is polled through the atomic
        // reference.
        Wait.until(() -> result.get() != null);
        return result;
    }

    @Test
    public void convertsAndCachesSuccessAndReplaysItOffline() {
        body.set("<wrap>{\"status\":\"OK\",\"message\":\"fine\",\"data\":[\"a\",\"b\"]}</wrap>");
        // Traced: the tags are stripped and status is OK, so data [a, b] and message "fine"
        // arrive; String.valueOf on the list prints "[a, b]".
        Object[] online = run("task-cache", null).get();
        assertEquals("[a, b]", String.valueOf(online[0]));
        assertEquals("fine", online[1]);
        // The cache is awaited on its own because it may be written after the CallBack has fired.
        Wait.until(() -> CacheManager.getText("task-cache") != null);

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; the body changes so that getting
        // [a, b] again can only come from the cache.
        shadowOf(manager).setActiveNetworkInfo(null);
        body.set("<wrap>{\"status\":\"OK\",\"data\":[\"changed\"]}</wrap>");
        Object[] offline = run("task-cache", null).get();
        assertEquals("[a, b]", String.valueOf(offline[0]));
    }

    @Test
    public void failedReplyGivesMessageWithoutDataAndIsNotCached() {
        // Status ERROR fails isSuccessful, so the test expects the data to be dropped though it is
        // present, the message passed on, and nothing cached.
        body.set("<wrap>{\"status\":\"ERROR\",\"message\":\"wrong password\",\"data\":[\"x\"]}</wrap>");
        Object[] result = run("task-failed", null).get();
        assertNull(result[0]);
        assertEquals("wrong password", result[1]);
        assertNull(CacheManager.getText("task-failed"));
    }

    @Test
    public void convertKeyReadsTheElementTextAndWrapsABareArrayUnderTheDataKey() {
        body.set("<wrap><outer><Result>[\"x\",\"y\"]</Result></outer></wrap>");
        Object[] result = run(null, "Result").get();
        // The bare array is wrapped as {"data":[...]}, so status is missing and the reply fails.
        assertNull(result[0]);

        body.set("<wrap><outer><Result>{\"status\":\"OK\",\"data\":[\"x\",\"y\"]}</Result></outer></wrap>");
        assertEquals("[x, y]", String.valueOf(run(null, "Result").get()[0]));
    }

    @Test
    public void unparseableReplyFallsBackToTheConvertersDefault() {
        body.set("<wrap>not json at all</wrap>");
        Object[] result = run(null, "Result").get();
        assertNull(result[0]);
        assertEquals("default", result[1]);
    }

    @Test
    public void withoutAConverterTheReplyIsTakenAsItIs() {
        // With no converter the body is plain JSON without tags, and no status check applies to
        // it.
        converter = null;
        body.set("{\"message\":\"fine\",\"data\":[\"a\"]}");
        Object[] result = run(null, null).get();
        assertEquals("[a]", String.valueOf(result[0]));
        assertEquals("fine", result[1]);
    }
}
