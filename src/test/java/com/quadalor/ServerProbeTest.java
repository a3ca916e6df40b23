/*
 * Tests the access-point probe against the local server. The cases cover a live endpoint, falling
 * back through the preset list, no server answering, and no network at all. The probe's state code
 * is stored as jkey_testaccesspointstate and checked together with the dialog activity the probe
 * starts. The file also checks that pulled messages are broadcast and that the network error
 * dialog closes on OK. Each probe is run directly on the test thread, so its results are read
 * without waiting.
 */
package com.quadalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.quadalor.activity.ui.KcDialogActivity;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class ServerProbeTest extends AppTestBase {

	@Test
	public void probeOnLiveEndpointStoresUpgradeAndConfig() {
		// The server's version is newer than the app's, so an upgrade URL on this host is stored.
		// The null flag set by probeServer gets the config values, and state 0 is recorded.
		probeServer();
		assertEquals(SERVER + "/package/agcall-1.0.6.apk", KcUserConfig.getDataString(ctx, "JKey_UpgradeUrl"));
		assertEquals("3", KcUserConfig.getDataString(ctx, "APPSERVER_DEFAULT_CONFIG"));
		assertEquals("400-000-0000", KcUserConfig.getDataString(ctx, "service_phone"));
		assertEquals(0, KcUserConfig.getDataInt(ctx, "jkey_testaccesspointstate"));
	}

	@Test
	public void probeFallsBackThroughPresetList() {
		// Nothing listens on port 18080 during these tests. With an empty address list, the probe
		// moves on to the preset list and stores the first address that answers, SERVER, as both
		// the endpoint and the list.
		KcHttpTools.getInstance(ctx).setUrl_and_port("http://127.0.0.1:18080");
		KcUserConfig.setData(ctx, "addr_ip_list", "");
		new KcTestAccessPoint(ctx).run();
		assertEquals(SERVER, KcHttpTools.getInstance(ctx).getUrl_and_port());
		assertEquals(SERVER, KcUserConfig.getDataString(ctx, "addr_ip_list"));
		assertEquals("3", KcUserConfig.getDataString(ctx, "APPSERVER_DEFAULT_CONFIG"));
	}

	@Test
	public void probeWithNothingAnsweringShowsDialogOnce() throws Exception {
		// Stopping the server leaves no endpoint answering; the finally block starts it again for
		// the later tests and for stopServer.
		server.stop();
		try {
			KcUserConfig.setData(ctx, "addr_ip_list", "");
			KcTestAccessPoint.isActivityLiving = true;
			new KcTestAccessPoint(ctx).run();
			// 300 is the state recorded when the network is up but no endpoint answers; 100 below
			// is recorded when there is no network at all.
			assertEquals(300, KcUserConfig.getDataInt(ctx, "jkey_testaccesspointstate"));
			Intent dialog = nextStarted();
			assertEquals(KcDialogActivity.class.getName(), dialog.getComponent().getClassName());
			assertTrue(dialog.getBooleanExtra("NetworkError", false));
			// A second failing probe must not start the dialog again.
			new KcTestAccessPoint(ctx).run();
			assertNull(nextStarted());
		} finally {
			startServer();
		}
	}

	@Test
	public void probeWithoutNetworkReportsIt() {
		// With every network marked disconnected, the probe records 100 and starts the dialog
		// screen.
		disconnect();
		KcTestAccessPoint.isActivityLiving = true;
		new KcTestAccessPoint(ctx).run();
		assertEquals(100, KcUserConfig.getDataInt(ctx, "jkey_testaccesspointstate"));
		assertEquals(KcDialogActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The first intent was checked only for its class; the next queued one must carry the
		// NetworkError extra.
		assertFalse(KcTestAccessPoint.isCurrentNetworkAvailable(ctx));
		assertTrue(nextStarted().getBooleanExtra("NetworkError", false));
	}

	@Test
	public void pulledMessagesAreBroadcast() {
		KcHttpTools.getInstance(ctx).setUrl_and_port(SERVER);
		login();
		// The broadcast is read right after the call, so the assertions expect the pull and its
		// broadcast to be complete when the call returns.
		KcCoreService.requstServiceMethod(ctx, DfineAction.INTERFACE_PULLMSG, null, "action_pull_msg",
				DfineAction.authType_UID);
		// The server's messages for uid 10001 arrive in the MSG extra of the last broadcast.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("action_pull_msg", last.getAction());
		assertTrue(last.getStringExtra(DfineAction.MSG).contains("欢迎使用明说"));
	}

	@Test
	public void networkErrorDialogClosesOnOk() {
		KcDialogActivity activity = Robolectric.buildActivity(KcDialogActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog screen opened without extras shows the NETWORK_INVISIBLE text.
		assertEquals(DfineAction.NETWORK_INVISIBLE, shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button click is handled through the looper, so it is idled before isFinishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
