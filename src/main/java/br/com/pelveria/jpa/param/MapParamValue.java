/*
 * String-keyed map of parameter values, with a factory that creates one holding a single entry.
 */
package br.com.pelveria.jpa.param;

import java.util.HashMap;

public class MapParamValue extends HashMap<String, Object> {

    public static MapParamValue of(String key, Object value) {
        MapParamValue map = new MapParamValue();
        map.put(key, value);

        return map;
    }
}
