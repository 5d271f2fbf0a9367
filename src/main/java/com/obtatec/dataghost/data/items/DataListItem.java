/*
 * Holds one row of the private-data list. Type, label and icon are fixed at construction, and only
 * the checked state changes.
 */
package com.obtatec.dataghost.data.items;

import com.obtatec.dataghost.data.DataType;

/**
 * One row of the private-data list: its type, whether it is checked, its label and icon.
 */
public class DataListItem {
    private final DataType type;
    /**
     * This is the only mutable field: setSelected flips it while type, label and icon stay as
     * given.
     */
    private boolean selected;
    private final String displayName;
    private final int iconId;

    public DataListItem(DataType type, boolean selected, String displayName, int iconId) {
        this.type = type;
        this.selected = selected;
        this.displayName = displayName;
        this.iconId = iconId;
    }

    public DataType getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getIconId() {
        return iconId;
    }
}
