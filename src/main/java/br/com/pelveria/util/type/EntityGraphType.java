/*
 * Mode, fetch or load, in which ClientJpaql.entityGraph applies a named graph.
 */
package br.com.pelveria.util.type;

public enum EntityGraphType {
    FETCH, LOAD
}
