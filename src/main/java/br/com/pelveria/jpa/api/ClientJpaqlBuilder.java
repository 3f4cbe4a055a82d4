/*
 * Non-instantiable entry point that starts a new JPQL query client bound to one entity class.
 */
package br.com.pelveria.jpa.api;

import br.com.pelveria.model.IBaseEntity;

import java.io.Serializable;

public final class ClientJpaqlBuilder implements Serializable {

    private ClientJpaqlBuilder() {
    }

    public static <E extends IBaseEntity> ClientJpaql<E> newInstance(Class<E> classEntity) {
        return new ClientJpaql<>(classEntity);
    }
}
