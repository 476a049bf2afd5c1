/*
 * Kinds of status messages passed to the settings handler, such as REFRESH.
 */
package evdedor.android.fasttoggles.settings;

public enum MessageType
{
   REFRESH, SERVICE, LOADING, NORMAL
}
