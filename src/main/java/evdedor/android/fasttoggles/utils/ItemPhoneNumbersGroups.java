/*
 * A parcelable, cloneable contact group holding an id, a display name, a collapsed flag and the
 * ids of its member entries.
 */
package evdedor.android.fasttoggles.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemPhoneNumbersGroups implements Parcelable, Cloneable {
	public static final Parcelable.Creator CREATOR = new ItemPhoneNumbersGroupsCreator();
    
    public String groupName;
    public int groupId;
    public boolean collapsed;
    /**
     * Both constructors leave this null; clone and writeToParcel need it set.
     */
    public ArrayList<Integer> memberIds;
    
    public ItemPhoneNumbersGroups() {
    	super();
    }
    
    public ItemPhoneNumbersGroups(final int groupId, final String groupName) {
    	this();
    	
    	this.groupId = groupId;
    	this.groupName = groupName;
    	this.collapsed = false;
    }

    @Override
	public Object clone() {
    	final ItemPhoneNumbersGroups i = new ItemPhoneNumbersGroups(this.groupId, this.groupName);
    	
		i.collapsed = this.collapsed;
		// ArrayList.clone gives the copy its own list, so adding or removing members on the clone
		// leaves the original as it was.
		i.memberIds = (ArrayList<Integer>)this.memberIds.clone();
		
		return i;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return this.groupName;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Unboxes the members into an int array, for example [4, 7] becomes {4, 7}, which is
		// written after the id, the collapsed flag and the name.
		final int[] values = new int[this.memberIds.size()];
		int i = 0;
		
		for (Integer val : this.memberIds) {
			values[i] = val;
			++i;
		}
		
		dest.writeInt(this.groupId);
		dest.writeBooleanArray(new boolean[] { this.collapsed });
		dest.writeString(this.groupName);
		dest.writeIntArray(values);
	}
}
