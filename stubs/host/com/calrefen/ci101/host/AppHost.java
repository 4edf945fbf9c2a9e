// The app's host here, standing in for an Android device: starts the replacement API server of stubs/server
// on a free 127.0.0.1 port, points the app's server setting (ci101.baseurl) at it, and under Robolectric
// launches the manifest's launcher activity, follows each activity that the app starts and prints the
// class and the visible texts of each screen that it reaches. It adds no logic of the app's own.
package com.calrefen.ci101.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrefen.ci101.server.ApiServer;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.HttpClientUtils;

import okhttp3.Dispatcher;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    public static ApiServer server;
    private static Object quietApp;

    /** Starts the replacement server (once) and points the app at it. */
    public static ApiServer startServer() throws Exception {
        if (server == null) {
            server = new ApiServer().start(0);
            System.setProperty("ci101.baseurl", server.url());
        }
        return server;
    }

    /**
     * Signs in as the server's account of this phone (made when missing), as a restored session does. A test's first
     * sign-in waits for the earlier tests' screens to be quiet (see quiet()).
     */
    public static Users.User signIn(String phone) throws Exception {
        startServer();
        if (quietApp != RuntimeEnvironment.getApplication()) {
            quietApp = RuntimeEnvironment.getApplication();
            quiet();
        }
        Users.User u = server.users.byPhone(phone);
        if (u == null) u = server.users.create(phone, "123456", phone);
        ContextUtil.setToken(server.users.login(u));
        ContextUtil.setUser(server.gson.toJson(u));
        return u;
    }

    /**
     * Waits (up to 30 s) until the app's HTTP client has had no request running for 500 ms and nothing is left to
     * run on the main looper, running the replies posted there, so that every reply of the screens so far has landed.
     * (An earlier screen's request sent without a token is answered 10005, on which the app clears the token, which
     * would sign out a session set before that answer.)
     */
    public static void quiet() throws InterruptedException {
        Dispatcher d = HttpClientUtils.getInstance().httpClient.dispatcher();
        long end = System.currentTimeMillis() + 30000, calm = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            if (d.runningCallsCount() > 0) {
                calm = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - calm >= 500) {
                if (Shadows.shadowOf(Looper.getMainLooper()).isIdle()) return;
                idle();
                calm = System.currentTimeMillis();
            }
        }
    }

    /** Launches the manifest's launcher activity. */
    public static Activity launch() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent);
    }

    /** Creates, starts and resumes the activity that an intent names, as the device would. */
    public static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            // the device reports the resumed activity as the top of the app's task
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = task.baseActivity = a.getComponentName();
            Shadows.shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An address on this machine where no server listens (a port that was free a moment ago): requests to it fail. */
    public static String unreachableUrl() throws java.io.IOException {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    /** The activity built again from the state that it saves, as the device does after a turn or a restart. */
    public static Activity recreate(Activity a) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, state);
        Activity again = Robolectric.buildActivity(a.getClass(), a.getIntent()).setup(state).get();
        idle();
        return again;
    }

    /** Runs what is posted to the main looper now. */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (requests answer on real threads) or timeoutMs passes; returns cond. */
    public static boolean until(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper for up to timeoutMs of real time (the app's timers and requests run on real
     * threads) until an activity is started; then opens it. Returns null when none was started.
     */
    public static Activity follow(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return open(next);
            Thread.sleep(50);
        }
        return null;
    }

    /** The texts of the visible TextViews (buttons included) of an activity's window. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The views of the given type under root, root included, in layout order. */
    public static <V extends View> List<V> find(View root, Class<V> type) {
        List<V> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    /** The first TextView (or button) under root whose text is text. */
    public static TextView text(View root, String text) {
        for (TextView v : find(root, TextView.class)) if (v.getText().toString().equals(text)) return v;
        throw new AssertionError("no view with text " + text);
    }

    public static void print(Activity a) {
        System.out.println("== screen: " + a.getClass().getName());
        for (String t : texts(a)) System.out.println("   " + t);
    }

    /** The start: the launcher, then every screen the app opens by itself, until MainActivity. */
    @Test
    public void run() throws Exception {
        Activity a = launch();
        while (a != null) {
            print(a);
            if (a.getClass().getSimpleName().equals("MainActivity")) break;
            a = follow(20000);
        }
    }

    public static void main(String[] args) throws Exception {
        startServer();
        System.out.println("API server at " + server.url());
        Result r = JUnitCore.runClasses(AppHost.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
