/*
 * Builds the SELECT COUNT prefix of a JPQL query, counting distinct values of a given alias or of
 * the entity's derived alias, or counting all rows with COUNT(*).
 */
package br.com.pelveria.jpa.util;

import br.com.pelveria.util.JpaUtils;

public class ClauseCountUtils {

    public static String generateClauseSelectCount(Class<?> clazzEntity) {
        return generateClauseSelectCount(JpaUtils.aliasEntity(clazzEntity));
    }

    public static String generateClauseSelectCount(String alias) {
        return "SELECT COUNT(DISTINCT " + alias + ")";
    }

    public static String generateClauseSelectCount() {
        return "SELECT COUNT(*)";
    }
}
