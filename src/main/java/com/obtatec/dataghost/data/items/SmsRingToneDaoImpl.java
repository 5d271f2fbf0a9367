/*
 * Reuses the ringtone logic for the default notification sound, reading and setting that slot and
 * flagging received files as notification sounds.
 */
package com.obtatec.dataghost.data.items;

import android.media.RingtoneManager;
import android.provider.MediaStore;

/**
 * The phone's notification (message) sound.
 */
public class SmsRingToneDaoImpl extends CallsRingToneDaoImpl {

    @Override
    protected int getRingtoneType() {
        return RingtoneManager.TYPE_NOTIFICATION;
    }

    @Override
    protected String getFlagColumn() {
        return MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
    }
}
