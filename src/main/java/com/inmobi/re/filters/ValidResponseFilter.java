/*
 * Adapts ResponseValidator.isValid to MapValidator, returning its verdict on the map unchanged.
 */
package com.inmobi.re.filters;

import com.inmobi.commons.network.MapValidator;
import java.util.Map;

final class ValidResponseFilter implements MapValidator {

    @Override
    public final boolean validate(Map map) {
        return ResponseValidator.isValid(map);
    }

}
