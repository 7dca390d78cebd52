package com.landevel.FunkySmugglers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app as Android would: `mvn -q test -Dtest=Start [-Dactivity=<class>]`, by default
 * the launcher. It plays a phone with mounted storage and free space, starts each activity that the
 * app starts in turn, runs the main looper and background tasks, and prints every activity and
 * dialog message. It clicks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
		String name = System.getProperty("activity", XRayGooglePlayMainActivity.class.getName());
		Deque<Intent> toStart = new ArrayDeque<Intent>();
		toStart.add(new Intent().setClassName("com.landevel.FunkySmugglers", name));
		Deque<Activity> started = new ArrayDeque<Activity>();
		int dialogsShown = 0;
		while (!toStart.isEmpty()) {
			Intent intent = toStart.poll();
			System.out.println("activity: " + intent.getComponent().getClassName());
			try {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				started.add(Robolectric.buildActivity(type, intent).setup().get());
			} catch (RuntimeException e) {
				System.out.println("  failed to start: " + e);
			}
			shadowOf(Looper.getMainLooper()).idle();
			for (; dialogsShown < ShadowDialog.getShownDialogs().size(); dialogsShown++) {
				Dialog dialog = ShadowDialog.getShownDialogs().get(dialogsShown);
				if (dialog instanceof AlertDialog) {
					System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getMessage());
				}
			}
			for (Activity activity : started) {
				for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
					toStart.add(next);
				}
			}
		}
		for (Activity activity : started) {
			System.out.println(activity.getLocalClassName() + (activity.isFinishing() ? ": finished" : ": running"));
		}
	}
}
