/*
 * Drives ActivitySeting under Robolectric against the cpufreq files that Phone writes. The tests
 * check that the screen shows the current governor and frequency, that choices picked in the
 * dialogs reach the cpufreq files through su, that failures show a toast and leave files and
 * labels unchanged, and that choices are saved across stop. Phone.check runs once before any test,
 * so nothing writes to a real device. open() must run before text or dialog, since both read
 * through controller.
 */
package com.cylavia.cpusettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitySetingTest {
	/**
	 * Null until open(), which is why tearDown stops it only when set.
	 */
	private ActivityController<ActivitySeting> controller;

	@BeforeClass
	public static void underPhone() throws Exception {
		Phone.check();
	}

	@Before
	public void setUp() {
		// Each test starts from these four files, so later indexes are fixed: "performance" is row
		// 4 of the governor list, and 1026000 is row 2 of the frequency list.
		Phone.set("scaling_available_governors", "conservative ondemand userspace powersave performance ");
		Phone.set("scaling_available_frequencies", "384000 702000 1026000 1512000 ");
		Phone.set("scaling_governor", "performance");
		Phone.set("scaling_cur_freq", "1026000");
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.stop();
		}
	}

	private void open() {
		controller = Robolectric.buildActivity(ActivitySeting.class).setup();
	}

	private String text(int id) {
		return ((TextView) controller.get().findViewById(id)).getText().toString();
	}

	/** Clicks the button and returns its dialog. */
	private AlertDialog dialog(int button) {
		controller.get().findViewById(button).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void waitForReadout() throws InterruptedException {
		// Sleeps over a second of wall time, then idles the main looper so that any tasks posted
		// to it run before the TextView is read.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensOnTheCurrentGovernor() {
		open();
		assertEquals("当前模式 performance", text(R.id.textCurrent));
	}

	@Test
	public void readoutFollowsCurFreqUntilStop() throws Exception {
		open();
		Phone.set("scaling_cur_freq", "1512000");
		waitForReadout();
		// 1512000 kHz divided by 1000 gives "1512 MHz".
		assertEquals("1512 MHz", text(R.id.tvcpuvalue));

		// After stop, a new cur_freq must not reach the screen, so the old 1512 value stays.
		controller.stop();
		waitForReadout();
		Phone.set("scaling_cur_freq", "702000");
		waitForReadout();
		assertEquals("1512 MHz", text(R.id.tvcpuvalue));
	}

	@Test
	public void governorChoiceIsWrittenThroughSu() {
		open();
		AlertDialog dialog = dialog(R.id.btworktype);
		assertEquals(4, dialog.getListView().getCheckedItemPosition());
		// Row 3 of "conservative ondemand userspace powersave performance" is powersave.
		shadowOf(dialog).clickOnItem(3);
		assertEquals("powersave", Phone.get("scaling_governor"));
		assertEquals("当前模式 powersave", text(R.id.textCurrent));
		assertEquals("设置成功，当前CPU模式为powersave", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void governorFailsWhenSuCannotStartOrRootIsDenied() {
		open();
		AlertDialog dialog = dialog(R.id.btworktype);
		// withoutSu clears the execute bit on su, and denySu lets su start but refuse root. In
		// both cases the file, the label and the toast must show failure.
		Phone.withoutSu(() -> shadowOf(dialog).clickOnItem(3));
		assertEquals("performance", Phone.get("scaling_governor"));
		assertEquals("当前模式 performance", text(R.id.textCurrent));
		assertEquals("设置失败请重试", ShadowToast.getTextOfLatestToast());

		AlertDialog again = dialog(R.id.btworktype);
		Phone.denySu(() -> shadowOf(again).clickOnItem(3));
		assertEquals("当前模式 performance", text(R.id.textCurrent));
		assertEquals("设置失败请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void frequencyWritesAreFalseWhenRootIsDenied() {
		Phone.denySu(() -> {
			// With root refused, both writers report false rather than throwing.
			assertFalse(new Cpusetting().writeCpufrequencyMax("702000"));
			assertFalse(new Cpusetting().writeCpufrequencyMin("702000"));
		});
	}

	@Test
	public void opensWithoutTheAvailableLists() {
		// With both lists gone, the dialogs are empty, but the label still comes from
		// scaling_governor.
		new File(Phone.CPUFREQ + "scaling_available_governors").delete();
		new File(Phone.CPUFREQ + "scaling_available_frequencies").delete();
		open();
		assertEquals("当前模式 performance", text(R.id.textCurrent));
		assertEquals(0, dialog(R.id.btworktype).getListView().getCount());
		assertEquals(0, dialog(R.id.btCPUmaxfrequency).getListView().getCount());
	}

	@Test
	public void maxFrequencyChoiceIsWritten() {
		open();
		// Row 2 of "384000 702000 1026000 1512000" is 1026000.
		shadowOf(dialog(R.id.btCPUmaxfrequency)).clickOnItem(2);
		assertEquals("1026000", Phone.get("scaling_max_freq"));
	}

	@Test
	public void minFrequencyChoiceIsWritten() {
		open();
		// Row 1 is 702000.
		shadowOf(dialog(R.id.btCPUminfrequency)).clickOnItem(1);
		assertEquals("702000", Phone.get("scaling_min_freq"));
	}

	@Test
	public void choicesAreRememberedAcrossStop() {
		open();
		shadowOf(dialog(R.id.btCPUmaxfrequency)).clickOnItem(2);
		shadowOf(dialog(R.id.btCPUminfrequency)).clickOnItem(1);
		shadowOf(dialog(R.id.btworktype)).clickOnItem(0);
		controller.stop();
		// The frequencies are saved as row indexes, but the mode is saved by name, so row 0 is
		// stored as "conservative".
		assertEquals(2, Settings.System.getInt(controller.get().getContentResolver(), "CPUfrequencymax", -1));
		assertEquals(1, Settings.System.getInt(controller.get().getContentResolver(), "CPUfrequencymin", -1));
		assertEquals("conservative", Settings.System.getString(controller.get().getContentResolver(), "CPUmode"));

		// A fresh activity reads the saved indexes back as the checked rows.
		open();
		assertEquals(2, dialog(R.id.btCPUmaxfrequency).getListView().getCheckedItemPosition());
		assertEquals(1, dialog(R.id.btCPUminfrequency).getListView().getCheckedItemPosition());
	}

	@Test
	public void unknownGovernorChecksRowOne() {
		// schedutil is not in the available list, and the checked row then falls to 1.
		Phone.set("scaling_governor", "schedutil");
		open();
		assertEquals(1, dialog(R.id.btworktype).getListView().getCheckedItemPosition());
	}

	@Test
	public void toMHzTruncates() {
		// 999999 / 1000 is 999, so the value is truncated and not rounded up to 1000.
		assertEquals("999 MHz", new Cpusetting().toMHz("999999"));
	}
}
