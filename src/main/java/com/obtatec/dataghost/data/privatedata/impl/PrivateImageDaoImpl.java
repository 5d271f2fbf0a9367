package com.obtatec.dataghost.data.privatedata.impl;

import android.net.Uri;

import com.obtatec.dataghost.data.items.ImageDaoImpl;
import com.obtatec.dataghost.data.privatedata.encrypt.FileCryptSDK;

import java.util.List;

/**
 * Images of the private space; received ones are moved into the private space.
 */
public class PrivateImageDaoImpl extends ImageDaoImpl {

    @Override
    protected Uri getReadContentUri() {
        return FileCryptSDK.getPrivateUri(getContentUri());
    }

    @Override
    public boolean insert(List<String> datas) {
        return insertPrivateFiles(datas);
    }
}
