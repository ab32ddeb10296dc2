package net.mitazo.eclipses;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric, its host here, and prints what it shows:
 * mvn -q test-compile exec:java shows the launcher's screen, and -Dexec.args=widget the
 * home-screen widget (see AppScreen).
 */
public class Start {

	public static void main(String[] args) {
		String screen = args.length > 0 ? args[0] : "app";
		Result result = new JUnitCore().run(Request.method(AppScreen.class, screen));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Robolectric's main thread is not a daemon, so the JVM would not end by itself.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
