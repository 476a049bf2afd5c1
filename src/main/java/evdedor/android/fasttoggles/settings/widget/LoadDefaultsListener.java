/*
 * Confirm handler for the load-defaults dialog: only when resetSettings(true, false) returns true
 * does it reload the fragment's controls from the reset values and mark the fragment changed.
 */
package evdedor.android.fasttoggles.settings.widget;

import android.content.DialogInterface;

import evdedor.android.fasttoggles.core.ServiceRegistry;

final class LoadDefaultsListener
    implements DialogInterface.OnClickListener
{
  private FragmentWidgetSettings fragment;

  LoadDefaultsListener(FragmentWidgetSettings fragment){
    this.fragment= fragment;
  }


  @Override
  public final void onClick(DialogInterface dialog, int which){
    if(ServiceRegistry.getSettings().resetSettings(true,false)){
      fragment.refreshViews();
      fragment.settingsChanged= true;
    }
  }
}
