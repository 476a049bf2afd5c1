/*
 * Lists what to do with an entry's icon, including doing nothing.
 */
package evdedor.android.fasttoggles.settings;

enum IconAction
{
   RECALC_ICON, DELETE_ICON, NULL
}
