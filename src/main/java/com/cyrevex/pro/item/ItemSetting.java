package com.cyrevex.pro.item;

import java.io.Serializable;

/**
 * One tile of the settings screen: a title, an optional subtitle and an icon resource.
 */
public class ItemSetting implements Serializable {

    private final String id;
    private final String name;
    private final String sub;
    private final int iconRes;

    public ItemSetting(String id, String name, String sub, int iconRes) {
        this.id = id;
        this.name = name;
        this.sub = sub;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}
