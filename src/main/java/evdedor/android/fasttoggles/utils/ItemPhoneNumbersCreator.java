/*
 * Rebuilds an ItemPhoneNumbers by reading fields in exactly the order writeToParcel writes them,
 * so any change to one order must be matched in the other.
 */
package evdedor.android.fasttoggles.utils;

import android.os.Parcel;
import android.os.Parcelable;

final class ItemPhoneNumbersCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(final Parcel in) {
		final ItemPhoneNumbers ipn = new ItemPhoneNumbers();
    	
    	ipn.phoneNumber = in.readString();
    	ipn.name = in.readString();
    	ipn.normalizedNumber = in.readString();
    	ipn.groupId = in.readInt();
    	ipn.position = in.readInt();
    	ipn.priority = in.readInt();
    	
    	// The array length must equal the two flags written, or Parcel throws.
    	final boolean[] booleans = new boolean[2];
    	in.readBooleanArray(booleans);
    	
    	ipn.enabled = booleans[1];
    	ipn.checked = booleans[0];
    	
    	return ipn;
	}

	@Override
	public final Object[] newArray(final int size) {
		return new ItemPhoneNumbers[size];
	}
}
