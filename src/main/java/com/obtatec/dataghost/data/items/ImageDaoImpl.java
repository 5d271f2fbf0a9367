/*
 * Lists and receives images through the external images table, using BaseMediaDao defaults
 * otherwise.
 */
package com.obtatec.dataghost.data.items;

import android.net.Uri;
import android.provider.MediaStore;

public class ImageDaoImpl extends BaseMediaDao {

    @Override
    protected Uri getContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
}
