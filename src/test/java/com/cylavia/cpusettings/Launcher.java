package com.cylavia.cpusettings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its launcher would, under Robolectric, and prints what the screen shows once
 * the readout has had time to come. Kept out of the default test run; the README's start command
 * runs it through stubs/phone.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The activity comes from the manifest's launch intent, so this follows whichever activity
		// the manifest marks.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
		// Gives the readout time to arrive, then runs what it posted.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		print(controller.get().findViewById(android.R.id.content));
		controller.stop();
	}

	/**
	 * Walks the tree depth first in layout order. Buttons extend TextView, so their labels print
	 * too.
	 */
	private void print(View view) {
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
