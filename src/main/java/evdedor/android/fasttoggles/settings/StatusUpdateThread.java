/*
 * Runs an endless loop that, every 30 seconds, pushes the current time and date fields into seven
 * toggle services, which show them as their status. Each service is looked up by a fixed id from
 * 61 to 67 until found and is then cached in its field. A lookup that returns null is retried on
 * the next cycle. The update is skipped while the registry is uninitialized or locked. An
 * exception from one service ends that cycle's remaining updates but not the loop.
 */
package evdedor.android.fasttoggles.settings;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.utils.TimeField;
import evdedor.android.fasttoggles.utils.ToggleIcons;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.logging.Level;

final class StatusUpdateThread extends Thread
{
   /**
    * Sleep between cycles in milliseconds, so 30000 is 30 seconds. Time spent updating is not
    * subtracted, so each cycle runs somewhat longer.
    */
   private long period = 30000;
   /**
    * Each of these fields caches the service found for one time field. Null means not yet found,
    * and the lookup is tried again.
    */
   private ToggleService hours24Status = null;
   private ToggleService hours12Status = null;
   private ToggleService minutesStatus = null;
   private ToggleService ampmStatus = null;
   private ToggleService dayStatus = null;
   private ToggleService monthStatus = null;
   private ToggleService yearStatus = null;


   StatusUpdateThread(AppSettings screen)
   {
   }

   
   @Override
   public final void run()
   {
      // The loop has no exit condition, so the thread keeps running until the process ends.
      for (;;)
      {
         /* Collect time status(es) */
         if (ServiceRegistry.isInitialized() && !ServiceRegistry.isLocked())
         {
            /* Service errors are logged and do not stop the loop. */
            try
            {
               /* Update hours_24... */
               if (hours24Status == null)
                  hours24Status = ServiceRegistry.getService(61); 
               if (hours24Status != null)
               {
                  // Each update passes ENABLED, the field's current value from
                  // ToggleIcons.getCalendarValue, false and -1. The same pattern repeats for every
                  // field below.
                  hours24Status.setCurrentStatus(ToggleState.ENABLED, ToggleIcons.getCalendarValue(TimeField.HOURS_24), false, -1);
               }
               
               /* Update hours_12... */
               if (hours12Status == null)
                  hours12Status = ServiceRegistry.getService(62); 
               if (hours12Status != null)
               {
                  hours12Status.setCurrentStatus(ToggleState.ENABLED, ToggleIcons.getCalendarValue(TimeField.HOURS_12), false, -1);
               }
               
               /* Update minutes... */
               if (minutesStatus == null)
                  minutesStatus = ServiceRegistry.getService(63);
               if (minutesStatus != null)
               {
                  minutesStatus.setCurrentStatus(ToggleState.ENABLED, ToggleIcons.getCalendarValue(TimeField.MINUTES), false, -1);
               }

               
               /* Update AM/PM... */
               if (ampmStatus == null)
                  ampmStatus = ServiceRegistry.getService(64);
               if (ampmStatus != null)
               {
                  ampmStatus.setCurrentStatus(ToggleState.ENABLED, ToggleIcons.getCalendarValue(TimeField.AMPM), false, -1);
               }
               
               /* Update day... */
               if (dayStatus == null)
                  dayStatus = ServiceRegistry.getService(65);
               if (dayStatus != null)
               {
                  dayStatus.setCurrentStatus(ToggleState.ENABLED, ToggleIcons.getCalendarValue(TimeField.DAY), false, -1);
               }

               /* Update month... */
               if (monthStatus == null)
                  monthStatus = ServiceRegistry.getService(66);
               if (monthStatus != null)
               {
                  monthStatus.setCurrentStatus(ToggleState.ENABLED, ToggleIcons.getCalendarValue(TimeField.MONTH), false, -1);
               }

               /* Update year... */
               if (yearStatus == null)
                  yearStatus = ServiceRegistry.getService(67);
               if (yearStatus != null)
               {
                  yearStatus.setCurrentStatus(ToggleState.ENABLED, ToggleIcons.getCalendarValue(TimeField.YEAR), false, -1);
               }
               
            }
            catch (Exception cex)
            {
               // Updates are ordered hours 24, hours 12, minutes, AM/PM, day, month, year. For
               // example, if minutes throws, AM/PM, day, month and year wait for the next cycle.
               // Only the message is logged.
               ServiceRegistry.getLogger().log(Level.WARNING, "Warning: [" + cex.getMessage() + "]");
            }
         }
         
         /* Wait for next refresh cycle */
         try
         {
            // Any exception from sleep, including an interrupt, is swallowed. An interrupt only
            // cuts the current wait short, and the loop goes on.
            sleep(period);
         }
         catch (Exception sex)
         {
            /* Resiliency */
         }
      }
   }
}
