/*
 * Enum with three constants, visible only inside this package.
 */
package evdedor.android.fasttoggles;

enum LoadMode {
	NORMAL, 
	EXEC,
	REMOVE_LOADING

}
