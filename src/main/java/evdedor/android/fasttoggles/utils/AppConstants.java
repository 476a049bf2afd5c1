/*
 * Holds shared application values: two timestamp formats, a logging level of WARNING, the platform
 * line and file separators read from system properties when the class loads, a default limit of
 * ten, and the set of toggle states that count as unavailable.
 */
package evdedor.android.fasttoggles.utils;

import java.text.SimpleDateFormat;
import java.util.EnumSet;
import java.util.logging.Level;

public final class AppConstants {
	static {
		new SimpleDateFormat("HHmmssyyyyMMdd");
	}
	public static final SimpleDateFormat fullTimestampFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
	public static final SimpleDateFormat shortTimestampFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	public static final Level logLevel = Level.WARNING;
	public static final String lineSeparator = System.getProperty("line.separator");
	public static final String fileSeparator = System.getProperty("file.separator");
	public static int defaultLimit = 10;
	public static EnumSet unavailableStates = EnumSet.of(ToggleState.NOT_AVAIBLE, ToggleState.NULL, ToggleState.NOT_FREE);
}
