/*
 * Holds one widget's stored layout and parameters together with transient runtime state. The
 * fields marked SAVE are serialized. The transient ones are rebuilt by the constructor and by
 * clone. clone builds a fresh Widget, copies the saved maps one level deep, resets the date and
 * the runtime maps, and makes its own settings PendingIntent.
 */
package evdedor.android.fasttoggles.settings;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.widget.WidgetSwitch;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Widget implements Serializable, Cloneable
{
    private static final long serialVersionUID = 8470597295351884139L;
    
    // SAVE
    public Integer widget_id;
    public Integer order_id;
    public String  order_name;
    public Date    date_create;
    public HashMap widget_params;
    public TreeMap services;
    public TreeMap services_on_widget;
    public TreeMap service_colors;
    public String  name = "";

    // NO_SAVE
    public transient HashMap      widget_params_tmp;
    public transient SparseArray  uris;
    public transient SparseArray  params_uris;
    public transient PendingIntent action_settings;

    /**
     * Widget ids -2 and -1 get the names "#1" and "#2"; any other id gets order_id minus 2, e.g.
     * order 5 gives "3".
     */
    public Widget(int widget_id, int order_id)
    {
        this.widget_id = widget_id;
        this.order_id = order_id;
        
        switch(this.widget_id)
        {
            case -2:
                this.order_name = "#1";
                break;
                
            case -1:
                this.order_name = "#2";
                break;
                
            default:
                this.order_name = String.valueOf(this.order_id - 2);
        }

        this.date_create = Calendar.getInstance().getTime();
        
        // Services start with a single entry
        this.services = new TreeMap();
        // services starts as key 1 mapped to an inner map {1 = -1}; services_on_widget and
        // service_colors start empty.
        TreeMap tmp_map = new TreeMap();
        tmp_map.put(1, -1);
        this.services_on_widget = new TreeMap();
        this.services.put(1, tmp_map);

        this.widget_params = new HashMap(10);
        this.widget_params_tmp = new HashMap(10);
        this.service_colors = new TreeMap();

        this.uris = new SparseArray(400);
        this.params_uris = new SparseArray(300);
        // The widget id goes in as the intent data, so the broadcast intents for different widgets
        // differ even though all of them use request code 0.
        Intent pending_intent = new Intent("action_pending_settings", Uri.parse(String.valueOf(widget_id)), ServiceRegistry.getContext(), WidgetSwitch.class);
        pending_intent.putExtra("widget_id", widget_id);
        this.action_settings = PendingIntent.getBroadcast(ServiceRegistry.getContext(), 0, pending_intent, 0);
    }
    
    @Override
    protected Object clone()
    {
        // The constructor call already builds transient fields and a PendingIntent; the lines
        // below then overwrite the saved fields and replace those runtime maps with empty ones.
        Widget clone = new Widget(this.widget_id, this.order_id);
        clone.name = this.name;
        clone.order_id = this.order_id;
        clone.order_name = this.order_name;
        // The copy gets the current time and not the source's creation date.
        clone.date_create = Calendar.getInstance().getTime();
        
        // Entries go into a new map, but the keys and values are the same objects as in the
        // source.
        clone.widget_params = new HashMap(10);
        Set<Map.Entry<Object, Object>> ts  = this.widget_params.entrySet();    
        for (Map.Entry<Object, Object> ts1 : ts)
        {
            clone.widget_params.put(ts1.getKey(), ts1.getValue());
        }
        // TreeMap.clone is shallow, so the inner maps held in services are shared with the source,
        // and changing one changes both.
        clone.services = (TreeMap) this.services.clone();
        clone.services_on_widget = (TreeMap) this.services_on_widget.clone();
        clone.service_colors = (TreeMap) this.service_colors.clone();

        Intent pending_intent = new Intent("action_pending_settings", Uri.parse(String.valueOf(this.widget_id)), ServiceRegistry.getContext(), WidgetSwitch.class);
        pending_intent.putExtra("widget_id", this.widget_id);
        clone.action_settings = PendingIntent.getBroadcast(ServiceRegistry.getContext(), 0, pending_intent, 0);
        clone.uris = new SparseArray(0);
        clone.params_uris = new SparseArray(0);
        
        clone.widget_params_tmp = new HashMap(0);
        return clone;
    }

}
