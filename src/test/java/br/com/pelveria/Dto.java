package br.com.pelveria;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Two selected values, compared as a list; its constructor serves every projection.
 */
public class Dto extends ArrayList<Object> {

    public Dto(Object first, Object second) {
        super(Arrays.asList(first, second));
    }
}
