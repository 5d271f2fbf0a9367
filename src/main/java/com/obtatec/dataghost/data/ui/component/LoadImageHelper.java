/*
 * Sets thumbnails on ImageViews through a FileIconLoader. When the loader cannot load an icon, a
 * placeholder for the type is shown instead. setIcon serves single items. setDirectoryIcon serves
 * folders, where anything not loaded gets the folder icon.
 */
package com.obtatec.dataghost.data.ui.component;

import android.content.Context;
import android.widget.ImageView;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.items.MediaDataInfo;

public class LoadImageHelper implements FileIconLoader.IconLoadFinishListener {
    private FileIconLoader mIconLoader;

    public LoadImageHelper(Context context) {
        // The loader is created once per helper, with this helper as its finish listener.
        mIconLoader = new FileIconLoader(context, this);
    }

    public void setIcon(IDataInfo fileInfo, ImageView fileImage, DataType type) {        
        boolean set = false;
        // The pending request for this view is cancelled before a new load starts, which matters
        // when the same view is bound to another item.
        mIconLoader.cancelRequest(fileImage);
        switch (type) {
        case APP:
            // Apps pass id 0 and are loaded by path alone; images and videos also pass their media
            // id.
            if (!mIconLoader.loadIcon(fileImage, fileInfo.getPath(), 0, type)) {
                fileImage.setImageResource(R.drawable.file_thumbnail_pic);
            }
            set = true;
            break;
        case IMAGE:
            MediaDataInfo imageInfo = (MediaDataInfo) fileInfo;
            if (!mIconLoader.loadIcon(fileImage, imageInfo.getPath(), imageInfo.getId(), type)) {
                fileImage.setImageResource(R.drawable.file_thumbnail_pic);
            }
            set = true;
            break;
        case VIDEO:
            MediaDataInfo videoInfo = (MediaDataInfo) fileInfo;
            if (!mIconLoader.loadIcon(fileImage, videoInfo.getPath(), videoInfo.getId(), type)) {
                fileImage.setImageResource(R.drawable.file_thumbnail_video);
            }
            set = true;
            break;
        // Other types leave the view's current image unchanged, because set is already true here.
        default:
            set = true;
            break;
        }
        if (!set) {
            fileImage.setImageResource(R.drawable.file_icon_folder);
        }
    }

    public void setDirectoryIcon(IDataInfo fileInfo, ImageView fileImage, DataType type) {
        boolean set = false;
        mIconLoader.cancelRequest(fileImage);
        switch (type) {
        case IMAGE:
            MediaDataInfo imageInfo = (MediaDataInfo) fileInfo;
            // Here set takes loadIcon's result, so a failed load, or any type other than IMAGE and
            // VIDEO, falls through to the folder icon.
            set = mIconLoader.loadIcon(fileImage, imageInfo.getPath(), imageInfo.getId(), type);
            break;
        case VIDEO:
            MediaDataInfo videoInfo = (MediaDataInfo) fileInfo;
            set = mIconLoader.loadIcon(fileImage, videoInfo.getPath(), videoInfo.getId(), type);
            break;
        default:
            break;
        }
        if (!set) {
            fileImage.setImageResource(R.drawable.file_icon_folder);
        }
    }

    /**
     * Takes no action when a load finishes.
     */
    @Override
    public void onIconLoadFinished(ImageView view) {
       
    }

}
