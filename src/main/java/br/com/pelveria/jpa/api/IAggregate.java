/*
 * Supplies one JPQL select expression, which the collector joins with others.
 */
package br.com.pelveria.jpa.api;

import br.com.pelveria.model.IBaseEntity;

@FunctionalInterface
public interface IAggregate<E extends IBaseEntity> {

    String getCommand();
}
