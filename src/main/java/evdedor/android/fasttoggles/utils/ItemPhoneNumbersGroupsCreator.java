/*
 * Restores an ItemPhoneNumbersGroups from a parcel, the reverse of its writeToParcel.
 */
package evdedor.android.fasttoggles.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

final class ItemPhoneNumbersGroupsCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(final Parcel in) {
		final ItemPhoneNumbersGroups ipng = new ItemPhoneNumbersGroups();
    	
    	// read in the same order as ItemPhoneNumbersGroups.writeToParcel writes
    	ipng.groupId = in.readInt();
    	
    	// One slot, to match the single-flag array that was written.
    	final boolean[] booleans = new boolean[1];
    	in.readBooleanArray(booleans);
    	
    	ipng.collapsed = booleans[0];
    	
    	ipng.groupName = in.readString();
    	
    	// createIntArray reads the length stored with the array, so no size is passed; each value
    	// is boxed into a fresh memberIds list.
    	final int[] values = in.createIntArray();
    	
    	ipng.memberIds = new ArrayList<Integer>();
    	
    	for (int i = 0; i < values.length; ++i) {
    		ipng.memberIds.add(values[i]);
    	}
    	
    	return ipng;
	}

	@Override
	public final Object[] newArray(final int size) {
		return new ItemPhoneNumbersGroups[size];
	}
}
