/*
 * Final class with no fields or methods, so it holds no state.
 */
package evdedor.android.fasttoggles;

final class EnumSwitchMap {
}
