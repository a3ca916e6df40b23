/*
 * Tests the screen flow from launch to the main screen. The flow runs through the rules screen and
 * login, a dial intent with an ad link, the ad home page's link handling, and the test screen's
 * layout. Each test builds activities one at a time with Robolectric and follows the app by
 * popping the intents it started, rather than by letting Android start them. Steps that reach the
 * local server run on other threads and are awaited with waitFor. All other checks are made
 * directly after the click.
 */
package com.quadalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.ixvovia.agcall.R;
import com.quadalor.activity.frame.AllRightSiteAct;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.activity.sildingscreen.KcWelcomeNewMainActivity;
import com.quadalor.activity.ui.KcAboutActivity;
import com.quadalor.activity.ui.KcProvisionActivity;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class LaunchFlowTest extends AppTestBase {
	/**
	 * Carries no component; buildActivity fills in the class being built.
	 */
	private final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	private String startedClass() {
		// Pops the next started intent; fails with a NullPointerException when the app started
		// nothing.
		return nextStarted().getComponent().getClassName();
	}

	@Test
	public void firstRunShowsRulesAndAgreeLeadsToLogin() throws Exception {
		// On a first run the agreement setting is unset, so the splash screen sends the user to
		// the rules screen.
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		assertEquals(KcProvisionActivity.class.getName(), startedClass());

		KcProvisionActivity rules = Robolectric.buildActivity(KcProvisionActivity.class).setup().get();
		// Agreeing stores the flag and starts the splash screen again.
		rules.findViewById(R.id.provision_agree).performClick();
		assertTrue(KcUserConfig.getDataBoolean(ctx, KcUserConfig.JKEY_AGREE_SERVISE, false));
		Intent restart = nextStarted();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

		// Now agreed but with no account stored, so the splash screen goes to login and finishes
		// itself.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
		assertEquals(KcWelcomeNewMainActivity.class.getName(), startedClass());
		assertTrue(splash.isFinishing());
		// The background work after the splash screen writes these settings later; waiting on
		// ShortCut ensures the install-record flags checked next are already written.
		waitFor(() -> !KcUserConfig.getDataBoolean(ctx, "ShortCut", true));
		assertFalse(KcUserConfig.getDataBoolean(ctx, "recordinstall_no_uid", true));
		assertTrue(KcUserConfig.getDataBoolean(ctx, "recordinstall_with_uid", false));
	}

	@Test
	public void disagreeLeavesTheApp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		KcProvisionActivity rules = Robolectric.buildActivity(KcProvisionActivity.class).setup().get();
		// Disagreeing finishes the rules screen and also the splash screen that opened it.
		rules.findViewById(R.id.provision_disagree).performClick();
		assertTrue(rules.isFinishing());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void loginRefusesEmptyAndWrongAndAcceptsRight() throws Exception {
		KcHttpTools.getInstance(ctx).setUrl_and_port(SERVER);
		KcWelcomeNewMainActivity login = Robolectric.buildActivity(KcWelcomeNewMainActivity.class).setup().get();
		EditText account = login.findViewById(R.id.login_account);
		EditText password = login.findViewById(R.id.login_password);
		account.setText("13800000001");
		// An empty password is refused at once with a toast and no request. That is why no waitFor
		// is used here.
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());

		password.setText("000000");
		login.findViewById(R.id.login_btn).performClick();
		// The server rejects the wrong password, and the reply comes back on another thread, so
		// the toast is awaited. No account may be stored.
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(KcUserConfig.checkHasAccount(ctx));

		password.setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// A correct login stores the uid the server answers, "10001" for this account, and then
		// opens the main screen.
		waitFor(() -> KcUserConfig.checkHasAccount(ctx));
		assertEquals("10001", KcUserConfig.getDataString(ctx, "PREFS_ID_OF_KC"));
		assertEquals(MainActivity.class.getName(), startedClass());
	}

	@Test
	public void dialedNumberAndLinkReachMainScreen() throws Exception {
		KcHttpTools.getInstance(ctx).setUrl_and_port(SERVER);
		// Agreed and logged in, so the splash screen goes straight to the main screen.
		KcUserConfig.setData(ctx, KcUserConfig.JKEY_AGREE_SERVISE, true);
		login();
		// The encoded "+86" prefix is expected to be removed from the number, which is why the
		// extra checked below is "13900000000".
		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:%2B8613900000000"))
				.putExtra("messagelink", "agadspace://http://ad.example/x");
		Robolectric.buildActivity(SplashActivity.class, dial).setup();
		// The main screen is started only after the looper clock has advanced; 2.5 s of virtual
		// time lets that happen in this test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("13900000000", main.getStringExtra("systemCallNumber"));
		waitFor(() -> !KcUserConfig.getDataBoolean(ctx, "ShortCut", true));
		// The balance comes from the server's data for uid 10001 and is stored as a string.
		assertEquals("5.00", KcUserConfig.getDataString(ctx, "BASICBALANCE"));
		assertFalse(KcUserConfig.getDataBoolean(ctx, "recordinstall_with_uid", true));

		MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		Intent site = nextStarted();
		assertEquals(AllRightSiteAct.class.getName(), site.getComponent().getClassName());
		assertEquals("http://ad.example/x", site.getStringExtra("ad_url"));
		// The last broadcast carries the dialed number to the call action.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent call = sent.get(sent.size() - 1);
		assertEquals("com.sangcall.action.setcallphone", call.getAction());
		assertEquals("13900000000", call.getStringExtra("callNumber"));
		// The first options item opens the About screen.
		assertTrue(shadowOf(screen).clickMenuItem(0));
		assertEquals(KcAboutActivity.class.getName(), startedClass());

		AllRightSiteAct page = Robolectric.buildActivity(AllRightSiteAct.class, site).setup().get();
		// The site screen loads the ad_url into its WebView, and its back button finishes it.
		assertEquals("http://ad.example/x", shadowOf((WebView) page.findViewById(R.id.wv_all_right_site)).getLastLoadedUrl());
		page.findViewById(R.id.all_right_site_back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void adHomePageLoadsStoredUrlAndHandlesLinks() {
		login();
		// A stored ad home URL is loaded with the uid and bid query appended, e.g.
		// "...home?uid=10001&bid=ag...".
		KcUserConfig.setData(ctx, KcUserConfig.Index_Ad_Url, "http://ad.example/home");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = main.findViewById(R.id.wv_adver_show);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://ad.example/home?uid=10001&bid=ag"));
		WebViewClient client = shadowOf(web).getWebViewClient();

		// The client is called directly, as the WebView would call it for a link the page follows;
		// tel: links open the dialer.
		client.shouldOverrideUrlLoading(web, "tel:10086");
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());

		client.shouldOverrideUrlLoading(web, "agadspace://http://ad.example/p");
		assertEquals("http://ad.example/p", nextStarted().getStringExtra("ad_url"));

		// An .apk link is handed to a VIEW intent, and the WebView's last loaded URL also becomes
		// that link.
		client.shouldOverrideUrlLoading(web, "http://ad.example/a.apk");
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		assertEquals("http://ad.example/a.apk", shadowOf(web).getLastLoadedUrl());

		// Refresh shows a dialog whose message is the weibo_refreshing string.
		main.findViewById(R.id.refsh).performClick();
		assertEquals(ctx.getString(R.string.weibo_refreshing),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void testScreenShowsSplashLayout() {
		// Fully qualified because org.junit.Test is imported under the same simple name.
		com.quadalor.Test screen = Robolectric.buildActivity(com.quadalor.Test.class).setup().get();
		assertNotNull(screen.findViewById(R.id.splash_screen_iv));
	}
}
