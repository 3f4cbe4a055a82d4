package br.com.pelveria.jpa.util;

import br.com.pelveria.jpa.param.MapParamValue;
import br.com.pelveria.util.JpaUtils;

import java.util.stream.Collectors;

public final class ClauseWhereUtils {

    public static final String WHERE = "WHERE";

    private ClauseWhereUtils() {
        super();
    }

    /**
     * Each field must equal a parameter named after it with the dots removed, e.g. "address.city"
     * is compared with ":addresscity"; ValueWhereUtils binds the values under the same names.
     */
    public static String generateClauseWhere(Class<?> clazz, MapParamValue paramFieldValues) {
        return paramFieldValues.isEmpty() ? "" : WHERE + " " + paramFieldValues.keySet().stream()
                .map(field -> JpaUtils.aliasEntity(clazz) + "." + field + " = :" + field.replaceAll("\\.", ""))
                .collect(Collectors.joining(" AND "));
    }
}
