package br.com.pelveria.model;

/**
 * Supplies the current tenant id, bound to the "tenantId" parameter of the "tenant" filter.
 */
@FunctionalInterface
public interface MultiTenant {

    Object get();
}
