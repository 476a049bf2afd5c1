/*
 * Holds one row of the service list: its label, service id, group key, checked flag, price text
 * and position within its group; toString returns the label.
 */
package evdedor.android.fasttoggles.settings.services.list;

public final class ServiceItem
{
  public String text;
  public Integer groupId;
  public Integer serviceId;
  public Boolean checked;
  public String price;
  public Integer position;

  public ServiceItem( String text, Integer id, Boolean checked, String price, Integer groupId, Integer pos )
  {
    super();
    this.checked = checked;

    this.text = text;

    this.serviceId = id;
    this.price = price;
    this.groupId = groupId;
    this.position = pos;
  }

  @Override
  public final String toString()
  {
    return text;
  }

}
