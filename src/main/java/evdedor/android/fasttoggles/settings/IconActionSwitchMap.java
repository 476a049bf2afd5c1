/*
 * Maps each IconAction ordinal to a switch case number: RECALC_ICON to 1, DELETE_ICON to 2, and
 * NULL keeps 0.
 */
package evdedor.android.fasttoggles.settings;

final class IconActionSwitchMap
{
   static final int[] $SwitchMap$evdedor$android$fasttoggles$settings$IconAction = new int[IconAction.values().length];

   static
   {
      // Each entry is set in its own try, so a constant missing at run time only leaves its slot
      // at 0.
      try
      {
         $SwitchMap$evdedor$android$fasttoggles$settings$IconAction[IconAction.RECALC_ICON.ordinal()] = 1;
      }
      catch (NoSuchFieldError ignored) {}
      try
      {
         $SwitchMap$evdedor$android$fasttoggles$settings$IconAction[IconAction.DELETE_ICON.ordinal()] = 2;
      }
      catch (NoSuchFieldError ignored) {}
   }
}
