// Stand-in for FloatMenu MenuItem, written from this app's calls.
package com.noober.floatmenu;

/** One entry of a FloatMenu: the text shown and the action id the caller acts on. */
public class MenuItem {

    private String item;
    private int itemActionId;

    public String getItem() {
        return item;
    }

    public MenuItem setItem(String item) {
        this.item = item;
        return this;
    }

    public int getItemActionId() {
        return itemActionId;
    }

    public MenuItem setItemActionId(int itemActionId) {
        this.itemActionId = itemActionId;
        return this;
    }
}
