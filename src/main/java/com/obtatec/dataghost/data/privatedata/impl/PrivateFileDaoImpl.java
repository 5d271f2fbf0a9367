/*
 * Narrows BaseMediaDao to private non-image files on external storage. It reads through the
 * private view of the files uri and stores received files with insertPrivateFiles.
 */
package com.obtatec.dataghost.data.privatedata.impl;

import android.net.Uri;
import android.provider.MediaStore;

import com.obtatec.dataghost.data.items.BaseMediaDao;
import com.obtatec.dataghost.data.privatedata.encrypt.FileCryptSDK;

import java.util.List;

/**
 * Files of the private space other than images (those are PRIVATE_IMAGE); received ones are moved
 * into the private space.
 */
public class PrivateFileDaoImpl extends BaseMediaDao {

    @Override
    protected Uri getContentUri() {
        return MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
    }

    @Override
    protected Uri getReadContentUri() {
        return FileCryptSDK.getPrivateUri(getContentUri());
    }

    @Override
    protected String getSelection() {
        // Excludes images by media type so they are not listed again under PRIVATE_IMAGE; the
        // excluded value comes from getSelectionArgs.
        return MediaStore.Files.FileColumns.MEDIA_TYPE + " IS NOT ?";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[] { String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) };
    }

    @Override
    public boolean insert(List<String> datas) {
        return insertPrivateFiles(datas);
    }
}
