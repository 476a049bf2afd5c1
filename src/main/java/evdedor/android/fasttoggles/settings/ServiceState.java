/*
 * Mutable record of one service's message kind, toggle status, order, widget id and service id.
 * The numbers start at -1 and the status at NOT_AVAIBLE until they are set.
 */
package evdedor.android.fasttoggles.settings;

import evdedor.android.fasttoggles.utils.ToggleState;

public final class ServiceState
{
    public MessageType  kind;
    public ToggleState  status     = ToggleState.NOT_AVAIBLE;
    public int          order      = -1;
    public int          widgetId = -1;
    public int          serviceId  = -1;

}
