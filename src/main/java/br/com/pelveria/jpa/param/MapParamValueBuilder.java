/*
 * Fluent builder that collects named parameter values into one map; build returns that same map,
 * so later add calls on the builder still change it.
 */
package br.com.pelveria.jpa.param;

public final class MapParamValueBuilder {

    private MapParamValue mapParamValue;
    private static MapParamValueBuilder instance;

    private MapParamValueBuilder() {
        mapParamValue = new MapParamValue();
    }

    public static MapParamValueBuilder newInstance() {
        instance = new MapParamValueBuilder();
        return instance;
    }

    public MapParamValueBuilder add(String param, Object value) {
        mapParamValue.put(param, value);

        return this;
    }

    public MapParamValue build() {
        return mapParamValue;
    }
}
