/*
 * Hosts the widget settings screen and reports whether anything was edited. onCreate titles the
 * action bar from the "widget_id" extra and then inflates the layout. finish asks the
 * FragmentWidgetSettings found in that layout through isChanged, and sets RESULT_FIRST_USER for
 * edits or RESULT_CANCELED otherwise. Each onStart fetches the service registered under the last
 * service id again and has it check app status against the root view.
 */
package evdedor.android.fasttoggles.settings.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.Widget;

import java.util.logging.Level;

public class ActivityWidgetSettings extends Activity {

  /**
   * Fetched again on each onStart; when the registry returns null the status check is skipped.
   */
  private ToggleService statusChecker;

  @Override
  public void finish(){

    // Any failure while choosing the result is only logged; the finally block still closes the
    // screen.
    try{
      FragmentWidgetSettings fragmentSection= (FragmentWidgetSettings)getFragmentManager().findFragmentById(R.id.id_activity_widget_settings_fragment_main);
      if(fragmentSection!=null){
        if(fragmentSection.isChanged()){
          setResult(Activity.RESULT_FIRST_USER);
        }else{
          setResult(Activity.RESULT_CANCELED);
        }
      }else{
        setResult(Activity.RESULT_CANCELED);
      }
    }catch(Exception e){
      ServiceRegistry.getLogger().log(Level.SEVERE, "Error: ["+e.getMessage()+"]", e);
    }finally{
      super.finish();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    try{
      // With no extra the id is -1, which picks the desktop title instead of the widget label
      // followed by a space and order_name.
      int widget_id= getIntent().getIntExtra("widget_id", -1);
      Widget widget= ServiceRegistry.getSettings().getWidget(widget_id);
      ActionBar ab= getActionBar();
      if(widget_id==-1){
        ab.setTitle(getResources().getString(R.string.label_widget_desktop));
      }else{
        ab.setTitle(getResources().getString(R.string.label_widget)+" "+widget.order_name);
      }
      ab.setHomeButtonEnabled(true);
      ab.setDisplayHomeAsUpEnabled(true);
      setContentView(R.layout.layout_activity_widget_settings);
    }catch(Exception e){
      ServiceRegistry.getLogger().log(Level.SEVERE, "Error: ["+e.getMessage()+"]", e);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item){

    boolean result;

    switch (item.getItemId()){
      case android.R.id.home:
        // Up navigation goes through this class's finish override, so the result code is set
        // before the screen closes.
        finish();
        result= true;
        break;

      default:
        result= super.onOptionsItemSelected(item);
    }

    return result;
  }

  @Override
  protected void onStart(){
    super.onStart();
    statusChecker= ServiceRegistry.getService(ServiceRegistry.getLastServiceId());
    if(statusChecker!=null){
      statusChecker.checkAppStatus(null, null, null, null, findViewById(R.id.id_activity_widget_settings_main));
    }
  }

}
