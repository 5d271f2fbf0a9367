/*
 * Queries the external files table for paths ending in a document extension. It builds one LIKE
 * clause per extension, each paired with its own argument.
 */
package com.obtatec.dataghost.data.items;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Documents: files in the media store with a document extension.
 */
public class DocDaoImpl extends BaseMediaDao {
    private static final String[] EXTENSIONS = { "txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx" };

    @Override
    protected Uri getContentUri() {
        return MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
    }

    @Override
    protected String getSelection() {
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < EXTENSIONS.length; i++) {
            // For the eight extensions this yields "_data LIKE ? OR _data LIKE ? ..." with eight
            // placeholders, which must equal the length of getSelectionArgs.
            selection.append(i == 0 ? "" : " OR ").append(MediaStore.MediaColumns.DATA).append(" LIKE ?");
        }
        return selection.toString();
    }

    @Override
    protected String[] getSelectionArgs() {
        String[] args = new String[EXTENSIONS.length];
        for (int i = 0; i < EXTENSIONS.length; i++) {
            // "%.pdf" matches any path ending in ".pdf".
            args[i] = "%." + EXTENSIONS[i];
        }
        return args;
    }
}
