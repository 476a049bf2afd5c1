/*
 * Metadata field type that passes its name and a fixed number to its superclass; the code argument
 * is not passed on.
 */
package com.google.android.gms.internal;

public final class ll extends com.google.android.gms.drive.metadata.internal.c implements com.google.android.gms.drive.metadata.a {
	public ll(String name, int code) {
		super(name, 4100000);
	}
}
