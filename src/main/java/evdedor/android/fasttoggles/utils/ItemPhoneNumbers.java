/*
 * A parcelable phone number entry with its name, normalized form, group, position, priority, and
 * checked and enabled flags; ItemPhoneNumbersCreator rebuilds it from a parcel.
 */
package evdedor.android.fasttoggles.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemPhoneNumbers implements Parcelable, Cloneable {
	
	public static final Parcelable.Creator CREATOR = new ItemPhoneNumbersCreator();
    
	public String phoneNumber, name, normalizedNumber;
	/**
	 * groupId is -1 until it is assigned.
	 */
	public int groupId = -1, position, priority;
	public boolean checked, enabled;
	
	public ItemPhoneNumbers() {
		super();
	}

	@Override
	protected Object clone() {
		ItemPhoneNumbers i = new ItemPhoneNumbers();
		
		i.enabled = this.enabled;
		// Each string is copied into a new String object, so all three string fields must be
		// non-null when cloning.
		i.normalizedNumber = new String(this.normalizedNumber);
		i.position = this.position;
		i.priority = this.priority;
		i.checked = this.checked;
		i.name = new String(this.name);
		i.phoneNumber = new String(this.phoneNumber);
		i.groupId = this.groupId;
		
		return i;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.phoneNumber);
		dest.writeString(this.name);
		dest.writeString(this.normalizedNumber);
		dest.writeInt(this.groupId);
		dest.writeInt(this.position);
		dest.writeInt(this.priority);
		
		// Both flags travel in one two-element array, checked first; the creator reads them back
		// by these positions.
		dest.writeBooleanArray(new boolean[] { checked, enabled });
	}
	
}
