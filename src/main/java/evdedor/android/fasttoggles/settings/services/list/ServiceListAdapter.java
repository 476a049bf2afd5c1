/*
 * Feeds an expandable list of toggle services grouped by an integer group key. groupedItems is
 * what the list shows, and originalItems is the copy ServiceFilter searches before it swaps its
 * result into groupedItems; setGroupedItems resets both. List positions become keys by indexing
 * each TreeMap's key set in ascending order. Each row takes its status from ServiceRegistry and
 * loads its icon on a thread pool into a shared cache. Taps on a row's two buttons go to the info
 * and settings click listeners, and onTouch plays the press animation.
 */
package evdedor.android.fasttoggles.settings.services.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.ui.imagepreview.ServiceIconTask;
import evdedor.android.fasttoggles.ui.imagepreview.WorkerDrawable;
import evdedor.android.fasttoggles.utils.SettingsAction;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ServiceListAdapter extends BaseExpandableListAdapter implements View.OnTouchListener, Filterable
{
  /**
   * Runs the ServiceIconTask loads, creating threads as needed and reusing idle ones.
   */
  private final ExecutorService executorService = Executors.newCachedThreadPool();
  /**
   * Keyed by service id. It is passed to each ServiceIconTask and read when a row is bound, so a
   * concurrent map lets pool threads and the UI thread share it.
   */
  private final ConcurrentHashMap<Integer, Bitmap> iconCache = new ConcurrentHashMap<Integer, Bitmap>();
  private View.OnClickListener settingsClickListener = new SettingsClickListener(this);
  private View.OnClickListener infoClickListener = new InfoClickListener(this);

  /**
   * Package-visible so the click listeners can use its fragment manager and start activities.
   */
  final Activity activity;
  private final LayoutInflater inflater;
  /**
   * Read once at construction, so a later change to root_enabled shows only in a new adapter.
   */
  private final Boolean rootEnabled;
  TreeMap<Integer, TreeMap<Integer, ServiceItem>> groupedItems;
  TreeMap<Integer, TreeMap<Integer, ServiceItem>> originalItems;
  private final int selectedId;

  public ServiceListAdapter( TreeMap list, Activity activity, int serviceId )
  {
    super();
    this.groupedItems = list;
    // TreeMap.clone copies only the outer map, so both fields share the inner group maps and their
    // ServiceItem objects.
    this.originalItems = ( TreeMap ) list.clone();
    this.activity = activity;
    this.selectedId = serviceId;
    this.rootEnabled = ServiceRegistry.getSettings().get("root_enabled", false);
    this.inflater = ( LayoutInflater ) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Replaces the visible data and originalItems, which the filter searches.
   */
  public final void setGroupedItems( TreeMap<Integer, TreeMap<Integer, ServiceItem>> list )
  {
    this.groupedItems = list;
    this.originalItems = ( TreeMap ) list.clone();
    notifyDataSetChanged();
  }

  /**
   * Emptying the map makes every row start a new icon load on its next bind.
   */
  public final void clearCache()
  {
    if ( iconCache != null && iconCache.size() > 0 )
    {
      for ( Map.Entry<Integer, Bitmap> stringBitmapEntry : iconCache.entrySet() )
      {
        Bitmap value = stringBitmapEntry.getValue();
        if ( value.isRecycled() )
        {
          value.recycle();
        }
      }

      iconCache.clear();
    }
  }

  @Override
  public final Object getChild( int groupPosition, int childPosition )
  {
    if ( groupedItems.size() > 0 )
    {
      // Position n is the nth key in ascending order; with group keys 1, 3 and 4, group position 1
      // reads group 3, and the child is found the same way inside it.
      TreeMap<Integer, ServiceItem> tempChild = groupedItems.get( groupedItems.keySet().toArray() [groupPosition] );
      return tempChild.get( tempChild.keySet().toArray() [childPosition] );
    } else
    {
      return null;
    }
  }

  @Override
  public final long getChildId( int groupPosition, int childPosition )
  {
    if ( groupedItems.size() > 0 )
    {
      // Uses the item's service id as the child id, which hasStableIds relies on.
      return groupedItems.get( groupedItems.keySet().toArray() [groupPosition] )
        .get( groupedItems.get( groupedItems.keySet().toArray() [groupPosition] ).keySet().toArray()
        [childPosition] ).serviceId;
    } else
    {
      return 0;
    }
  }

  @Override
  public final View getChildView( int groupPosition, int childPosition, boolean isLastChild,
                                  View convertView, ViewGroup parent )
  {
    View view = convertView;
    if ( view == null )
    {
      view = inflater.inflate( R.layout.layout_activity_services_list_item, parent, false );
    }

    ServiceItem item;
    item = groupedItems.get( groupedItems.keySet().toArray() [groupPosition] )
      .get( groupedItems.get( groupedItems.keySet().toArray() [groupPosition] ).keySet().toArray()
      [childPosition] );

    // The row's status and buttons come from the service registered under the item's id, not from
    // the item.
    ToggleService service = ServiceRegistry.getService(item.serviceId);

    if(service != null && item != null)
    {
      TextView name = (TextView) view.findViewById(R.id.id_service_list_text_item);

      // Services that need root while root is off get a red note saying so, with demo and status
      // notes added when they report NOT_FREE. Other NOT_FREE services get only the demo and
      // status notes. All other rows show the plain text.
      if(service.isNeedRoot() && !rootEnabled)
      {
        if(service.getCurrentStatus() == ToggleState.NOT_FREE)
          name.setText(Html.fromHtml(item.text+"<br /><font color=\"red\"><small>" + activity.getResources().getString(R.string.label_demo_mode) + " | " + activity.getResources().getString(R.string.label_app_status) + ", " + activity.getResources().getString(R.string.label_need_root) + "</small></font>"));
        else
          name.setText(Html.fromHtml(item.text+"<br /><font color=\"red\"><small>" + activity.getResources().getString(R.string.label_need_root) + "</small></font>"));
      }
      else if(service.getCurrentStatus() == ToggleState.NOT_FREE)
      {
        name.setText(Html.fromHtml(item.text + "<br /><font color=\"red\"><small>" + activity.getResources().getString(R.string.label_demo_mode) + " | " + activity.getResources().getString(R.string.label_app_status) + "</small></font>"));
      }
      else
      {
        name.setText(item.toString());
      }

      ImageButton info = (ImageButton) view.findViewById(R.id.id_service_list_info_item_button);
      info.setOnClickListener(infoClickListener);
      // Keyed by the button's own id, the key InfoClickListener uses to read the service back.
      info.setTag(R.id.id_service_list_info_item_button, service);
      if(service.getServiceDescriptionResId() == -1)
      {
        info.setVisibility(View.INVISIBLE);
      }
      else
      {
        info.setVisibility(View.VISIBLE);
      }

      ImageButton settings = (ImageButton) view.findViewById(R.id.id_service_list_settings_item);
      // Both branches set visibility and the listener, so a recycled view does not keep another
      // row's settings button state.
      settings.setEnabled(true);
      if(service.getSettingsType() != SettingsAction.SETTINGS_NULL)
      {
        settings.setTag(R.id.id_service_list_settings_item, service);
        settings.setVisibility(View.VISIBLE);
        settings.setOnClickListener(settingsClickListener);
      }
      else
      {
        settings.setVisibility(View.INVISIBLE);
        settings.setOnClickListener(null);
      }

      ImageView icon = (ImageView) view.findViewById(R.id.id_service_list_icon_item);

      // On a cache miss, a new task starts only when cancelPotentialWork returns true. The view
      // then shows a placeholder wrapped in a WorkerDrawable that holds the task. The task writes
      // into iconCache, so later binds of this service take the else branch.
      if ( !iconCache.containsKey(service.getServiceId() ))
      {
        if ( ServiceIconTask.cancelPotentialWork( service.getServiceId(), icon ))
        {
          ServiceIconTask task = new ServiceIconTask( icon, iconCache );
          icon.setImageDrawable(new WorkerDrawable( ServiceRegistry.getContext().getResources(),
                  BitmapFactory.decodeResource(ServiceRegistry.getContext().getResources(), R.drawable.ic_av_upload ), task ));

          // Uses the adapter's cached pool, so several icons can load in parallel.
          task.executeOnExecutor(executorService, new Integer[] { service.getServiceId() });
        }
      } else
      {
        icon.setImageBitmap( iconCache.get( service.getServiceId() ));
      }

      // The view tag tells onTouch whether to play the press animation (0) or not (1)
      if(item.checked)
      {
        // The row for the service the screen was opened with gets its own background and still
        // animates; other checked rows do not.
        if(selectedId == item.serviceId)
        {
          view.setBackgroundResource(R.drawable.drw_global_item_list_normal_same_id);
          view.setTag(0);
        }
        else
        {
          view.setBackgroundResource(R.drawable.drw_global_item_list_normal_checked);
          view.setTag(1);
        }
      }
      else
      {
        view.setBackgroundResource(R.drawable.drw_global_item_list_normal);
        view.setTag(0);
      }

      view.setOnTouchListener(this);
    }

    return view;
  }

  @Override
  public final int getChildrenCount( int groupPosition )
  {
    return groupedItems == null ? 0 : groupedItems.get( groupedItems.keySet().toArray() [groupPosition] ).size();
  }

  @Override
  public final Filter getFilter()
  {
    // Each call makes a new filter, but every filter searches the same originalItems.
    return new ServiceFilter(this);
  }

  @Override
  public final Object getGroup( int groupPosition )
  {
    if ( groupedItems.size() > 0 )
    {
      // Group keys are one-based indexes into services_groups_name: key 1 reads element 0 and key
      // 3 reads element 2.
      return activity.getResources().getStringArray( R.array.services_groups_name )
        [( Integer ) groupedItems.keySet().toArray() [groupPosition] - 1];
    } else
    {
      return null;
    }
  }

  @Override
  public final int getGroupCount()
  {
    return groupedItems == null ? 0 : groupedItems.size();
  }

  @Override
  public final long getGroupId( int groupPosition )
  {
    if ( groupedItems.size() > 0 )
    {
      return ( Integer ) groupedItems.keySet().toArray() [groupPosition];
    } else
    {
      return 0;
    }
  }

  @Override
  public final View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent )
  {
    View v = convertView;
    if ( v == null )
    {
      v = inflater.inflate( R.layout.layout_activity_services_list_item_group, parent, false );
    }

    String name = ( String ) getGroup( groupPosition );
    TextView groupName = (TextView) v.findViewById(R.id.id_service_list_text_group);

    // For example, a group with three visible children, after filtering, shows its name followed
    // by "(3)".
    groupName.setText( name + " (" + String.valueOf( getChildrenCount( groupPosition ) ) + ")" );

    ImageView notFree = (ImageView) v.findViewById(R.id.id_service_list_image_not_free_group);
    notFree.setVisibility(ImageView.GONE);

    ImageView imageGroup = (ImageView) v.findViewById(R.id.id_service_list_image_group);
    if ( isExpanded )
    {
      imageGroup.setImageResource( R.drawable.ics_collapse );
    } else
    {
      imageGroup.setImageResource( R.drawable.ics_expand );
    }

    v.setBackgroundResource(R.drawable.drw_global_item_list_normal_group);

    return v;
  }

  @Override
  public final boolean hasStableIds()
  {
    // Ids come from group keys and service ids, so they follow the data rather than positions.
    return true;
  }

  @Override
  public final boolean isChildSelectable( int groupPosition, int childPosition )
  {
    return true;
  }

  @Override
  public final boolean onTouch( View v, MotionEvent event )
  {
    // Down restarts the long-press animation, while up and cancel clear one that has started.
    if(( Integer ) v.getTag() == 0)
    {
      if(event.getAction() == MotionEvent.ACTION_DOWN)
      {
        Animation anim = v.getAnimation(); if(anim != null) if(anim.hasStarted()) v.clearAnimation();

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_long_press);
        v.startAnimation(animation);
      } else if(event.getAction() == MotionEvent.ACTION_UP)
      {
        Animation anim = v.getAnimation(); if(anim != null) if(anim.hasStarted()) v.clearAnimation();
      } else if(event.getAction() == MotionEvent.ACTION_CANCEL)
      {
        Animation anim = v.getAnimation(); if(anim != null) if(anim.hasStarted()) v.clearAnimation();
      }
    }
    // Returning false leaves the event unconsumed, so the list still gets its clicks and long
    // presses.
    return false;
  }
}
