/*
 * Root of the serialized settings. It holds live widgets keyed by widget id, named saved-widget
 * snapshots, global parameters and colours, per-service parameters and app packages. Saving clones
 * a live Widget into saved_widgets with widget_id -1. copySavedWidget clones a snapshot back into
 * a live slot and keeps that slot's id, order and settings intent. A live widget's name records
 * which snapshot it matches, so deleting or reusing a snapshot clears that name on other widgets.
 * Most methods log exceptions and return false.
 */
package evdedor.android.fasttoggles.settings;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.widget.WidgetSwitch;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

public class WidgetSettings implements Serializable
{
    private static final long serialVersionUID = -4603586844459704952L;
        
    // SAVE
    public HashMap global_params;
    public TreeMap global_colors;
    public TreeMap widgets;
    public TreeMap services_params;
    public TreeMap saved_widgets;
    public TreeMap app_packages;

    public WidgetSettings()
    {
        this.global_params = new HashMap(10);
        this.widgets = new TreeMap();
        this.services_params = new TreeMap();
        this.saved_widgets = new TreeMap();
        this.global_colors = new TreeMap();
        this.app_packages = new TreeMap();
    }

    /**
     * Returns false only when the name is already taken; a missing widget or an exception still
     * returns true. It also gives the live widget the snapshot's name.
     */
    public boolean addNewSavedWidget(String saved_widget_name, int widget_id)
    {
        try
        {
            Widget widget = (Widget) this.widgets.get(widget_id);
            if(widget != null)
            {
                if(this.saved_widgets != null && this.saved_widgets.containsKey(saved_widget_name))
                {
                    return false;
                }
                
                Widget clone = (Widget) widget.clone();
                widget.name = saved_widget_name;
                clone.name = saved_widget_name;
                // -1 marks the clone as a snapshot that belongs to no live widget.
                clone.widget_id = -1;
                this.saved_widgets.put(saved_widget_name, clone);
            }
        }
        catch(Exception e)
        {
            ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
        }
        
        return true;
    }
    
    /**
     * Works only when widget_id is already in widgets. The order id and name come from the widget
     * that ServiceRegistry.getSettings().getWidget returns for that id, and the entry in widgets
     * is then replaced by the clone.
     */
    public boolean copySavedWidget(Widget saved_widget, int widget_id)
    {
        try
        {
            if(saved_widget != null && this.widgets != null && this.widgets.containsKey(widget_id))
            {
                Widget widget = ServiceRegistry.getSettings().getWidget(widget_id);
                Widget clone = (Widget) saved_widget.clone();
                
                // Set widget_id
                clone.widget_id = widget_id;
                
                // Set order id
                clone.order_id = widget.order_id;
                clone.order_name = widget.order_name;
                
                // Set pending intents
                Intent pending_intent = new Intent("action_pending_settings", Uri.parse(String.valueOf(widget_id)), ServiceRegistry.getContext(), WidgetSwitch.class);
                pending_intent.putExtra("widget_id", widget_id);
                clone.action_settings = PendingIntent.getBroadcast(ServiceRegistry.getContext(), 0, pending_intent, 0);
    
                if(this.widgets != null && this.widgets.size() > 0)
                {
                    Set<Map.Entry<Object, Widget>> ws = this.widgets.entrySet();    
                    for (Map.Entry<Object, Widget> ws1 : ws)
                    {
                        // Only the first other widget found with the same name has its name
                        // cleared, and then the loop stops.
                        if(ws1.getValue().widget_id != widget_id && ws1.getValue().name.equals(saved_widget.name))
                        {
                            ws1.getValue().name = "";
                            break;
                        }
                    }
                }
                
                clone.name = saved_widget.name;
                this.widgets.put(widget_id, clone);

                return true;
            }
        }
        catch(Exception e)
        {
            ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
        }
        
        return false;
    }
    
    /**
     * Returns false when no snapshot has this name. Otherwise every live widget carrying the name
     * loses it, and the snapshot is removed.
     */
    public boolean deleteSavedWidget(String saved_widget_name) 
    {
        try
        {
            if(this.saved_widgets != null && this.saved_widgets.containsKey(saved_widget_name))
            {
                if(this.widgets != null && this.widgets.size() > 0)
                {
                    Set<Map.Entry<Object, Widget>> ws = this.widgets.entrySet();    
                    for (Map.Entry<Object, Widget> ws1 : ws)
                    {
                        if(ws1.getValue().name.equals(saved_widget_name))
                        {
                            ws1.getValue().name = "";
                        }
                    }
                }
                
                this.saved_widgets.remove(saved_widget_name);
                return true;
            }
        }
        catch(Exception e)
        {
            ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
        }
        
        return false;
    }

    /**
     * Only these four maps are copied, and each copy is shallow, so the values are shared; widgets
     * and global_params are left out.
     */
    public WidgetSettingsDop getInstanceWidgetSettingsDop()
    {
        WidgetSettingsDop ret = new WidgetSettingsDop();
        
        ret.saved_widgets = (TreeMap) this.saved_widgets.clone();
        ret.services_params = (TreeMap) this.services_params.clone();
        ret.global_colors = (TreeMap) this.global_colors.clone();
        ret.app_packages = (TreeMap) this.app_packages.clone();
        
        return ret;
    }
    
    /**
     * Moves a snapshot to a new key by storing a clone under new_name, which replaces any snapshot
     * already there, and removing the old key. The widget for ServiceRegistry's current widget id
     * is renamed as well.
     */
    public boolean renameWidget(String key, String new_name)
    {
        try
        {
            if(this.saved_widgets.containsKey(key))
            {
                Widget w = (Widget) this.saved_widgets.get(key);
                if(w != null)
                {
                    Widget clone = (Widget) w.clone();
                    clone.name = new_name;
                    
                    Widget ww = ServiceRegistry.getSettings().getWidget(ServiceRegistry.getSettings().getWidgetId());
                    if(ww != null)
                    {
                        ww.name = new_name;
                    }
                    
                    this.saved_widgets.remove(key);
                    this.saved_widgets.put(new_name, clone);
                    return true;
                }
            }
        }
        catch(Exception e)
        {
            ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
        }
        
        return false;
    }

    /**
     * Unlike addNewSavedWidget, this replaces a snapshot with the same name, leaves the live
     * widget's name as it is, and returns false when id is not in widgets.
     */
    public boolean saveWidget(String name, int id)
    {
        try
        {
            Widget w = (Widget) this.widgets.get(id);
            if(w != null)
            {
                Widget clone = (Widget) w.clone();
                clone.name = name;
                clone.date_create = Calendar.getInstance().getTime();
                clone.widget_id = -1;
                this.saved_widgets.put(name, clone);
                return true;
            }
        }
        catch(Exception e)
        {
            ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
        }
        
        return false;
    }

}
