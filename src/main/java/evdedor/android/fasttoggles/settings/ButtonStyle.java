/*
 * Holds the default button type and turns a stored type number into a shape, so every unknown
 * number falls back to the rectangle.
 */
package evdedor.android.fasttoggles.settings;

/**
 * The widget button shape: its default type and the type to shape mapping, kept in one place.
 */
public final class ButtonStyle
{
   public static final int DEFAULT_BUTTON_TYPE = WidgetShape.RECTANGLE.getType();

   private ButtonStyle()
   {
   }

   /** Type 2 is a circle; any other type a rectangle. */
   public static WidgetShape getWidgetShape(int type)
   {
      // Only an exact match with the circle's type gives CIRCLE, so the default type and any
      // out-of-range value both give RECTANGLE.
      return type == WidgetShape.CIRCLE.getType() ? WidgetShape.CIRCLE : WidgetShape.RECTANGLE;
   }
}
