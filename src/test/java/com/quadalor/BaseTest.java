/*
 * Tests the app's base pieces without any screen flow: reading and writing settings and the rule
 * for a stored account. They also check the HTTP endpoint chosen when the application is created
 * again, the activity-living flag as a screen pauses, and that the crash handler writes a crash
 * file before passing the exception on.
 */
package com.quadalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ixvovia.agcall.R;
import com.quadalor.activity.ui.KcProvisionActivity;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

public class BaseTest extends AppTestBase {

	@Test
	public void settingsDefaultToEmptyAndAccountNeedsUidAndPassword() {
		// An unset setting reads back as the empty string, not null.
		assertEquals("", KcUserConfig.getDataString(ctx, "PREFS_ID_OF_KC"));
		KcUserConfig.setData(ctx, "PREFS_ID_OF_KC", "10001");
		// A uid alone does not count as an account; the password below completes it.
		assertFalse(KcUserConfig.checkHasAccount(ctx));
		KcUserConfig.setData(ctx, "PREFS_PASSWORD_OF_KC", "123456");
		assertTrue(KcUserConfig.checkHasAccount(ctx));
	}

	@Test
	public void storedEndpointSurvivesRestart() throws Exception {
		// With the address list and the endpoint both set to SERVER, a restart must keep that
		// endpoint.
		KcUserConfig.setData(ctx, "addr_ip_list", SERVER);
		KcHttpTools.getInstance(ctx).setUrl_and_port(SERVER);
		// onCreate starts the startup probe again, so the base class join is repeated before the
		// endpoint is read.
		RuntimeEnvironment.getApplication().onCreate();
		joinStartupProbe();
		assertEquals(SERVER, KcHttpTools.getInstance(ctx).getUrl_and_port());

		// With the endpoint cleared, the restart falls back to the uri_and_port string resource.
		KcHttpTools.getInstance(ctx).setUrl_and_port("");
		RuntimeEnvironment.getApplication().onCreate();
		joinStartupProbe();
		assertEquals(ctx.getString(R.string.uri_and_port), KcHttpTools.getInstance(ctx).getUrl_and_port());
	}

	@Test
	public void activityLivingFollowsTheScreen() {
		ActivityController<KcProvisionActivity> screen = Robolectric.buildActivity(KcProvisionActivity.class).setup();
		// setup() resumes the activity, which sets the flag; pause() alone clears it.
		assertTrue(KcTestAccessPoint.isActivityLiving);
		screen.pause();
		assertFalse(KcTestAccessPoint.isActivityLiving);
	}

	@Test
	public void crashIsSavedThenHandedOn() throws Exception {
		// A one-element array so the lambda handler can store the exception it receives.
		Throwable[] handedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		// Crash saving is switched on only for this test; the finally block restores it and the
		// previous default handler so other tests are unaffected.
		DfineAction.issaveLog = true;
		try {
			// The assertions expect init to install itself as the default handler and to pass
			// exceptions on to the lambda set just before.
			CrashHandler.getInstance().init(ctx, "brand:model");
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			crashing.start();
			crashing.join();
			// join() waits for the thread, so the handler has already run by the time this check
			// happens.
			assertEquals("boom", handedOn[0].getMessage());
			String saved = new String(Files.readAllBytes(
					new File(Environment.getExternalStorageDirectory(), "crash.txt").toPath()), "UTF-8");
			// The file starts with the device string given to init, then a newline, then the
			// exception line, e.g. "brand:model\njava.lang.IllegalStateException: boom".
			assertTrue(saved.startsWith("brand:model\njava.lang.IllegalStateException: boom"));
		} finally {
			DfineAction.issaveLog = false;
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
