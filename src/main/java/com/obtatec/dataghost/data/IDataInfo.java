package com.obtatec.dataghost.data;

/**
 * One selectable item (file, media, app) listed by IDao.query and kept in ItemsDataModel.
 */
public interface IDataInfo {

    /**
     * Stable id of the item, a String: it travels as the transport item id and in the records.
     */
    Object getID();

    String getPath();

    String getDisplayName();

    /**
     * Bytes that sending the item takes.
     */
    long getSize();
}
