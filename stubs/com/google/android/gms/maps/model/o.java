package com.google.android.gms.maps.model;

import android.os.Parcel;

/**
 * STAND-IN for the Play services client library (not on any registry here): only what the
 * bundled fragments under com/ call. The Tile creator: reads width, height and bytes from a parcel.
 */
public final class o {

	public static Tile a(Parcel in) {
		int width = in.readInt();
		int height = in.readInt();
		return new Tile(width, height, in.createByteArray());
	}
}
