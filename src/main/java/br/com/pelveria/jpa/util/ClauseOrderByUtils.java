package br.com.pelveria.jpa.util;

import br.com.pelveria.util.JpaUtils;

import java.util.List;
import java.util.stream.Collectors;

public final class ClauseOrderByUtils {

    public static final String ORDER_BY = "ORDER BY";

    private ClauseOrderByUtils() {
        super();
    }

    /**
     * Each entry is a field, optionally followed by ASC or DESC, e.g. "name DESC".
     */
    public static String generateClauseOrderBy(Class<?> clazz, List<String> orderBys) {
        return orderBys.isEmpty() ? "" : ORDER_BY + " " + orderBys.stream()
                .map(orderBy -> JpaUtils.aliasEntity(clazz) + "." + orderBy).collect(Collectors.joining(", "));
    }
}
