package com.elrefen.roshan.roshanlivetv.models;

/**
 * One request parameter; NetworkTask sends it in the query of a GET or the form body of a POST.
 */
public class Parameter {
    private String key;
    private String value;

    public Parameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
