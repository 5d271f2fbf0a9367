package com.obtatec.dataghost.data.ui.component;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.util.LogUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads app icons (from the package file) and image/video thumbnails (from the media store id) off
 * the main thread and sets them on their ImageView, unless the view was given another request
 * meanwhile. Loaded icons are kept in a small cache.
 */
public class FileIconLoader {

    public interface IconLoadFinishListener {
        void onIconLoadFinished(ImageView view);
    }

    private final Context mContext;
    private final IconLoadFinishListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** One loading thread for all loaders. */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private final Map<ImageView, String> mPendingRequests = new ConcurrentHashMap<ImageView, String>();
    private final LruCache<String, Drawable> mCache = new LruCache<String, Drawable>(100);

    public FileIconLoader(Context context, IconLoadFinishListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public void cancelRequest(ImageView view) {
        mPendingRequests.remove(view);
    }

    /**
     * Returns false when nothing can be loaded for this path (the caller then shows a
     * placeholder); true when the icon was set from the cache or its load has started.
     */
    public boolean loadIcon(final ImageView view, final String path, final long id, final DataType type) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        final String key = type + ":" + path;
        Drawable cached = mCache.get(key);
        if (cached != null) {
            setIcon(view, cached);
            return true;
        }
        view.setImageDrawable(null);
        mPendingRequests.put(view, key);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!key.equals(mPendingRequests.get(view))) {
                    return;
                }
                final Drawable icon = load(path, id, type);
                if (icon != null) {
                    mCache.put(key, icon);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(mPendingRequests.get(view))) {
                            mPendingRequests.remove(view);
                            if (icon != null) {
                                setIcon(view, icon);
                                if (mListener != null) {
                                    mListener.onIconLoadFinished(view);
                                }
                            }
                        }
                    }
                });
            }
        });
        return true;
    }

    private void setIcon(ImageView view, Drawable icon) {
        // One drawable must not be shared between views, so each view gets its own copy.
        Drawable.ConstantState state = icon.getConstantState();
        view.setImageDrawable(state != null ? state.newDrawable(mContext.getResources()) : icon);
    }

    private Drawable load(String path, long id, DataType type) {
        try {
            Bitmap bitmap = null;
            ContentResolver resolver = mContext.getContentResolver();
            switch (type) {
                case APP:
                    PackageManager pm = mContext.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
                    if (packageInfo == null) {
                        return null;
                    }
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    // The archive's resources are found through these two paths.
                    appInfo.sourceDir = path;
                    appInfo.publicSourceDir = path;
                    return appInfo.loadIcon(pm);
                case IMAGE:
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, id,
                            MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    break;
                case VIDEO:
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, id,
                            MediaStore.Video.Thumbnails.MICRO_KIND, null);
                    break;
                default:
                    break;
            }
            return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }
}
