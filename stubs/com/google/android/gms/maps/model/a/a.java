package com.google.android.gms.maps.model.a;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;

/**
 * STAND-IN for the Play services client library (not on any registry here): only what the
 * bundled fragments under com/ call. A tile provider across a binder.
 */
public interface a extends IInterface {

	Tile a(int x, int y, int zoom) throws RemoteException;
}
