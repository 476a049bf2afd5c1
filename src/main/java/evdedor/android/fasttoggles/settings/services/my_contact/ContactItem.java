/*
 * Serializable record for one contact row: its label, value, whether it is chosen, its sequence
 * number and its kind.
 */
package evdedor.android.fasttoggles.settings.services.my_contact;

import java.io.Serializable;

public final class ContactItem 
	implements Serializable
{	
	private static final long serialVersionUID = -3773763734345072219L;
	
	public boolean selected;
	public String name;
	public String url;
	public int order;
	public ContactType type;
}
