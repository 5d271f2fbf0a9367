package com.obtatec.dataghost.data.items;

import com.obtatec.dataghost.data.IDataInfo;

/**
 * A file item (image, video, music, document, ringtone, private file). Its id is its path; getId()
 * is its media store row id, used for thumbnails, 0 when it has none.
 */
public class MediaDataInfo implements IDataInfo {
    private final long id;
    private final String path;
    private final String displayName;
    private final long size;

    public MediaDataInfo(long id, String path, String displayName, long size) {
        this.id = id;
        this.path = path;
        this.displayName = displayName;
        this.size = size;
    }

    @Override
    public Object getID() {
        return path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public long getSize() {
        return size;
    }

    public long getId() {
        return id;
    }
}
