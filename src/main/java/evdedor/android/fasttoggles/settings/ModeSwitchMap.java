/*
 * Maps each MessageType ordinal to a switch case number: LOADING to 1, REFRESH to 2 and SERVICE to
 * 3. NORMAL keeps the array's default of 0.
 */
package evdedor.android.fasttoggles.settings;

final class ModeSwitchMap
{
   static final int[] $SwitchMap$evdedor$android$fasttoggles$settings$MessageType = new int[MessageType.values().length];

   static
   {
      // Each entry is set in its own try, so a missing constant only leaves its own slot at 0 and
      // does not stop class loading.
      try
      {
         $SwitchMap$evdedor$android$fasttoggles$settings$MessageType[MessageType.LOADING.ordinal()] = 1;
      }
      catch (NoSuchFieldError ignored) {}
      try
      {
         $SwitchMap$evdedor$android$fasttoggles$settings$MessageType[MessageType.REFRESH.ordinal()] = 2;
      }
      catch (NoSuchFieldError ignored) {}
      try
      {
         $SwitchMap$evdedor$android$fasttoggles$settings$MessageType[MessageType.SERVICE.ordinal()] = 3;
      }
      catch (NoSuchFieldError ignored) {}
   }
}
