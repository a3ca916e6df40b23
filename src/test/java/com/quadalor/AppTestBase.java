/*
 * Shared fixture for the app tests. Each test class starts one local AppServer on port 18081
 * before its tests and stops it after them. Before every test, any probe thread the app started is
 * joined, the probe's static flags are reset, and queued started activities are dropped. Tests
 * then call the helpers to point the HTTP tools at that server, log in, go offline, or wait on the
 * main looper.
 */
package com.quadalor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.AppServer;

/** The stand-in server on the second preset address, and the app with its start-up probe done. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Must match the port passed to AppServer.start below; the tests compare stored endpoints with
	 * this exact string.
	 */
	static final String SERVER = "http://127.0.0.1:18081";
	static AppServer server;
	Context ctx;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start(18081, "stubs/standin/server.properties");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void joinStartupProbe() throws InterruptedException {
		ctx = RuntimeEnvironment.getApplication();
		// The app's onCreate starts KcTestAccessPoint threads; joining them makes their settings
		// writes finish before the test reads or overwrites them.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof KcTestAccessPoint) {
				t.join();
			}
		}
		// These flags are static and survive between tests, so each test starts with no living
		// activity and no pending intent state.
		KcTestAccessPoint.isActivityLiving = false;
		KcTestAccessPoint.isIntentOver = false;
		// Drops activities started by earlier tests or by the joined probe, so nextStarted() sees
		// only this test's starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** The probe run against the stand-in server, with no config flag stored. */
	void probeServer() {
		KcHttpTools.getInstance(ctx).setUrl_and_port(SERVER);
		// Stored as null so that the server's config/app answer, which is sent only when the flag
		// differs, always includes the config values.
		KcUserConfig.setData(ctx, "APPSERVER_DEFAULT_CONFIG", (String) null);
		// run() is called directly instead of start(), so the probe finishes on the test thread
		// before this method returns.
		new KcTestAccessPoint(ctx).run();
	}

	void disconnect() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			// Only the shadow's state changes: every network the ConnectivityManager reports is
			// marked disconnected.
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
	}

	void login() {
		KcUserConfig.setData(ctx, "PREFS_ID_OF_KC", "10001");
		KcUserConfig.setData(ctx, "PREFS_PASSWORD_OF_KC", "123456");
	}

	/** Runs the main looper until the condition holds, at most 10 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before the first idle, so one that already holds returns at
		// once. 200 rounds of 50 ms gives the 10 s limit.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i == 200) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	Intent nextStarted() {
		// Pops one started intent, or returns null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
