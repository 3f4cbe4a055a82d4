/*
 * Builds the FROM clause of a JPQL query for an entity class, naming the entity and its derived
 * alias and appending joins. The joins come either from explicit JoinFetch entries or, through
 * reflection, from fields annotated with PelveRiaJoinFetch.
 */
package br.com.pelveria.jpa.util;

import br.com.pelveria.annotation.PelveRiaJoinFetch;
import br.com.pelveria.jpa.api.JoinFetch;
import br.com.pelveria.util.JpaUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.JoinColumn;

public final class ClauseFromUtils {

    public static final String FROM = "FROM";

    private ClauseFromUtils() {
        super();
    }

    public static String generateClauseFrom(Class<?> clazz, JoinFetch... joinFetches) {
        return generateClauseFrom(clazz, Arrays.stream(joinFetches).collect(Collectors.toList()));
    }

    /**
     * Each entry becomes "[LEFT ]JOIN FETCH from.field alias", joined by spaces; the from alias
     * defaults to the entity alias and the new alias to the field with dots removed, so field
     * address.city gets alias addresscity.
     */
    public static String generateClauseFrom(Class<?> clazz, List<JoinFetch> joinFetches) {
        return FROM + " " + JpaUtils.nameEntity(clazz) + " " + JpaUtils.aliasEntity(clazz)  + " "
                + joinFetches.stream().map(joinFetch ->
                (joinFetch.isLeft() ? "LEFT " : "") + "JOIN FETCH "
                        + joinFetch.getFromAlias().orElse(JpaUtils.aliasEntity(clazz)) + "." + joinFetch.getField() + " "
                        + joinFetch.getNewAlias().orElse(joinFetch.getField().replaceAll("\\.", "")))
                .collect(Collectors.joining(" "));
    }


    public static String generateClauseFrom(Class<?> clazz) {
        return FROM + " " + JpaUtils.nameEntity(clazz) + " " + JpaUtils.aliasEntity(clazz)  + " ";
    }

    public static String generateClauseFrom(Class<?> clazz, boolean fetch) {
        String from = FROM + " " + JpaUtils.nameEntity(clazz) + " " + JpaUtils.aliasEntity(clazz)  + " ";
        from += generateLeftJoin(clazz, fetch);

        return from;
    }

    /**
     * Only fields declared on the class itself are scanned, not inherited ones, and each annotated
     * field's name also serves as its join alias.
     */
    private static String generateLeftJoin(Class<?> clazzEvaluate, boolean fetch) {
        StringBuilder leftJoin = new StringBuilder();

        for (Field field : clazzEvaluate.getDeclaredFields()) {
            if (needJoin(field)) {
                String atributo = field.getName();

                JoinColumn joinColumn = field.getAnnotation(JoinColumn.class);
                // An inner join is used only for a single-valued field whose JoinColumn is marked
                // not nullable; collections, fields without a JoinColumn and nullable columns get
                // LEFT JOIN so rows with no match are kept.
                boolean left = Collection.class.isAssignableFrom(field.getType())
                        || joinColumn == null || joinColumn.nullable();


                leftJoin.append((left ? "LEFT " : "") + "JOIN " + (fetch ? "FETCH " : " ") + JpaUtils.aliasEntity(clazzEvaluate) + "." + atributo + " " + atributo + " ");
            }
        }

        return leftJoin.toString();
    }

    private static boolean needJoin(Field field) {
        return field.isAnnotationPresent(PelveRiaJoinFetch.class);
    }
}
