package com.google.android.gms.drive.metadata.internal;

/**
 * STAND-IN for the Play services client library (not on any registry here): only what the
 * bundled fragments under com/ call. A named metadata field of a minimum version.
 */
public abstract class c {

	private final String name;
	private final int version;

	protected c(String name, int version) {
		this.name = name;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}
}
