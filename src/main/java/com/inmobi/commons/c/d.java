/*
 * Holds a title and an insertion-ordered parameter map, each null until its setter is called.
 */
package com.inmobi.commons.c;

import java.util.LinkedHashMap;

public final class d{
	private String E;
	private LinkedHashMap b;
	
	public void R(String title){
		this.E = title;
	}
	
	public LinkedHashMap a(){
		return b;
	}
	
	public void a(LinkedHashMap params){
		this.b = params;
	}
	
	public String ci(){
		return E;
	}
}
