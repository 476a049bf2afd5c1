/*
 * Passes a map only when its "data" key holds a non-null value; a missing key or a null value both
 * fail.
 */
package com.inmobi.re.filters;

import com.inmobi.commons.network.MapValidator;
import java.util.Map;

final class HasDataFilter implements MapValidator {

    @Override
    public final boolean validate(Map map) {
        if (map.get("data") == null) {
            return false;
        }
        return true;
    }

}
