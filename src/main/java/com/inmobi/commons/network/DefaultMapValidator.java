/*
 * Validates a map by delegating to NetworkManager's static isValidMap check, keeping no state.
 */
package com.inmobi.commons.network;

import java.util.Map;

final class DefaultMapValidator implements MapValidator {

    @Override
    public final boolean validate(Map map) {
        return NetworkManager.isValidMap(map);
    }

}
