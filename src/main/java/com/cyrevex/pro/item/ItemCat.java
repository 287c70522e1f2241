/*
 * Serializable value holding a category's id and name, both set once in the constructor.
 */
package com.cyrevex.pro.item;

import java.io.Serializable;

public class ItemCat implements Serializable {

    private final String id;
    private final String name;

    public ItemCat(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
