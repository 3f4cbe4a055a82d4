/*
 * Reads naming and caching facts from an entity class for the JPQL builders, and sets the
 * Hibernate query cache hint.
 */
package br.com.pelveria.util;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.TypedQuery;

public final class JpaUtils {

    private JpaUtils() {
        super();
    }

    /**
     * Lower-cases only the first letter of the simple name: Person gives "person", the alias the
     * clause builders use.
     */
    public static String aliasEntity(Class<?> clazz) {
        String name = clazz.getSimpleName();
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    public static String nameEntity(Class<?> clazz) {
        Entity entity = clazz.getAnnotation(Entity.class);
        return entity != null && !entity.name().isEmpty() ? entity.name() : clazz.getSimpleName();
    }

    public static boolean cached(Class<?> clazz) {
        Cacheable cacheable = clazz.getAnnotation(Cacheable.class);
        return cacheable != null && cacheable.value();
    }

    public static <T> TypedQuery<T> forceCache(TypedQuery<T> typedQuery) {
        return typedQuery.setHint("org.hibernate.cacheable", true);
    }
}
