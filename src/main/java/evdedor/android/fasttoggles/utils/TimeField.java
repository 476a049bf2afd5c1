package evdedor.android.fasttoggles.utils;

/**
 * Eight constants naming time and date parts, including 12-hour and 24-hour forms.
 */
public enum TimeField {
	HOURS_24, HOURS_12, MINUTES, SECONDS, AMPM, DAY, MONTH, YEAR
}
