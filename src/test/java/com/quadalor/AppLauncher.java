/*
 * Drives the app the way a device launcher and a user would and prints what each screen shows.
 * launch() reads a queue of steps, opens the launcher intent, then alternates: any intent the app
 * started is opened first, and a step is taken only when nothing new was started. After every open
 * or step, rest() advances the main looper and real time, reports new dialogs and toasts, and
 * returns the next started intent. open() resolves each intent against the app's own manifest and
 * makes the result the current screen. step() and find() search the visible view tree of that
 * screen, or of a showing dialog.
 */
package com.quadalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Plays the host, no more: starts the app from its MAIN/LAUNCHER intent, opens each screen the app
 * starts and prints what it shows. -Dsteps="a;b=c" taps the view (or menu item) showing "a" and
 * types "c" into the field hinted "b", one step each time the app rests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	/**
	 * The Robolectric application shared by every call, used to resolve intents and to read which
	 * activities were started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The activity most recently opened by open(); step() searches it and calls its menu. An
	 * intent that does not resolve leaves it unchanged.
	 */
	private Activity screen;
	/**
	 * The last dialog already printed, kept so that a dialog stays on screen across many rest()
	 * rounds but is printed only once. step() also uses it as its search root while it is showing.
	 */
	private Dialog shownDialog;
	/**
	 * How many toasts have been reported so far; rest() compares it with Robolectric's running
	 * total.
	 */
	private int toasts;

	@Test
	public void launch() throws Exception {
		// With no property, "".split(";") gives one empty entry, and remove("") then empties the
		// queue. remove only drops the first empty entry, so "a;;;b" still leaves one empty step.
		Deque<String> steps = new ArrayDeque<>(Arrays.asList(System.getProperty("steps", "").split(";")));
		steps.remove("");
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// The loop ends only when rest() found no started activity in its whole 3 s and every step
		// has been taken.
		while (intent != null || !steps.isEmpty()) {
			if (intent != null) {
				open(intent);
			} else {
				step(steps.poll());
			}
			intent = rest();
		}
	}

	private void open(Intent intent) throws Exception {
		// A null result means no activity in this app's package matches, for example a dial
		// intent. It is printed and skipped, and the previous screen stays current.
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		if (info == null) {
			System.out.println("== outside the app: " + intent);
			return;
		}
		// setup() runs the activity through create, start and resume, so the printed tree is the
		// resumed layout.
		screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
				.setup().get();
		System.out.println("== " + info.activityInfo.name);
		print(screen.getWindow().getDecorView());
	}

	/** Lets the app run (its clock and its threads) until it starts a screen or has been idle 3 s. */
	private Intent rest() throws InterruptedException {
		// Each of the 30 rounds moves the looper clock 100 ms and also sleeps 100 ms of real time,
		// so work on background threads can post back before the next round.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The identity check against shownDialog keeps one dialog from being printed again in
			// every round. A dismissed dialog is skipped.
			if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
				shownDialog = dialog;
				System.out.println("-- dialog");
				print(dialog.getWindow().getDecorView());
			}
			// Only the latest toast's text is printed, so two toasts shown in the same round
			// appear as one line.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
			}
			// getNextStartedActivity pops one intent. Any others the app started stay queued and
			// are returned by later rest() calls.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	private void step(String step) {
		System.out.println(">> " + step);
		// The limit of 2 keeps any further '=' in the typed text: "b=c=d" types "c=d" into the
		// field hinted "b".
		String[] typed = step.split("=", 2);
		// A showing dialog takes the taps, because the activity behind it is not what the user
		// would reach.
		View root = shownDialog != null && shownDialog.isShowing() ? shownDialog.getWindow().getDecorView()
				: screen.getWindow().getDecorView();
		View view = find(root, typed[0]);
		// Text is typed only into an EditText. A "b=c" step whose label matches any other view
		// clicks that view and ignores "c".
		if (view instanceof EditText && typed.length == 2) {
			((EditText) view).setText(typed[1]);
		} else if (view != null) {
			view.performClick();
		} else {
			// Fallback when no visible view matches. The options menu is built again, and the
			// whole step string, including any "=..." part, is compared with each title. Every
			// item with that title is selected, and no match does nothing.
			RoboMenu menu = new RoboMenu(screen);
			screen.onCreateOptionsMenu(menu);
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (step.equals(String.valueOf(item.getTitle()))) {
					screen.onOptionsItemSelected(item);
				}
			}
		}
	}

	/**
	 * Depth-first search in layout order; the first visible TextView whose text or hint equals the
	 * label wins. isShown() also checks ancestors, so nothing inside a hidden group can match.
	 */
	private static View find(View view, String label) {
		if (view instanceof TextView && view.isShown() && (label.equals(String.valueOf(((TextView) view).getText()))
				|| label.equals(String.valueOf(((TextView) view).getHint())))) {
			return view;
		}
		// The loop condition is false for leaf views, so only ViewGroups are descended into.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * ViewGroups themselves print nothing; only their visible leaves do, indented under the
	 * screen's "==" header.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			// An empty field prints its hint in brackets instead, so input fields stay
			// identifiable. A field with neither text nor hint prints "[null]".
			System.out.println("   " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		} else if (view.isShown() && !(view instanceof ViewGroup)) {
			System.out.println("   <" + view.getClass().getSimpleName() + ">");
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
