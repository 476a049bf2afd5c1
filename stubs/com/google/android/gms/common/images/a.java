package com.google.android.gms.common.images;

/**
 * STAND-IN for the Play services client library (not on any registry here): only what the
 * bundled fragments under com/ call. An image cache.
 */
public final class a {
}
