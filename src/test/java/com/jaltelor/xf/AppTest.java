/*
 * Base class for Robolectric tests. Before each test it ensures a StandInServer is running, points
 * MyConfig.BASE_URL at it and grants the permissions the app asks for; after each test it empties
 * static caches. The static helpers pump the main looper until asynchronous work lands, capture
 * the next started activity, answer permission prompts, and launch an activity through its full
 * lifecycle.
 */
package com.jaltelor.xf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.util.utils.ActivityCollector;
import com.jaltelor.xf.util.utils.MyConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in server on a loopback port, MyConfig.BASE_URL pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so one server is started on first use and shared by every later test in the same
     * JVM.
     */
    protected static StandInServer server;

    @Before
    public void pointAppAtServer() {
        if (server == null) server = StandInServer.start(0);
        // Assigned before every test so each freshly built app sends its requests to the server.
        MyConfig.BASE_URL = server.baseUrl();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** SPUtils, ActivityCollector and FileProvider keep state statically; drop it so the next test's app starts afresh. */
    @After
    public void dropStaticState() {
        // The caches are private static maps reached by reflection and cleared, not replaced, so
        // the classes keep their map instances.
        ReflectionHelpers.<Map<?, ?>>getStaticField(SPUtils.class, "SP_UTILS_MAP").clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(ActivityCollector.class, "sActivities").clear();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on OkHttp's threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // Deadline of 15 seconds. Each pass runs pending main-looper work, so callbacks posted
        // from OkHttp threads execute, then sleeps 20 ms before checking again.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent waitForStart(Activity from, Class<? extends Activity> expected) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the one-element array carries
        // it out of the lambda.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Answers the activity's last permission request as the system does, which lets it ask again. */
    public static void answerPermissions(Activity a, int... results) {
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The framework's private flag is reset before delivering the result; results are given in
        // the order of the requested permissions.
        ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() drives the activity through create, start, postCreate, resume and visible before
        // returning it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
