package br.com.pelveria.model;

/**
 * Marks the entities the query builder accepts.
 */
public interface IBaseEntity {
}
