/*
 * Opens a tapped service's settings, reading the service from the tag that getChildView set on the
 * settings button. SETTINGS_CUSTOM shows the dialog the service returns, after removing any
 * fragment registered under the service name. SETTINGS_INTENT starts the returned intent with the
 * service id as an extra. Other types do nothing, and exceptions are logged rather than thrown.
 */
package evdedor.android.fasttoggles.settings.services.list;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.services.BaseServiceDialog;

import java.util.logging.Level;

final class SettingsClickListener implements View.OnClickListener
{
  private ServiceListAdapter adapter;

  SettingsClickListener(ServiceListAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public final void onClick( View v )
  {
    try
    {
      ToggleService tmpService = (ToggleService) v.getTag(R.id.id_service_list_settings_item);
      if(tmpService != null)
      {
        switch(tmpService.getSettingsType())
        {
          case SETTINGS_CUSTOM: {
            BaseServiceDialog dialog;
            FragmentTransaction transaction =
                    adapter.activity.getFragmentManager().beginTransaction();

            Fragment previous = adapter.activity.getFragmentManager().findFragmentByTag(tmpService.getServiceName());
            if(previous != null)
            {
              transaction.hide(previous);
              transaction.detach(previous);
              transaction.remove(previous);
              // A transaction can be committed only once, so the removal is committed here and a
              // fresh transaction is begun for showing the dialog.
              transaction.commit();

              transaction = adapter.activity.getFragmentManager().beginTransaction();
            }
            transaction.disallowAddToBackStack();

            // The kind of object getSettings returns depends on getSettingsType, so it is cast to
            // a dialog here and to an Intent below.
            dialog = (BaseServiceDialog) tmpService.getSettings(ServiceRegistry.getSettings().getWidgetId());

            dialog.show(transaction, tmpService.getServiceName());
          } break;
          case SETTINGS_INTENT: {

            Intent intent = (Intent) tmpService.getSettings(ServiceRegistry.getSettings().getWidgetId());
            // CLEAR_TOP closes any activities above an existing instance of the target instead of
            // stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("intent_extra_service_id", tmpService.getServiceId());
            adapter.activity.startActivity(intent);
          } break;

          default: break;
        }
      }
    }
    catch (Exception e)
    {
      ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
    }

  }
}
