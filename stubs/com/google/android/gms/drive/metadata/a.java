package com.google.android.gms.drive.metadata;

/**
 * STAND-IN for the Play services client library (not on any registry here): only what the
 * bundled fragments under com/ call. A metadata field.
 */
public interface a {
}
