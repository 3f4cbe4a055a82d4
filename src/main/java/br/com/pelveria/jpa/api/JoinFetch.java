/*
 * Describes one JOIN FETCH: whether it is LEFT, the alias it starts from, the field path and the
 * alias it introduces. Both aliases are optional and are read back as Optionals of
 * AliasJpaql.getValue.
 */
package br.com.pelveria.jpa.api;

import br.com.pelveria.model.IBaseEntity;

import java.util.Optional;

/**
 * One JOIN FETCH of a field path; a null alias falls back to the default that ClauseFromUtils
 * gives.
 */
public final class JoinFetch<E extends IBaseEntity> {

    private boolean left;
    private AliasJpaql fromAlias;
    private String field;
    private AliasJpaql newAlias;

    private JoinFetch(boolean left, AliasJpaql fromAlias, String field, AliasJpaql newAlias) {
        this.left = left;
        this.fromAlias = fromAlias;
        this.field = field;
        this.newAlias = newAlias;
    }

    /**
     * Inner join from the default aliases, e.g. of("address") on Person yields "JOIN FETCH
     * person.address address".
     */
    public static <E extends IBaseEntity> JoinFetch<E> of(String field) {
        return of(false, null, field, null);
    }

    public static <E extends IBaseEntity> JoinFetch<E> of(boolean left, AliasJpaql fromAlias, String field, AliasJpaql newAlias) {
        return new JoinFetch<>(left, fromAlias, field, newAlias);
    }

    public boolean isLeft() {
        return left;
    }

    public String getField() {
        return field;
    }

    public Optional<String> getFromAlias() {
        return Optional.ofNullable(fromAlias).map(AliasJpaql::getValue);
    }

    public Optional<String> getNewAlias() {
        return Optional.ofNullable(newAlias).map(AliasJpaql::getValue);
    }
}
