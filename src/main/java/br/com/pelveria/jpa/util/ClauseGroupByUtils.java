/*
 * Builds a GROUP BY clause with each field qualified by the entity alias, e.g. ["tenantId"] on
 * Person gives "GROUP BY person.tenantId"; an empty list gives "".
 */
package br.com.pelveria.jpa.util;

import br.com.pelveria.util.JpaUtils;

import java.util.List;
import java.util.stream.Collectors;

public final class ClauseGroupByUtils {

    public static final String GROUP_BY = "GROUP BY";

    private ClauseGroupByUtils() {
        super();
    }

    public static String generateClauseGroupBy(Class<?> clazz, List<String> groupBys) {
        return groupBys.isEmpty() ? "" : GROUP_BY + " " + groupBys.stream()
                .map(groupBy -> JpaUtils.aliasEntity(clazz) + "." + groupBy).collect(Collectors.joining(", "));
    }
}
