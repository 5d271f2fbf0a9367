package com.obtatec.dataghost;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.SparseIntArray;

import com.obtatec.dataghost.util.LogUtil;

/**
 * Plays the numbered prompt sounds with the platform's tone generator: 32 is the scan tone, 21
 * the short notice. Nothing plays until a role is chosen (setNeedPlay(true)).
 */
public class SoundManager {
    private static SoundManager instance = null;
    private static final int ONCE_DURATION_MS = 300;
    /** Sound key -> tone; the scan tone repeats until stopped. */
    private static final SparseIntArray TONES = new SparseIntArray();

    static {
        TONES.put(32, ToneGenerator.TONE_SUP_RINGTONE);
        TONES.put(21, ToneGenerator.TONE_PROP_ACK);
    }

    private ToneGenerator toneGenerator = null;
    private boolean needPlay = false;
    private int playingSoundId = -1;

    private SoundManager() {
    }

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public void setNeedPlay(boolean needPlay) {
        this.needPlay = needPlay;
    }

    /**
     * A looped sound plays until stop(soundId); otherwise it plays once. A new sound replaces the
     * one playing.
     */
    public synchronized void playSound(int soundId, boolean loop) {
        if (!needPlay || TONES.indexOfKey(soundId) < 0) {
            return;
        }
        ToneGenerator generator = getToneGenerator();
        if (generator == null) {
            return;
        }
        if (loop) {
            generator.startTone(TONES.get(soundId));
        } else {
            generator.startTone(TONES.get(soundId), ONCE_DURATION_MS);
        }
        playingSoundId = soundId;
    }

    /**
     * Stops the sound only if it is the one playing.
     */
    public synchronized void stop(int soundId) {
        if (playingSoundId == soundId && toneGenerator != null) {
            toneGenerator.stopTone();
            playingSoundId = -1;
        }
    }

    private ToneGenerator getToneGenerator() {
        if (toneGenerator == null) {
            try {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
                        ToneGenerator.MAX_VOLUME / 2);
            } catch (RuntimeException e) {
                // The platform refuses a tone generator when its audio resources are used up.
                LogUtil.e(e);
            }
        }
        return toneGenerator;
    }
}
