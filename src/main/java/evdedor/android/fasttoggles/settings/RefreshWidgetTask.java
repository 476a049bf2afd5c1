/*
 * Runs one widget refresh off the UI thread while holding a screen lock shared with other tasks.
 * onPreExecute takes the lock, doInBackground asks the WidgetRefresher to update the widget, and
 * onPostExecute releases the lock and removes the widget's entry from the refresher's widgetTasks
 * map. A cancelled run is also reported to the settings handler as a REFRESH message. If taking
 * the lock fails, the task cancels itself, so the same clean-up still runs through onCancelled.
 */
package evdedor.android.fasttoggles.settings;

import android.os.AsyncTask;
import android.os.Message;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

final class RefreshWidgetTask extends AsyncTask<Void, Void, Object> 
{
   private WidgetRefresher manager = null;
   private ReentrantLock lock = null;
   private final boolean forceRefresh;
   private final Widget widget;
   
   public RefreshWidgetTask(WidgetRefresher manager, ReentrantLock screenLock, boolean forceRefresh, Widget w)
   {
      super();
      
      this.manager = manager;
      // The lock may be null. The unlock check allows that, but lock() in onPreExecute then
      // throws, the error is logged and the task cancels itself.
      this.lock = screenLock;
      this.forceRefresh = forceRefresh;
      this.widget = w;
   }
   
   @Override
   protected final Object doInBackground(Void... v)
   {
      /* Run the widget refresh */
      return manager.updateWidget(widget, forceRefresh);
   }
   
   
   @Override
   protected final void onCancelled()
   {
      super.onCancelled();
      // A cancelled task gets no onPostExecute, so its report and clean-up run from here.
      onPostExecute(null);
   }
   
   
   @Override
   protected final void onPostExecute(Object v)
   {
      try
      {
         // This is true only when the call comes through onCancelled, because AsyncTask skips
         // onPostExecute for a cancelled task. A normal finish skips the report.
         if (isCancelled())
         {
            // The cancelled refresh is reported as a REFRESH message with the widget id,
            // serviceId -1 and status NULL.
            Message msg = new Message();
            ServiceState info = new ServiceState();
            
            info.kind = MessageType.REFRESH;
            info.widgetId = widget.widget_id;
            info.serviceId = -1;
            info.status = ToggleState.NULL;
            
            msg.obj = info;
            
            /* Notify the settings handler of the cancelled refresh */
            ServiceRegistry.getSettings().getHandler().sendMessage(msg);                                 
         }
         
         /* Clean up... */
         if (lock != null && lock.isHeldByCurrentThread() && lock.isLocked())
            lock.unlock();
      }
      catch (Exception ex)
      {
         // A failure here is logged, and the finally block below still removes the task entry.
         ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + ex.getMessage() + "]", ex);
      }
      finally
      {
         try
         {
            // This runs even when the report or the unlock failed, so once the task ends the
            // refresher no longer lists a running task for this widget id.
            if (manager.widgetTasks.containsKey(widget.widget_id))
               manager.widgetTasks.remove(widget.widget_id);
         }
         catch (Exception ex)
         {
            ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + ex.getMessage() + "]", ex);
         }
      }      
   }
   
   
   @Override
   protected final void onPreExecute()
   {
      try
      {
         // The lock is taken here and released in onPostExecute, both on the UI thread, so the
         // isHeldByCurrentThread check at release sees the same owner.
         lock.lock();
      }
      catch (Exception ex)
      {
         ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + ex.getMessage() + "]", ex);
         // After cancel(true), AsyncTask sends the result to onCancelled instead of onPostExecute,
         // and onCancelled then runs the clean-up.
         cancel(true);
      }
      
      super.onPreExecute();
   }
}
