/*
 * Lists and receives videos through the external video table, using BaseMediaDao defaults
 * otherwise.
 */
package com.obtatec.dataghost.data.items;

import android.net.Uri;
import android.provider.MediaStore;

public class VideoDaoImpl extends BaseMediaDao {

    @Override
    protected Uri getContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }
}
