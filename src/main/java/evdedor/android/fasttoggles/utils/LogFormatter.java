/*
 * Formats java.util.logging records into a multi-line block. The first line is a header with the
 * timestamp, device model, Android release, CPU ABI, and source class and method. The level and
 * the formatted message follow, then any attached stack trace.
 */
package evdedor.android.fasttoggles.utils;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public final class LogFormatter extends SimpleFormatter {
	@Override
	public final String format(LogRecord record) {
		Date date = new Date(record.getMillis());

		// 240 is only the starting capacity; longer entries make the buffer grow.
		StringBuffer out = new StringBuffer(240);
		// The leading separator puts a line break between consecutive records.
		out.append(AppConstants.lineSeparator);
		out.append("[" + AppConstants.fullTimestampFormat.format(date).toString() + " | " + Build.MODEL + ", " + Build.VERSION.RELEASE + ", " + Build.CPU_ABI + " | " + record.getSourceClassName() + ", " + record.getSourceMethodName() + "]");
		out.append(AppConstants.lineSeparator);
		// formatMessage is inherited and fills the record's parameters into its message.
		out.append("[" + record.getLevel() + "] " + formatMessage(record));
		out.append(AppConstants.lineSeparator);

		Throwable t = record.getThrown();
		// Records without a throwable end after the message line.
		if (t != null) {
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer, true);
			t.printStackTrace(printWriter);
			out.append(writer.toString());
		}

		return out.toString();
	}
}
