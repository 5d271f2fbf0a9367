/*
 * Holds one process-wide record state behind a lazily created singleton. Every caller reads and
 * changes the same value through getRecordState and setRecordState.
 */
package com.obtatec.dataghost.data.model;

/**
 * State of the picker's "continue the unfinished transfer" dialog.
 */
public class RecordModel {
    private static RecordModel instance = null;
    /**
     * Volatile, so a state set on one thread is seen by reads on another; it starts at Normal.
     */
    private volatile RecordState recordState = RecordState.Normal;

    private RecordModel() {
    }

    /**
     * Synchronized, so two first calls cannot each create an instance.
     */
    public static synchronized RecordModel getInstance() {
        if (instance == null) {
            instance = new RecordModel();
        }
        return instance;
    }

    public RecordState getRecordState() {
        return recordState;
    }

    public void setRecordState(RecordState recordState) {
        this.recordState = recordState;
    }

    public enum RecordState {
        Normal,
        Analying,
        Analyse_completed,
        Record_Data_Loading,
        Load_Record_Data_Compeleted
    }
}
