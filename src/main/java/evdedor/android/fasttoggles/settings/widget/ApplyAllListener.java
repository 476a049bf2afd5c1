/*
 * Confirm handler for the apply-to-all dialog: it runs the settings' applyToAll and, only when
 * that returns true, marks the owning fragment changed so the activity reports RESULT_FIRST_USER.
 */
package evdedor.android.fasttoggles.settings.widget;

import android.content.DialogInterface;

import evdedor.android.fasttoggles.core.ServiceRegistry;

final class ApplyAllListener
  implements DialogInterface.OnClickListener
{
  private FragmentWidgetSettings fragment;

  ApplyAllListener(FragmentWidgetSettings fragment){
    this.fragment= fragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which){
    if(ServiceRegistry.getSettings().applyToAll()){
      fragment.settingsChanged= true;
    }
  }
}//class
