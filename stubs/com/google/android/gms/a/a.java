package com.google.android.gms.a;

import android.os.IInterface;

/**
 * STAND-IN for the Play services client library (not on any registry here): only what the
 * bundled fragments under com/ call. A binder interface.
 */
public interface a extends IInterface {
}
