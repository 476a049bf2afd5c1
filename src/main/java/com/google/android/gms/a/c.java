/*
 * Wraps a binder and hands that same binder back from asBinder.
 */
package com.google.android.gms.a;

import android.os.IBinder;

final class c implements a {
	private IBinder b;

	c(IBinder binder) {
		this.b = binder;
	}

	@Override
	public final IBinder asBinder() {
		return b;
	}
}
