/*
 * Runs StartRun under JUnit; unset graphics mode is NATIVE on 64-bit non-aarch hosts, else LEGACY.
 */
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Host program of the app here: Robolectric stands in for the device. Its {@link Device} starts
 * the stand-in backend (unless -Dfarma.r.ws names one already running) and launches MainActivity
 * as the launcher does, then it plays the steps of -Dsteps (see {@link StartRun}), printing each
 * screen's texts and saving screenshots in target/screens where native graphics load.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		if (System.getProperty("robolectric.graphicsMode") == null)
			System.setProperty("robolectric.graphicsMode", System.getProperty("os.arch").contains("64") && !System.getProperty("os.arch").startsWith("aarch") ? "NATIVE" : "LEGACY");
		Result result = JUnitCore.runClasses(StartRun.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
