/*
 * Opens the description dialog for the service stored in a tapped info button's tag. Before
 * showing it, any dialog still registered under the same fragment tag is removed in the same
 * transaction. The adapter provides the activity whose fragment manager runs it, and getChildView
 * sets both the tag and this listener.
 */
package evdedor.android.fasttoggles.settings.services.list;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.services.ServiceInfoDialog;

final class InfoClickListener implements View.OnClickListener
{
  private ServiceListAdapter adapter;

  InfoClickListener(ServiceListAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public final void onClick( View v )
  {
      ToggleService tmpService = (ToggleService) v.getTag(R.id.id_service_list_info_item_button);
      if(tmpService != null)
      {
        // Services whose description resource id is zero or negative get no dialog.
        if ( tmpService.getServiceDescriptionResId() > 0 )
        {
          FragmentTransaction transaction = adapter.activity.getFragmentManager().beginTransaction();
          Fragment previous = adapter.activity.getFragmentManager().findFragmentByTag( "102" );

          if ( previous != null )
          {
            transaction.remove( previous );
          }

          transaction.addToBackStack( null );

          ServiceInfoDialog dialog = ServiceInfoDialog.newInstance(tmpService.getServiceId());
          dialog.show(transaction, "102");
        }
      }
    }

}
