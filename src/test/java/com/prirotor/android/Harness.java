/*
 * Test helper that starts one TrackingServer for the whole JVM, publishes its URL, and drives the
 * app from MainActivity through login into Home. Other helpers bend the network for a single test:
 * answering points Constant.MAINURL at a fixed-reply HTTP server until closed, held pauses the
 * shared Volley queue, and requests counts queued and finished requests by URL part. waitFor is
 * the loop every asynchronous check uses; it idles the main looper between polls so Volley's
 * callbacks get delivered.
 */
package com.prirotor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import ConstantVariable.Constant;
import trackingserver.TrackingServer;

/** Starts the server replacement once, points the app at it, and drives the app from its start. */
final class Harness {

    /**
     * Static, so all tests in one JVM share the server and its device log; tests compare against
     * the log's size instead of expecting it empty.
     */
    static TrackingServer server;

    private Harness() {
    }

    static TrackingServer server() throws Exception {
        if (server == null) {
            server = new TrackingServer(0, TrackingServer.DATA_FILE);
            // The URL is published as a system property when the server is first created, before
            // the app is started against it.
            System.setProperty("tracking.server.url", server.url());
        }
        return server;
    }

    /** Until closed, the app's server address answers every request with this status and body. */
    static AutoCloseable answering(final int status, final String body) throws Exception {
        // Ensures the server exists, so that close can restore MAINURL to its URL.
        server();
        // Binding to port 0 lets the system pick a free port, read back from getAddress.
        final HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is sent up front so the client reads exactly this body, then the exchange
            // is closed.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fake.start();
        Constant.MAINURL = "http://127.0.0.1:" + fake.getAddress().getPort();
        // Callers should close this (for example with try-with-resources); until they do, every
        // app request keeps getting the fixed reply.
        return () -> {
            Constant.MAINURL = server.url();
            fake.stop(0);
        };
    }

    /** Until closed, the app's requests wait in its queue unanswered. */
    static AutoCloseable held() {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // A stopped queue still accepts requests but dispatches none; start on close lets them all
        // run.
        queue.stop();
        return queue::start;
    }

    /** From now on, how many of the app's requests to URLs holding the part are queued [0] and finished [1]. */
    static int[] requests(final String part) {
        // The array is returned and then updated by the listener, so callers read live counts.
        final int[] counts = new int[2];
        // The listener is never removed, so it keeps counting for the rest of the test.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (request.getUrl().contains(part) && event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                counts[0]++;
            } else if (request.getUrl().contains(part) && event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                counts[1]++;
            }
        });
        return counts;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of wall time. The condition is checked after each idle, so
        // work posted just before the call is seen on the first pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails with "timed out" once the deadline has passed; an exception thrown by the
            // condition propagates unchanged.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs fragment swaps and dialogs the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<MainActivity> start() throws Exception {
        server();
        // A device always has one; Robolectric leaves it unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // setup() takes MainActivity through create, start and resume, so the login fragment is
        // attached on return.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Signs in from MainActivity, school login or the user login behind its link; returns Home's intent. */
    static Intent signIn(boolean student) throws Exception {
        // MainActivity opens on the school login, so the student path types into its fields
        // directly.
        final MainActivity main = start().get();
        if (student) {
            type(main, R.id.studentLoginUserEditText, "ADM100");
            type(main, R.id.studentLoginPasswordEditText, "school123");
            click(main, R.id.studentLoginSubmitButton);
        } else {
            // The user path first taps the link that swaps in USerLogin.
            click(main, R.id.textViewForUserLoginFragment);
            type(main, R.id.userLoginUserEditText, "fleet");
            type(main, R.id.userLoginPasswordEditText, "fleet123");
            click(main, R.id.userLoginSubmitButton);
        }
        // A successful login finishes MainActivity; a refused one never does, and the wait fails.
        waitFor(() -> main.isFinishing());
        // The activity started just before that finish is the one Home would receive.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Signs in and opens Home as the app does. */
    static Home home(boolean student) throws Exception {
        // Home is built from the exact intent the login produced, extras included.
        return Robolectric.buildActivity(Home.class, signIn(student)).setup().get();
    }

    static View visible(View view) {
        assertTrue(view.getVisibility() == View.VISIBLE);
        return view;
    }
}
