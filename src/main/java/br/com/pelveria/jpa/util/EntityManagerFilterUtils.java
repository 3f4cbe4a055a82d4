/*
 * Turns on Hibernate session filters for the entity manager, each only when the session factory
 * defines a filter of that name: a tenant filter given the value from the MultiTenant, and an
 * exclusion filter with no parameters.
 */
package br.com.pelveria.jpa.util;

import br.com.pelveria.model.MultiTenant;

import javax.persistence.EntityManager;

import org.hibernate.Session;

public class EntityManagerFilterUtils {

    public static void addFilters(EntityManager entityManager, MultiTenant multiTenant) {
        if (entityManager.unwrap(Session.class).getSessionFactory().getDefinedFilterNames().contains("tenant")) {
            entityManager.unwrap(Session.class).enableFilter("tenant").setParameter("tenantId", multiTenant.get());
        }

        if (entityManager.unwrap(Session.class).getSessionFactory().getDefinedFilterNames().contains("exclusionLogic")) {
            entityManager.unwrap(Session.class).enableFilter("exclusionLogic");
        }
    }
}
