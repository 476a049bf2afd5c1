/*
 * Backs the contact list with a shared ArrayList of ContactItem and inflates one row per item with
 * a label, an editable value field and a checkbox. Edits flow back into the same list: a checkbox
 * click sets item.selected, and a field losing focus copies its text into item.url. Each listening
 * view carries its row position as a tag so the callbacks can find their item. The last field to
 * change focus is remembered so the owner can save text that has not yet lost focus.
 */
package evdedor.android.fasttoggles.settings.services.my_contact;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.util.ArrayList;
import java.util.logging.Level;

public final class ContactAdapter 
	extends BaseAdapter 
	implements View.OnClickListener, View.OnFocusChangeListener
{
	/**
	 * The list is held, not rebuilt, so writes made by the listeners are seen by whoever created
	 * it; its elements are cast to ContactItem.
	 */
	private ArrayList items;
	private Context context;
	/**
	 * Last view reported to onFocusChange, whether it gained or lost focus; it is null until the
	 * first focus change.
	 */
	private View focusedView;
    public ContactAdapter(Context context, ArrayList items) 
    {
    	this.context = context;
		this.items = items;
		this.focusedView = null;
    }
    
    public final View getFocusedView()
    {
    	return focusedView;
    }

	@Override
	public final int getCount() 
	{
        return items.size(); 
	}

	@Override
	public final Object getItem(int position) 
	{
        return items.get(position);
	}

	@Override
	public final long getItemId(int position) 
	{
		// The item's order field is used as the id, so ids follow the sequence assigned when the
		// list was built.
		ContactItem item = (ContactItem)items.get(position);
        return (item.order);
	}
	
	@Override
	public final View getView(int position, View contentView, ViewGroup parent) 
	{
		View rowView = null;
		try
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		    // A new row is inflated on every call and contentView is ignored, so each row's tags
		    // and listeners are set fresh.
		    rowView = inflater.inflate(R.layout.layout_fragment_settings_my_contact_item, parent, false);
	        ContactItem item = (ContactItem)items.get(position);
	        if (item != null)
	        {
	        	TextView edtView1 = (TextView)rowView.findViewById(R.id.fragment_my_contact_edit_1); 
	        	EditText edtView2 = (EditText)rowView.findViewById(R.id.fragment_my_contact_edit_2); 
	        	// The tag holds the position so onFocusChange can map this field back to
	        	// items.get(position).
	        	edtView2.setTag(position);
	        	edtView2.setOnFocusChangeListener(this);
	        	
	        	edtView1.setText(item.name);
	        	edtView2.setText(item.url);
	        	// Picks the keyboard for the value: phone keypad for PHONE, email keyboard without
	        	// suggestions for EMAIL, plain text for FIO and ACCOUNT.
	        	switch (item.type)
	        	{
	        	case FIO:
	        		edtView2.setInputType(InputType.TYPE_CLASS_TEXT);
	        		break;
	        	case PHONE:
	        		edtView2.setInputType(InputType.TYPE_CLASS_PHONE);
	        		break;
	        	case EMAIL:
	        		edtView2.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
	        		break;
	        	case ACCOUNT:
	        		edtView2.setInputType(InputType.TYPE_CLASS_TEXT);
	        		break;
	        	}
	        	CheckBox cb = (CheckBox)rowView.findViewById(R.id.fragment_my_contact_cb); 
	        	cb.setTag(position);
	        	cb.setChecked(item.selected);
	        	cb.setOnClickListener(this);
	        }
		}
		catch (Exception e)
		{
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: ["+e.getMessage()+"]", e);
			// On any failure the method returns null instead of a row.
			rowView = null;
		}
		
		return rowView;
	}

	@Override
	public final void onClick(View view) 
	{
		// The tag is the row position set in getView; the cast assumes the clicked view is that
		// row's CheckBox.
		int position = (Integer)view.getTag();
		ContactItem item = (ContactItem)items.get(position);
		CheckBox checkBox = (CheckBox)view;
		item.selected = checkBox.isChecked();
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) 
	{
		focusedView = view;
		// Text is committed only on focus loss, so the item holds the field's text as of the last
		// time it lost focus.
		if(!hasFocus)
		{
			int position = (Integer)view.getTag();
			ContactItem item = (ContactItem)items.get(position);
			item.url = ((EditText)view).getText().toString();
		}
	}
	
}
