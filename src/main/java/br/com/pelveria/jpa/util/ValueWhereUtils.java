/*
 * Binds each value to its field name with dots removed, matching ClauseWhereUtils, e.g.
 * "address.city" binds "addresscity".
 */
package br.com.pelveria.jpa.util;

import br.com.pelveria.jpa.param.MapParamValue;

import javax.persistence.TypedQuery;

public final class ValueWhereUtils {

    private ValueWhereUtils() {
        super();
    }

    public static void addValueParam(TypedQuery<?> typedQuery, MapParamValue paramFieldValues) {
        paramFieldValues.forEach((field, value) -> typedQuery.setParameter(field.replaceAll("\\.", ""), value));
    }
}
