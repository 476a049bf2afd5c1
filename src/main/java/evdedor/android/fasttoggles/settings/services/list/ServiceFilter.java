/*
 * Narrows the adapter's grouped service map to items whose text contains the search text, ignoring
 * case. performFiltering reads originalItems and builds a new map, and publishResults swaps that
 * map into groupedItems, so originalItems stays the full set between searches. Groups with no
 * match are dropped, and matching children are renumbered from zero within their group.
 */
package evdedor.android.fasttoggles.settings.services.list;

import android.widget.Filter;

import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

final class ServiceFilter extends Filter
{
  private ServiceListAdapter adapter;
  ServiceFilter(ServiceListAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  protected final FilterResults performFiltering( CharSequence constraint )
  {
    FilterResults result = new FilterResults();
    // Starts as the full map, so a null or blank constraint, or an exception partway through the
    // loop, shows every item.
    result.count = adapter.originalItems.size();
    result.values = adapter.originalItems;

    try
    {
      if ( constraint != null && !"".equals( constraint.toString().trim() ) )
      {
        TreeMap<Integer, TreeMap<Integer, ServiceItem>> groupList = new TreeMap<Integer, TreeMap<Integer, ServiceItem>>();

        for ( Map.Entry<Integer, TreeMap<Integer, ServiceItem>> groupItems : adapter.originalItems.entrySet() )
        {
          TreeMap<Integer, ServiceItem> childList = new TreeMap<Integer, ServiceItem>();
          // Renumbers the matches: if the items at keys 0, 3 and 5 match, the copies get keys and
          // positions 0, 1 and 2.
          int posChild = 0;
          for ( Map.Entry<Integer, ServiceItem> cl : groupItems.getValue().entrySet() )
          {
            if ( cl.getValue().text != null &&
              cl.getValue().text.toLowerCase().indexOf( constraint.toString().toLowerCase() ) >= 0 )
            {
              ServiceItem tempChild = new ServiceItem( cl.getValue().text,
                                                       cl.getValue().serviceId,
                                                       cl.getValue().checked,
                                                       cl.getValue().price,
                                                       cl.getValue().groupId, posChild );

              childList.put( posChild, tempChild );

              posChild++;
            }
          }

          if ( posChild > 0 )
          {
            groupList.put( groupItems.getKey(), childList );
          }
        }

        // Counts groups with a match, not items; publishResults invalidates the list when this is
        // zero.
        result.count = groupList.size();
        result.values = groupList;
      }
    } catch ( Exception e )
    {
      ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
    }

    return result;
  }

  @Override
  protected final void publishResults( CharSequence constraint, FilterResults results )
  {
    // In the unfiltered case this makes groupedItems the same object as originalItems. When
    // nothing matches, groupedItems is empty and the list is invalidated.
    adapter.groupedItems = ( TreeMap<Integer, TreeMap<Integer, ServiceItem>> ) results.values;
    if ( results.count == 0 )
    {
      adapter.notifyDataSetInvalidated();
    } else
    {
      adapter.notifyDataSetChanged();
    }
  }
}
