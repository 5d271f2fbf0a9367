/*
 * Backs the APK manager list. refresh loads the stored records on a background thread, keeps those
 * whose package file exists, and swaps them in on the main thread. getView then binds each row
 * with its icon, name, installed state, install button and selection box. Selection lives on each
 * ApkItem and is reported to the screen through UICallBack. Deleting removes the selected files
 * and stores only the unselected records.
 */
package com.obtatec.dataghost.data.ui.component.nat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.app.AppPreferenceInfo;
import com.obtatec.dataghost.data.msg.DataMessage;
import com.obtatec.dataghost.data.ui.component.ApkDataManager;
import com.obtatec.dataghost.data.ui.component.FileIconLoader;
import com.obtatec.dataghost.data.ui.component.UICallBack;
import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.util.CommonUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Received app packages kept for install (ApkDataManager). In normal mode each row has an install
 * button; in edit mode rows are selected for deleting.
 */
public class NatApkListAdapter extends BaseAdapter {
    private Context mContext;
    private UICallBack mCallBack;
    private FileIconLoader mIconLoader;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced with a new list rather than changed in place by refresh, deleteSelectedItems and
     * clearRecords, so getView never sees a list while it is being built.
     */
    private List<ApkItem> mApkItems = new ArrayList<ApkItem>();
    private boolean isEditMode;
    /**
     * Set true on the calling thread and false on the main thread when refresh finishes; volatile
     * keeps it visible across those threads.
     */
    private volatile boolean isRefreshingData;

    public NatApkListAdapter(Context context, UICallBack callBack) {
        mContext = context;
        mCallBack = callBack;
        mIconLoader = new FileIconLoader(context, null);
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    /**
     * Every switch of mode starts with nothing selected.
     */
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        setAllItemSelected(false);
    }

    public int getReceiveApkCount() {
        return mApkItems.size();
    }

    public boolean isRefreshingData() {
        return isRefreshingData;
    }

    public int getSelectedApkCount() {
        int count = 0;
        for (ApkItem item : mApkItems) {
            if (item.selected) {
                count++;
            }
        }
        return count;
    }

    public void setAllItemSelected(boolean selected) {
        for (ApkItem item : mApkItems) {
            item.selected = selected;
        }
        // The callback gets the requested value even when the list is empty, unlike
        // isAllItemSelected, which reports false for an empty list.
        mCallBack.setAllCheckBox(selected);
    }

    /**
     * Deletes the selected package files and forgets their records.
     */
    public void deleteSelectedItems() {
        List<ApkItem> remaining = new ArrayList<ApkItem>();
        List<AppPreferenceInfo> remainingInfos = new ArrayList<AppPreferenceInfo>();
        for (ApkItem item : mApkItems) {
            if (item.selected) {
                // A selected record is dropped even when its file could not be deleted; the
                // failure is only logged.
                if (!new File(item.info.getApkPath()).delete()) {
                    LogUtil.w("删除安装包失败：" + item.info.getApkPath());
                }
            } else {
                remaining.add(item);
                remainingInfos.add(item.info);
            }
        }
        // The stored records are rewritten from the unselected ones, in their current order.
        new ApkDataManager().saveAppInfos(remainingInfos);
        mApkItems = remaining;
        mCallBack.setAllCheckBox(false);
    }

    public void clearRecords() {
        // Only the in-memory list is emptied; the stored records stay as they are.
        mApkItems = new ArrayList<ApkItem>();
    }

