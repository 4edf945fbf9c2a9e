package com.calrefen.ci101.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Wraps a LinkedHashMap for an Intent extra: a bare map comes back as a HashMap and loses its
 * order, while the wrapper is serialised whole and keeps it.
 */
public class LinkedHashMapBean implements Serializable {
    private LinkedHashMap<String, String> linkedHashMap;

    public LinkedHashMapBean(LinkedHashMap<String, String> linkedHashMap) {
        this.linkedHashMap = linkedHashMap;
    }

    public LinkedHashMap<String, String> getLinkedHashMap() {
        return linkedHashMap;
    }
}
