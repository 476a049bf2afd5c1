/*
 * Serializable triple of background, on and off colours with value equality, a matching hash and
 * an ordering. This lets instances serve as keys in sorted or hashed maps.
 */
package evdedor.android.fasttoggles.settings;

import java.io.Serializable;

public class WidgetSettingsColors implements Serializable, Cloneable, Comparable
{
    private static final long serialVersionUID = 2675270016488943505L;
    
    public int color_bg;
    public int color_on;
    public int color_off;
    
    public WidgetSettingsColors(int color_bg, int color_on, int color_off)
    {
        this.color_bg = color_bg;
        this.color_on = color_on;
        this.color_off = color_off;
    }

    @Override
    protected Object clone()
    {
        return new WidgetSettingsColors(this.color_bg, this.color_on, this.color_off);
    }

    /**
     * Orders by background, then on, then off colour; 0 exactly when equals is true.
     */
    public int compareTo(WidgetSettingsColors ws_colors)
    {
        // Background decides first, then on, then off; e.g. (1,5,0) against (1,2,9) is positive
        // because the on colour differs.
        if (this.color_bg != ws_colors.color_bg) return Integer.compare(this.color_bg, ws_colors.color_bg);
        if (this.color_on != ws_colors.color_on) return Integer.compare(this.color_on, ws_colors.color_on);
        return Integer.compare(this.color_off, ws_colors.color_off);
    }
    
    @Override
    public int compareTo(Object obj)
    {
        // The raw Comparable entry point casts its argument and hands it to the typed compareTo.
        return this.compareTo((WidgetSettingsColors) obj);
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // A null argument passes the cast and falls to the identity check, which returns false.
        WidgetSettingsColors ws_colors = (WidgetSettingsColors) obj;
        if(ws_colors != null)
        {
            return ws_colors.color_bg == this.color_bg &&
                   ws_colors.color_on == this.color_on &&
                   ws_colors.color_off == this.color_off; 
        }
        else
        {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode()
    {
        // Uses only the three colours that equals compares, so equal objects hash alike; e.g.
        // (1,2,3) gives 1 + 6 + 6 = 13.
        return this.color_bg + (this.color_on * 3) + (this.color_off << 1);
    }

}
