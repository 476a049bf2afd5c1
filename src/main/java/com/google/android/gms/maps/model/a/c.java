/*
 * Client-side binder proxy that asks a remote tile provider delegate for the tile at x, y and zoom
 * z. It writes the three ints into a parcel, makes a blocking call and reads a Tile back from the
 * reply.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.o;

final class c implements a {
	private IBinder b;

	c(IBinder binder) {
		this.b = binder;
	}

	@Override
	public final Tile a(int x, int y, int z) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Tile tile;
		try {
			// The remote side checks this interface token before it reads the arguments.
			data.writeInterfaceToken("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
			data.writeInt(x);
			data.writeInt(y);
			data.writeInt(z);
			// Transaction code 1 selects the tile request, and flag 0 waits for the reply.
			b.transact(1, data, reply, 0);
			// Rethrows any exception that the remote side wrote, before the result is read.
			reply.readException();

			// A nonzero int marks that a Tile follows; zero means the remote returned null.
			if (0 != reply.readInt()) {
				tile = o.a(reply);
			}
			else {
				tile = null;
			}
		}
		finally {
			// Both parcels are recycled even when transact or a read throws.
			reply.recycle();
			data.recycle();
		}

		return tile;
	}

	@Override
	public final IBinder asBinder() {
		return b;
	}
}
