package com.cylavia.cpusettings;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The tests' hold on stubs/phone: its cpufreq files, and its su. */
class Phone {
	static final String CPUFREQ = "/sys/devices/system/cpu/cpu0/cpufreq/";

	/** Fails unless the run is under stubs/phone, so that no test writes to or reboots a real machine. */
	static void check() throws Exception {
		// Only the stub mounts this tmpfs over cpu0.
		assertTrue("run the tests through stubs/phone",
				new String(Files.readAllBytes(Paths.get("/proc/self/mounts"))).contains("phone /sys/devices/system/cpu/cpu0 tmpfs"));
	}

	static void set(String name, String value) {
		// Writes directly, not through su. The newline is not part of what get returns.
		assertTrue(Rootcommands.fileWriteOneLine(CPUFREQ + name, value + "\n"));
	}

	static String get(String name) {
		return Rootcommands.fileReadOneLine(CPUFREQ + name);
	}

	/** Runs job while su can't be started. */
	static void withoutSu(Runnable job) {
		File su = new File("stubs/bin/su");
		// Clears execute for everyone. finally restores it even if job throws.
		assertTrue(su.setExecutable(false, false));
		try {
			job.run();
		} finally {
			su.setExecutable(true, false);
		}
	}

	/** Runs job while su starts but refuses root. */
	static void denySu(Runnable job) {
		File denied = new File("/sys/devices/system/cpu/cpu0/su.denied");
		// The stub su refuses root while this file exists.
		assertTrue(Rootcommands.fileWriteOneLine(denied.getPath(), ""));
		try {
			job.run();
		} finally {
			denied.delete();
		}
	}
}
