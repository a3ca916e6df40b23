/*
 * Robolectric tests drive the about screen by clicking views, then inspect toasts, dialogs,
 * started intents, notifications and broadcasts through shadows. They cover the upgrade path from
 * the server's answer to the installer intent, the defaults when server values are blank, the site
 * link with credentials and its offline refusal, and the hotline with and without a login.
 */
package com.quadalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvovia.agcall.R;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.activity.ui.KcAboutActivity;
import com.quadalor.activity.ui.KcHtmlActivity;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.util.KcMd5;
import com.quadalor.util.KcUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class AboutTest extends AppTestBase {

	private KcAboutActivity about() {
		// setup runs the full create-start-resume cycle, so the screen reads the preferences as
		// they stand at this call.
		return Robolectric.buildActivity(KcAboutActivity.class).setup().get();
	}

	private AlertDialog checkUpgrade(KcAboutActivity about) {
		about.findViewById(R.id.check_upgrade).performClick();
		// Advancing the main looper by one second of fake time lets posted work run, so the dialog
		// from the check exists before it is fetched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void upgradeFromServerIsDownloadedAndOffered() throws Exception {
		probeServer();
		KcAboutActivity about = about();
		assertEquals("400-000-0000", ((TextView) about.findViewById(R.id.kf_mobile)).getText().toString());
		assertEquals("客服时间：8:00-22:00", ((TextView) about.findViewById(R.id.kf_time)).getText().toString());
		assertEquals("版本：" + DfineAction.v, ((TextView) about.findViewById(R.id.version_info_textview)).getText().toString());

		AlertDialog dialog = checkUpgrade(about);
		assertEquals("1.0.6：通话更清晰，修复已知问题", shadowOf(dialog).getMessage().toString());
		// The positive button starts the download; its thread runs apart from the test, so the
		// test polls until the single notification shows the finished text.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() == 1
				&& "下载完成".equals(shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text")));
		// A finished download ends in an install intent with the package-archive type.
		assertEquals("application/vnd.android.package-archive", nextStarted().getType());
	}

	@Test
	public void newestVersionAndDefaultsWithoutServerValues() {
		for (String key : new String[] { "service_phone", "JKey_UpgradeUrl" }) {
			// Blank values make the screen fall back to its built-in hotline and report that no
			// upgrade is needed.
			KcUserConfig.setData(ctx, key, "");
		}
		KcAboutActivity about = about();
		assertEquals("000-00000000", ((TextView) about.findViewById(R.id.kf_mobile)).getText().toString());
		about.findViewById(R.id.kf_mobile_layout).performClick();
		assertEquals("tel:000-00000000", nextStarted().getDataString());
		checkUpgrade(about);
		assertEquals("您的明说 版本已是最新版本，无需升级！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void officialSiteCarriesAccountAndNeedsNetwork() {
		login();
		about().findViewById(R.id.mobile_gw).performClick();
		Intent page = nextStarted();
		assertEquals(KcHtmlActivity.class.getName(), page.getComponent().getClassName());
		// The expected link embeds the account and the MD5 hex of its password, never the plain
		// text.
		String url = "https://wap.provider.example?userDto.account=10001&userDto.password=" + KcMd5.md5("123456");
		assertEquals(url, page.getStringExtra("url"));
		KcHtmlActivity html = Robolectric.buildActivity(KcHtmlActivity.class, page).setup().get();
		// The page activity must load exactly the url extra in its WebView and take its title from
		// the title extra.
		assertEquals(url, shadowOf((WebView) html.findViewById(R.id.wv_all_right_site)).getLastLoadedUrl());
		assertEquals(page.getStringExtra("title"), html.getTitle());

		disconnect();
		about().findViewById(R.id.mobile_gw).performClick();
		// With no connection, the same click shows the no-network toast instead of opening the
		// page.
		assertEquals(ctx.getString(R.string.not_network_connon_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hotlineDialsWhenLoggedOut() {
		KcUserConfig.setData(ctx, "service_phone", "400-000-0000");
		about().findViewById(R.id.kf_mobile_layout).performClick();
		Intent dial = nextStarted();
		// Without a stored account, the hotline goes straight to the dialer with a tel: address.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	@Test
	public void hotlineOffersAppCallWithBalance() throws Exception {
		KcHttpTools.getInstance(ctx).setUrl_and_port(SERVER);
		KcUserConfig.setData(ctx, "service_phone", "400-000-0000");
		login();
		// The balance request runs synchronously here, so its stored fields are in place before
		// the screen is built.
		KcUtil.startLoadInfo(ctx);
		KcAboutActivity about = about();
		about.findViewById(R.id.kf_mobile_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button keeps the system dialer, which the next started intent confirms.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());

		// The positive button must finish the about screen, open MainActivity and broadcast the
		// number; the test polls for the last broadcast because it may arrive later.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(about.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		waitFor(() -> sent.size() > 0 && "400-000-0000".equals(sent.get(sent.size() - 1).getStringExtra("callNumber")));
	}
}
