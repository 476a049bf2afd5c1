package evdedor.android.fasttoggles.utils;

/**
 * An empty, package-private final class with no members.
 */
final class TimeFieldSwitchMap {
}
