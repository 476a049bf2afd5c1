/*
 * Exposes static accessors for device, location and user attributes. Most methods return null. The
 * two Integer getters return fields that start at 0 and are not reassigned in this class. One
 * method looks up a string by key in a map, and al() reads a boolean through the analytics
 * package.
 */
package com.inmobi.commons.b;

import android.location.Location;

import com.inmobi.commons.b_2;
import com.inmobi.commons.c_2;
import com.inmobi.commons.d_2;
import com.inmobi.commons.e_2;
import com.inmobi.commons.f_2;
import com.inmobi.commons.i;
import com.inmobi.commons.j;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class a {
	public static Location a(){
		return null;
	}

	public static b_2 a_3(){
		return null;
	}

	public static c_2 a_4(){
		return null;
	}
	
	public static d_2 a_5(){
		return null;
	}
	
	public static e_2 a_6(){
		return null;
	}
	
	/**
	 * Starts at 0 and nothing in this class reassigns it, so e() returns 0.
	 */
	private static Integer g = 0;
	public static Integer e(){
		return g;
	}

	private static Integer h = 0;
	public static Integer f(){
		return h;
	}

	public static i a_7(){
		return null;
	}

	public static j a_8(){
		return null;
	}

	public static String bY(){
		return null;
	}
	
	public static String bZ(){
		return null;
	}

	public static String getLanguage(){
		return null;
	}

	public static String getPostalCode(){
		return null;
	}

	public static String ca(){
		return null;
	}

	private static Map p = new HashMap();

	/**
	 * Returns the entry stored under key, cast to String; since the map starts empty and this
	 * class adds nothing, the result is null.
	 */
	public static String a(f_2 key){
		if(p!=null){
			return (String) p.get(key);
		}
		return null;
	}

	
	public static Calendar a_9(){
		return null;
	}

	/**
	 * Whether the analytics service is enabled.
	 */
	public static boolean al(){
		return com.inmobi.commons.analytics.a.c.a().a_3().Y();
	}
	

}
