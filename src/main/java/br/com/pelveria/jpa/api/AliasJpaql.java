/*
 * Wraps one alias string, made only through the static factory and returned unchanged by the
 * getter.
 */
package br.com.pelveria.jpa.api;

public class AliasJpaql {

    private String value;

    private AliasJpaql(String value) {
        this.value = value;
    }

    public static AliasJpaql of(String alias) {
        return new AliasJpaql(alias);
    }

    public String getValue() {
        return value;
    }

}
