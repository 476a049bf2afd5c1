package com.inmobi.commons.c;

public final class a{
	
	private b a;
	
	/**
	 * Backs ao(), while cb backs ap(); once set true, neither returns to false.
	 */
	private boolean ca = false;
	private boolean R = false;
	private boolean cb = false;
	
	public b a(){
		return a;
	}
	
	public void a(b config){
		this.a = config;
	}
	
	public boolean ao(){
		return ca;
	}
	
	public boolean ap(){
		return cb;
	}
	
	// Sets the flag regardless of the argument.
	public void y(boolean loaded){
		this.ca = true;
	}
	
	// Sets the flag regardless of the argument.
	public void z(boolean enabled){
		this.cb = true;
	}
}
