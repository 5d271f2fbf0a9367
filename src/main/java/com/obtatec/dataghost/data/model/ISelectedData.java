package com.obtatec.dataghost.data.model;

import com.obtatec.dataghost.data.DataType;

import java.util.List;

/**
 * The user's selection: its types, counts and sizes, and the types put aside as invalid.
 */
public interface ISelectedData {

    List<DataType> getSelectedDataType();

    /**
     * The selected types that are not invalid: the ones to send now.
     */
    List<DataType> getEffectiveSelectedDataType();

    List<DataType> getInvalidSelectedDataTypes();

    int getSelectedCount(DataType type);

    /**
     * Bytes of the selected items of the type.
     */
    long getSelectedSize(DataType type);

    /**
     * Bytes of the largest selected item of the type.
     */
    long getSelectedMaxSize(DataType type);

    /**
     * Selects the items of the type with these ids (a saved selection); a system type is selected
     * as a whole when ids is not empty.
     */
    void updateSelectedDataMap(DataType type, List<Object> ids);
}
