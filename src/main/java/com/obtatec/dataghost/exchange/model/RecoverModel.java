/*
 * Keeps the state of a recovery run, set by callers, and turns the current data type into a prompt
 * line built from string resources. The prompt reads as a prompt text, a colon and an item text,
 * where the prompt is R.string.recovering and the item is the type's resource string. Apps are the
 * exception: they show R.string.installing with the item info, or a fixed restore message.
 * DataGhostApp.getConext() must return a context whenever the text is built.
 */
package com.obtatec.dataghost.exchange.model;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.env.DataGhostApp;

/**
 * 记录数据恢复过程中的状态信息，并生成当前正在恢复的数据类型的提示文字。
 */
public class RecoverModel {
    private DataType currentDataType;
    private String currentItemInfo;
    /**
     * Starts at NIL; currentDataType and currentItemInfo start as null.
     */
    private RecoverStatus recoverStatus = RecoverStatus.NIL;

    public String getCurrentItemInfo() {
        return currentItemInfo;
    }

    /**
     * Read only for the APP type, where it is appended as the name of what is being installed.
     */
    public void setCurrentItemInfo(String currentItemInfo) {
        this.currentItemInfo = currentItemInfo;
    }

    public RecoverStatus getRecoverStatus() {
        return recoverStatus;
    }

    public void setRecoverStatus(RecoverStatus recoverStatus) {
        this.recoverStatus = recoverStatus;
    }

    public DataType getCurrentDataType() {
        return currentDataType;
    }

    public void setCurrentDataType(DataType currentDataType) {
        this.currentDataType = currentDataType;
    }

    /**
     * Builds the prompt on every call, so it follows the latest currentDataType and
     * currentItemInfo and the strings of the context's current configuration.
     */
    public String getCurrentDataTypeReminderString() {
        String remindeString;
        // With no type set, the item part is empty, so the text is the recovering string followed
        // by a bare colon.
        if (currentDataType == null) {
            remindeString = getRemindeString(R.string.recovering, "");
        } else {
            switch (currentDataType) {
                case CONTACT:
                    remindeString =
                            getRemindeString(R.string.recovering,
                                    R.string.contact);
                    break;
                case CALENDAR:
                    remindeString =
                            getRemindeString(R.string.recovering,
                                    R.string.calendar);
                    break;
                case CALL:
                    remindeString =
                            getRemindeString(R.string.recovering, R.string.call);
                    break;
                // CALLS_RINGTONE uses the call ringtone string and SMS_RINGTONE the notify
                // ringtone string, so the two ringtone kinds read differently.
                case CALLS_RINGTONE:
                    remindeString =
                            getRemindeString(R.string.recovering,
                                    R.string.call_ringtone);
                    break;
                case DOC:
                    remindeString =
                            getRemindeString(R.string.recovering, R.string.doc);
                    break;
                case APP:
                    // Without item info, the APP prompt is the restore_app_right_now text alone,
                    // with no colon; with item info, it is the installing prompt plus the info as
                    // given.
                    if (currentItemInfo == null) {
                        remindeString =
                                DataGhostApp.getConext().getString(
                                        R.string.restore_app_right_now);
                    } else {
                        remindeString =
                                getRemindeString(R.string.installing,
                                        currentItemInfo);
                    }
                    break;
                case SMS:
                    remindeString =
                            getRemindeString(R.string.recovering, R.string.sms);
                    break;
                case SMS_RINGTONE:
                    remindeString =
                            getRemindeString(R.string.recovering,
                                    R.string.notify_ringtone);
                    break;
                case File:
                    remindeString =
                    		getRemindeString(R.string.recovering, R.string.file);
                    break;
                case IMAGE:
                    remindeString =
                            getRemindeString(R.string.recovering, R.string.image);
                    break;
                case OTHERS:
                    remindeString =
                            getRemindeString(R.string.recovering,
                                    R.string.other_files);
                    break;
                case MUSIC:
                    remindeString =
                            getRemindeString(R.string.recovering, R.string.music);
                    break;
                case VIDEO:
                    remindeString =
                            getRemindeString(R.string.recovering, R.string.video);
                    break;
                case WIFI:
                    remindeString =
                            getRemindeString(R.string.recovering,
                                    R.string.wifi_password);
                    break;
                // The five private kinds each get their own string instead of one shared label.
                case PRIVATE_CONTACT:
                    remindeString =
                            getRemindeString(R.string.recovering,
                                    R.string.private_contact);
                    break;
                case PRIVATE_SMS:
                    remindeString =
                            getRemindeString(R.string.recovering,
                                    R.string.private_sms);
                    break;
                case PRIVATE_CALL:
                    remindeString =
                            getRemindeString(R.string.recovering,
                                    R.string.private_call);
                    break;
                case PRIVATE_IMAGE:
                    remindeString =
                            getRemindeString(R.string.recovering,
                                    R.string.private_photo);
                    break;
                case PRIVATE_FILE:
                    remindeString =
                            getRemindeString(R.string.recovering,
                                    R.string.private_file);
                    break;
                // Any type without a case, such as RINGTONE or PRIVATE_DATA, gets the same text as
                // a null type.
                default:
                    remindeString = getRemindeString(R.string.recovering, "");
                    break;
            }
        }
        return remindeString;
    }


    /**
     * Resolves both resource ids through the app context and joins them with a colon.
     */
    private String getRemindeString(int prompt, int itemInfo) {
        return DataGhostApp.getConext().getString(prompt)
                + ":"
                + DataGhostApp.getConext().getString(
                        itemInfo);
    }

    /**
     * Joins the prompt's text with a literal string; this overload serves the empty item and app
     * info, which are not resource ids.
     */
    private String getRemindeString(int prompt, String itemInfo) {
        return DataGhostApp.getConext().getString(prompt) + ":" + itemInfo;
    }

}
