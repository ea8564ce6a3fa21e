/*
 * Exercises Rootcommands inside stubs/phone. The tests check that commands sent through su change
 * cpufreq files, that su failing to start or refusing root comes back as false, that the one-line
 * file helpers cope with present and missing paths, and that reboot goes through su into a log.
 * Phone.check must pass before any test runs.
 */
package com.cylavia.cpusettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootcommandsTest {

	@BeforeClass
	public static void underPhone() throws Exception {
		Phone.check();
	}

	/** Polls for the line that a command which is not waited for writes. */
	private static String eventually(String file, String line) throws InterruptedException {
		// Polls up to 50 times, 100 ms apart, for about five seconds. A null read never equals
		// line, so polling continues. The final read is returned, so a timeout shows as an
		// assertion mismatch.
		for (int i = 0; i < 50 && !line.equals(Rootcommands.fileReadOneLine(file)); i++) {
			Thread.sleep(100);
		}
		return Rootcommands.fileReadOneLine(file);
	}

	@Test
	public void runsCommandsAsRoot() throws Exception {
		Phone.set("scaling_governor", "ondemand");
		// The result compares equal to the bare governor name, without cat's trailing newline.
		assertEquals("ondemand", Rootcommands.executeWithResult("cat " + Phone.CPUFREQ + "scaling_governor\n"));

		assertTrue(Rootcommands.runRootCommand("echo 702000 > " + Phone.CPUFREQ + "scaling_max_freq"));
		assertEquals("702000", Phone.get("scaling_max_freq"));

		// execute does not wait for the shell, so the result is polled.
		Rootcommands.execute("echo 384000 > " + Phone.CPUFREQ + "scaling_min_freq\n");
		assertEquals("384000", eventually(Phone.CPUFREQ + "scaling_min_freq", "384000"));

		DataOutputStream shell = Rootcommands.getRootShell();
		// exit ends the su shell, and close flushes the stream.
		shell.writeBytes("echo powersave > " + Phone.CPUFREQ + "scaling_governor\nexit\n");
		shell.close();
		assertEquals("powersave", eventually(Phone.CPUFREQ + "scaling_governor", "powersave"));
	}

	@Test
	public void runRootCommandIsFalseWhenSuCannotStartOrRootIsDenied() {
		Phone.withoutSu(() -> assertFalse(Rootcommands.runRootCommand("true")));
		Phone.denySu(() -> assertFalse(Rootcommands.runRootCommand("true")));
	}

	@Test
	public void oneLineFiles() {
		String file = Phone.CPUFREQ + "scaling_max_freq";
		assertTrue(Rootcommands.fileWriteOneLine(file, "1026000"));
		assertTrue(Rootcommands.fileExists(file));
		assertEquals("1026000", Rootcommands.fileReadOneLine(file));

		assertFalse(Rootcommands.fileExists(Phone.CPUFREQ + "missing"));
		assertNull(Rootcommands.fileReadOneLine(Phone.CPUFREQ + "missing"));
		// The file sits under a directory that does not exist, so it cannot be created.
		assertFalse(Rootcommands.fileWriteOneLine(Phone.CPUFREQ + "missing/file", "1"));
	}

	@Test
	public void rebootIsRequestedThroughSu() throws Exception {
		Rootcommands.reboot();
		// Under the stub, su records the reboot into this log instead of restarting anything.
		assertEquals("reboot", eventually("/sys/devices/system/cpu/cpu0/reboot.log", "reboot"));
	}
}
