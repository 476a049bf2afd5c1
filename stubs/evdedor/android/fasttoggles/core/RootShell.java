package evdedor.android.fasttoggles.core;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for a device's root shell (su / sh). This machine is no Android device: nothing is
 * run. Every command is recorded, and the answer is that of a device without root: su fails
 * (exit 1, "su: not found"); a plain shell command is taken (exit 0, no output).
 */
public final class RootShell {

	private static final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

	private RootShell() {
	}

	public static Pair<Integer, String> run(boolean su, String... commands) {
		for (String command : commands)
			asked.add((su ? "su: " : "sh: ") + command);
		return su ? new Pair<Integer, String>(1, "su: not found") : new Pair<Integer, String>(0, "");
	}

	/** What the shell was asked so far, each as "su: cmd" or "sh: cmd". */
	public static List<String> asked() {
		synchronized (asked) {
			return new ArrayList<String>(asked);
		}
	}
}
