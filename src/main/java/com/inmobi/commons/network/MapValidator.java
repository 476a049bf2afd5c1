package com.inmobi.commons.network;

import java.util.Map;

/**
 * Pluggable map check; DefaultMapValidator delegates it to NetworkManager.
 */
public interface MapValidator {

    /**
     * Checks whether the given map is valid.
     * 
     * @param map The map to validate
     * @return <code>true</code> if the map is valid, else <code>false</code>
     */
    public boolean validate(Map map);

}
