package com.elralio.smarthome.entity;

/**
 * A named option with its int value; lists show the name.
 */
public class KeyValueBean {

    public String name;
    public int value;

    public KeyValueBean(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns only the name, so list adapters that call toString show it.
     */
    @Override
    public String toString() {
        return name;
    }
}
