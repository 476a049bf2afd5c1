/*
 * Serializable holder for four settings maps, filled by
 * WidgetSettings.getInstanceWidgetSettingsDop with shallow copies of the maps of the same names.
 */
package evdedor.android.fasttoggles.settings;

import java.io.Serializable;
import java.util.TreeMap;

public class WidgetSettingsDop implements Serializable
{
    private static final long serialVersionUID = -5437961417377638487L;
    
    public TreeMap global_colors;
    public TreeMap app_packages;
    public TreeMap services_params;
    public TreeMap saved_widgets;

}
