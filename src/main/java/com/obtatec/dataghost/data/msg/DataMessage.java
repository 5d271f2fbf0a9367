/*
 * Plain constants that carry no data, so any payload travels separately, as SelectDataMessageInfo
 * does for ITEMS_SELECTED_CHANGE.
 */
package com.obtatec.dataghost.data.msg;

import com.obtatec.dataghost.msg.IMessage;

/**
 * Messages of the data pickers and the data layer.
 */
public enum DataMessage implements IMessage {
    CANCEL,
    CONFIRM,
    SELECTED_ALL,
    SELECTED_NONE,
    ITEMS_SELECTED_CHANGE,
    ITEMS_DATA_SHOW,
    INIT_DATA_COMPLETE,
    REFRESH_SYSTEM_DATA_INFO,
    REFRESH_SIZE_AND_TIME,
    REMOTE_STATUS_NOT_OK,
    REFRESH_APK_MANAGER_ACTIVITY,
    LOAD_RECORD_DATA_COMPELETED,
    FILTER_DATA_COMPELETED,
    ANALYSE_RECORD_COMPLETED,
    LOAD_SIZE_COMPELETED
}
