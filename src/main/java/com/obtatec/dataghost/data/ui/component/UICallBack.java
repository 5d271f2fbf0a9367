package com.obtatec.dataghost.data.ui.component;

/**
 * Lets a list adapter tell its screen whether every item is now selected.
 */
public interface UICallBack {
    void setAllCheckBox(boolean isChecked);
}
