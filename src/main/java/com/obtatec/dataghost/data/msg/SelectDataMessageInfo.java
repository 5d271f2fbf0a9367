package com.obtatec.dataghost.data.msg;

/**
 * Payload of ITEMS_SELECTED_CHANGE: the selected count and size as display text, and whether every
 * item is selected.
 */
public class SelectDataMessageInfo {
    private final String selectedCount;
    private final String selectedSize;
    private final boolean selectedAll;

    public SelectDataMessageInfo(String selectedCount, String selectedSize, boolean selectedAll) {
        this.selectedCount = selectedCount;
        this.selectedSize = selectedSize;
        this.selectedAll = selectedAll;
    }

    public String getSelectedCount() {
        return selectedCount;
    }

    public String getSelectedSize() {
        return selectedSize;
    }

    public boolean isSelectedAll() {
        return selectedAll;
    }
}
