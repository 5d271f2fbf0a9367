/*
 * Lists the directories of one data type held in ItemsDataModel and edits that type's selection
 * directly in the model. setmDataType must be called before onCreate, which reads the directory
 * map and takes a deep copy of the type's current selection. While resumed it listens for
 * SELECTED_ALL, SELECTED_NONE and CANCEL. Every per-directory change goes through
 * NatItemsFragment.putSelection, and refresh recounts selected items, their size and the
 * all-selected flag across all directories and sends them with dispatchSelectedChange.
 */
package com.obtatec.dataghost.data.ui.component.nat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.model.ItemsDataModel;
import com.obtatec.dataghost.data.msg.DataMessage;
import com.obtatec.dataghost.data.ui.component.LoadImageHelper;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.msg.MessageListener;
import com.obtatec.dataghost.msg.RegisterManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The directories of a type. A tap opens a directory's items (ITEMS_DATA_SHOW with its name); the
 * check box selects or clears the whole directory. Changes go to ItemsDataModel at once; CANCEL
 * puts back the selection the type had when this list was opened.
 */
public class NatDirectoryFragment extends Fragment implements MessageListener {
    /**
     * Read in onCreate, so it must be set before the fragment is created.
     */
    private DataType mDataType;
    /**
     * The model's own map for the type, not a copy; null when the type has no data loaded, and
     * then mDirNames stays empty.
     */
    private Map<String, List<IDataInfo>> mDirMap;
    /**
     * Filled once in onCreate in the map's key order; list positions index into it.
     */
    private List<String> mDirNames = new ArrayList<String>();
    /**
     * Each id list is copied, so later edits to the model leave this snapshot as it was; null
     * means the type had nothing selected.
     */
    private Map<String, List<Object>> mOriginalSelection;
    private DirectoryAdapter mAdapter;
    private LoadImageHelper mLoadImageHelper;

    /**
     * Used to move messages from other threads onto the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void setmDataType(DataType type) {
        mDataType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDirMap = ItemsDataModel.getInstance().getItemsDataMap(mDataType);
        if (mDirMap != null) {
            mDirNames.addAll(mDirMap.keySet());
        }
        Map<String, List<Object>> selected = ItemsDataModel.getInstance().getSelectedDataMap().get(mDataType);
        if (selected != null) {
            mOriginalSelection = new HashMap<String, List<Object>>();
            for (Map.Entry<String, List<Object>> entry : selected.entrySet()) {
                mOriginalSelection.put(entry.getKey(), new ArrayList<Object>(entry.getValue()));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nat_items_directory_fragment, container, false);
        mLoadImageHelper = new LoadImageHelper(getActivity());
        mAdapter = new DirectoryAdapter();
        ListView listView = view.findViewById(R.id.show_listview);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap only sends the directory name; selection on this screen changes
                // through the check box.
                ExDispatcher.dispatchMessage(DataMessage.ITEMS_DATA_SHOW, mDirNames.get(position));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only while resumed; refresh also sends the counts, so they show as soon as the
        // list is visible.
        RegisterManager.getInstance().registerListeners(Arrays.asList(getIMessages()), this);
        refresh();
    }

    @Override
    public void onPause() {
        RegisterManager.getInstance().removeListeners(Arrays.asList(getIMessages()), this);
        super.onPause();
    }

    private IMessage[] getIMessages() {
        return new IMessage[] { DataMessage.SELECTED_ALL, DataMessage.SELECTED_NONE, DataMessage.CANCEL };
    }

    @Override
    public void onMessage(final IMessage iMessage, final Object data) {
        // handleMessage touches the adapter, so messages from other threads are posted to the main
        // looper instead of handled at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleMessage(iMessage);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessage(iMessage);
                }
            });
        }
    }

    private void handleMessage(IMessage iMessage) {
        // Writes every id of every directory to the model, one directory at a time.
        if (iMessage == DataMessage.SELECTED_ALL) {
            for (String dirName : mDirNames) {
                selectDir(dirName, true);
            }
            refresh();
        } else if (iMessage == DataMessage.SELECTED_NONE) {
            // Drops the whole type at once instead of clearing each directory.
            ItemsDataModel.getInstance().getSelectedDataMap().remove(mDataType);
            refresh();
        } else if (iMessage == DataMessage.CANCEL) {
            // Puts back the snapshot taken in onCreate, or removes the type if nothing was
            // selected then; no refresh follows.
            if (mOriginalSelection == null) {
                ItemsDataModel.getInstance().getSelectedDataMap().remove(mDataType);
            } else {
                ItemsDataModel.getInstance().getSelectedDataMap().put(mDataType, mOriginalSelection);
            }
        }
    }

    private void selectDir(String dirName, boolean isSelected) {
        // When clearing, the list stays empty, and putSelection takes an empty list as removing
        // the directory (and the type, if it was the last directory).
        List<Object> ids = new ArrayList<Object>();
        if (isSelected) {
            // The name came from mDirMap's key set, so the lookup finds a list.
            for (IDataInfo info : mDirMap.get(dirName)) {
                ids.add(info.getID());
            }
        }
        NatItemsFragment.putSelection(mDataType, dirName, ids);
    }

    private List<Object> getSelectedIds(String dirName) {
        Map<String, List<Object>> selected = ItemsDataModel.getInstance().getSelectedDataMap().get(mDataType);
        // Gives a fresh empty list when nothing is stored; otherwise the model's own list, which
        // callers here only read.
        if (selected == null || selected.get(dirName) == null) {
            return new ArrayList<Object>();
        }
        return selected.get(dirName);
    }

    private void refresh() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        int count = 0;
        int total = 0;
        long size = 0;
        for (String dirName : mDirNames) {
            List<Object> selectedIds = getSelectedIds(dirName);
            // Example: directories of 3 and 2 items with the first fully selected give total 5 and
            // count 3, so the flag is false; selecting the second too gives 5 of 5 and true.
            for (IDataInfo info : mDirMap.get(dirName)) {
                total++;
                if (selectedIds.contains(info.getID())) {
                    count++;
                    size += info.getSize();
                }
            }
        }
        // The count > 0 test keeps a type with no items from reporting all selected.
        NatItemsFragment.dispatchSelectedChange(count, size, count > 0 && count == total);
    }

    private class DirectoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDirNames.size();
        }

        @Override
        public Object getItem(int position) {
            return mDirNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nat_items_directory_list, parent, false);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.icon_imageview);
                holder.name = convertView.findViewById(R.id.directory_name_tv);
                holder.count = convertView.findViewById(R.id.total_count_tv);
                holder.checkBox = convertView.findViewById(R.id.directory_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String dirName = mDirNames.get(position);
            List<IDataInfo> items = mDirMap.get(dirName);
            // Compares sizes only: a directory counts as full when its stored id list is as long
            // as its item list.
            final boolean isAllSelected = getSelectedIds(dirName).size() == items.size();
            // The first item sets the directory's icon, so every directory shown must hold at
            // least one item.
            mLoadImageHelper.setDirectoryIcon(items.get(0), holder.icon, mDataType);
            holder.name.setText(dirName);
            // Shows selected over total, such as "2/5".
            holder.count.setText(getSelectedIds(dirName).size() + "/" + items.size());
            holder.checkBox.setChecked(isAllSelected);
            // isAllSelected is taken at bind time: a full directory is cleared, while a partly or
            // not selected one is filled; refresh then redraws with the new state.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDir(dirName, !isAllSelected);
                    refresh();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one row's four views; kept as the row's tag.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
        CheckBox checkBox;
    }
}