    /**
     * Reads the records in the background, keeps those whose package file still exists (and
     * stores that list back), then dispatches REFRESH_APK_MANAGER_ACTIVITY.
     */
    public void refresh() {
        isRefreshingData = true;
        new SessionThread() {
            @Override
            public void run() {
                ApkDataManager apkDataManager = new ApkDataManager();
                List<AppPreferenceInfo> infos = apkDataManager.getAppPreferenceInfos();
                List<AppPreferenceInfo> existInfos = new ArrayList<AppPreferenceInfo>();
                final List<ApkItem> items = new ArrayList<ApkItem>();
                for (AppPreferenceInfo info : infos) {
                    // A record with a null path or a missing file is left out; each kept record
                    // gets a fresh ApkItem, so every earlier selection is lost.
                    if (info.getApkPath() != null && new File(info.getApkPath()).exists()) {
                        existInfos.add(info);
                        items.add(new ApkItem(info, getAppName(info.getApkPath())));
                    }
                }
                // The records are stored again only when some were left out. Example: 5 stored, 2
                // files gone, so 3 are saved and 3 rows are shown.
                if (existInfos.size() != infos.size()) {
                    apkDataManager.saveAppInfos(existInfos);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The swap and the flag change happen on the main thread before the
                        // message is sent, so whoever handles it already reads the new list.
                        mApkItems = items;
                        isRefreshingData = false;
                        ExDispatcher.dispatchMessage(DataMessage.REFRESH_APK_MANAGER_ACTIVITY);
                    }
                });
            }
        }.start();
    }

    private String getAppName(String apkPath) {
        // Tries CommonUtil.getAppName, then getAppNameForL, and falls back to the file name, so
        // "dir/game.apk" gives "game.apk".
        String appName = CommonUtil.getAppName(apkPath, mContext);
        if (appName == null) {
            appName = CommonUtil.getAppNameForL(apkPath, mContext);
        }
        return appName != null ? appName : new File(apkPath).getName();
    }

    private boolean isInstalled(String packageName) {
        try {
            // A package counts as installed when the package manager knows its name;
            // NameNotFoundException is the only failure mapped to false.
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the system installer for the package file.
     */
    private void install(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type makes the system route this view intent to its installer.
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    private boolean isAllItemSelected() {
        // An empty list is never all selected. Example: 3 rows with 3 selected gives true; with 2
        // selected it gives false.
        return !mApkItems.isEmpty() && getSelectedApkCount() == mApkItems.size();
    }

    @Override
    public int getCount() {
        return mApkItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mApkItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.nat_apk_manager_child_item, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.app_icon_iv);
            holder.name = convertView.findViewById(R.id.app_name_tv);
            holder.state = convertView.findViewById(R.id.installed_state_tv);
            holder.installBtn = convertView.findViewById(R.id.install_btn);
            holder.checkBox = convertView.findViewById(R.id.select_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ApkItem item = mApkItems.get(position);
        // The recycled row's ImageView may still have a load pending for an earlier item;
        // cancelling it stops that icon from landing on this row.
        mIconLoader.cancelRequest(holder.icon);
        // The id is 0 because app icons come from the package file, not the media store; false
        // means an empty or missing path, so the default app icon is shown.
        if (!mIconLoader.loadIcon(holder.icon, item.info.getApkPath(), 0, DataType.APP)) {
            holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        holder.name.setText(item.appName);
        holder.state.setText(isInstalled(item.info.getPackageName()) ? mContext.getString(R.string.installed) : "");
        holder.installBtn.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        // Click listeners are set on each bind because the row view is reused and must act on the
        // item now at this position.
        holder.installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                install(item.info.getApkPath());
            }
        });
        holder.checkBox.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(item.selected);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks outside edit mode do nothing; in edit mode the toggle updates the
                // select-all box and redraws so the checkbox shows the new state.
                if (isEditMode) {
                    item.selected = !item.selected;
                    mCallBack.setAllCheckBox(isAllItemSelected());
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    /**
     * One row's record, its display name resolved at refresh time, and its selection flag, which
     * starts false.
     */
    private static class ApkItem {
        final AppPreferenceInfo info;
        final String appName;
        boolean selected;

        ApkItem(AppPreferenceInfo info, String appName) {
            this.info = info;
            this.appName = appName;
        }
    }

    /**
     * Caches the row's child views in the row's tag so a recycled row skips findViewById.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView state;
        Button installBtn;
        CheckBox checkBox;
    }
}
