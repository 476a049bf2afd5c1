package com.google.android.gms.drive.metadata.internal;

/**
 * STAND-IN for the Play services client library (not on any registry here): only what the
 * bundled fragments under com/ call. A named metadata field of a minimum version.
 */
public abstract class c {

	private final String name;

	protected c(String name, int version) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
