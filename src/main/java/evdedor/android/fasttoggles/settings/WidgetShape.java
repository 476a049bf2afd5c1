/*
 * Widget shapes, each with a fixed integer code that getType returns: RECTANGLE 1, CIRCLE 2.
 */
package evdedor.android.fasttoggles.settings;

public enum WidgetShape
{
   RECTANGLE(1),
   CIRCLE(2);
   
   private int type;
   
   WidgetShape(int type)
   {
      this.type = type;
   }
   
   public final int getType()
   {
      return type;
   }  
}
