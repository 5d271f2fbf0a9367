/*
 * Shows the items of one directory of a type, each with a check box, and holds the edits in its
 * own id list until CONFIRM writes them to ItemsDataModel. setmDataType and setDirName must be
 * called before onCreate, which copies the directory's items and its stored ids. Row taps,
 * SELECTED_ALL and SELECTED_NONE change mSelectedIds and call refresh, which redraws and
 * dispatches ITEMS_SELECTED_CHANGE with count, formatted size and the all-selected flag. The
 * static dispatchSelectedChange and putSelection are also used by the directory list, and
 * subclasses add messages through getIMessages and handleMessage.
 */
package com.obtatec.dataghost.data.ui.component.nat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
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
import com.obtatec.dataghost.data.msg.SelectDataMessageInfo;
import com.obtatec.dataghost.data.ui.component.LoadImageHelper;
import com.obtatec.dataghost.env.DataGhostApp;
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
 * The items of one directory of a type, each with a check box. The selection is edited here and
 * written to ItemsDataModel only on CONFIRM; CANCEL drops it.
 */
public class NatItemsFragment extends Fragment implements MessageListener {
    protected DataType mDataType;
    protected String mDirName;
    /**
     * Copied from the model in onCreate; stays empty if the type or the directory has nothing
     * loaded.
     */
    protected List<IDataInfo> mItems = new ArrayList<IDataInfo>();
    /**
     * Working selection for this directory; the model changes only when CONFIRM arrives.
     */
    protected List<Object> mSelectedIds = new ArrayList<Object>();
    protected ItemsAdapter mAdapter;
    private LoadImageHelper mLoadImageHelper;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void setmDataType(DataType type) {
        mDataType = type;
    }

    public void setDirName(String dirName) {
        mDirName = dirName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, List<IDataInfo>> dirMap = ItemsDataModel.getInstance().getItemsDataMap(mDataType);
        // Both the type map and the directory entry may be missing; either leaves the list empty.
        if (dirMap != null && dirMap.get(mDirName) != null) {
            mItems.addAll(dirMap.get(mDirName));
        }
        Map<String, List<Object>> selectedDirMap = ItemsDataModel.getInstance().getSelectedDataMap().get(mDataType);
        if (selectedDirMap != null && selectedDirMap.get(mDirName) != null) {
            mSelectedIds.addAll(selectedDirMap.get(mDirName));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nat_items_fragment, container, false);
        mLoadImageHelper = new LoadImageHelper(getActivity());
        mAdapter = new ItemsAdapter();
        ListView listView = view.findViewById(R.id.show_items_listview);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles by equals: remove returns true when the id was there and drops it,
                // otherwise the id is added.
                Object itemId = mItems.get(position).getID();
                if (!mSelectedIds.remove(itemId)) {
                    mSelectedIds.add(itemId);
                }
                refresh();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        RegisterManager.getInstance().registerListeners(Arrays.asList(getIMessages()), this);
        refresh();
    }

    @Override
    public void onPause() {
        RegisterManager.getInstance().removeListeners(Arrays.asList(getIMessages()), this);
        super.onPause();
    }

    /**
     * The same array is built for registering and for removing, so both cover any messages a
     * subclass appends.
     */
    protected IMessage[] getIMessages() {
        return new IMessage[] { DataMessage.SELECTED_ALL, DataMessage.SELECTED_NONE, DataMessage.CANCEL,
                DataMessage.CONFIRM };
    }

    /**
     * Buttons dispatch on the main thread and then pop this fragment at once, so their messages
     * are handled right here; messages from other threads go through the main looper.
     */
    @Override
    public void onMessage(final IMessage iMessage, final Object data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleMessage(iMessage, data);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessage(iMessage, data);
                }
            });
        }
    }

    /**
     * CANCEL is subscribed but has no branch: since edits live only in mSelectedIds, leaving the
     * model untouched drops them.
     */
    protected void handleMessage(IMessage iMessage, Object data) {
        if (iMessage == DataMessage.SELECTED_ALL) {
            // Cleared first so ids already selected are not added twice.
            mSelectedIds.clear();
            for (IDataInfo info : mItems) {
                mSelectedIds.add(info.getID());
            }
            refresh();
        } else if (iMessage == DataMessage.SELECTED_NONE) {
            mSelectedIds.clear();
            refresh();
        } else if (iMessage == DataMessage.CONFIRM) {
            // An empty selection removes this directory from the model instead of storing an empty
            // list.
            putSelection(mDataType, mDirName, mSelectedIds);
        }
    }

    /**
     * Redraws the list and tells the screen the selected count and size.
     */
    protected void refresh() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Example: items of 100 and 250 bytes with only the first selected give count 1, size 100
        // and a false flag.
        long size = 0;
        int count = 0;
        for (IDataInfo info : mItems) {
            if (mSelectedIds.contains(info.getID())) {
                count++;
                size += info.getSize();
            }
        }
        dispatchSelectedChange(count, size, count > 0 && count == mItems.size());
    }

    /**
     * Sends the count as text and the size formatted with the application context, so it needs no
     * fragment and the directory list can call it too.
     */
    static void dispatchSelectedChange(int count, long size, boolean isSelectedAll) {
        ExDispatcher.dispatchMessage(DataMessage.ITEMS_SELECTED_CHANGE, new SelectDataMessageInfo(
                String.valueOf(count), Formatter.formatFileSize(DataGhostApp.getConext(), size), isSelectedAll));
    }

    /**
     * Stores the ids selected in one directory; an empty directory, and a type left without any,
     * are taken out of the selection.
     */
    static void putSelection(DataType type, String dirName, List<Object> ids) {
        // Edits the model's maps in place.
        Map<DataType, Map<String, List<Object>>> selectedMap = ItemsDataModel.getInstance().getSelectedDataMap();
        Map<String, List<Object>> dirMap = selectedMap.get(type);
        // A type seen for the first time gets an empty directory map here.
        if (dirMap == null) {
            dirMap = new HashMap<String, List<Object>>();
            selectedMap.put(type, dirMap);
        }
        if (ids.isEmpty()) {
            dirMap.remove(dirName);
        } else {
            // Stores a copy, so later edits to the caller's list, such as mSelectedIds, do not
            // reach the model.
            dirMap.put(dirName, new ArrayList<Object>(ids));
        }
        // Removing a type with no directories left means a type in the map always has something
        // selected, which the category tiles rely on when they test for the key.
        if (dirMap.isEmpty()) {
            selectedMap.remove(type);
        }
    }

    protected class ItemsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nat_items_show_list, parent, false);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.items_icon_imageview);
                holder.name = convertView.findViewById(R.id.items_name_tv);
                holder.size = convertView.findViewById(R.id.items_size_tv);
                holder.checkBox = convertView.findViewById(R.id.items_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            IDataInfo info = mItems.get(position);
            mLoadImageHelper.setIcon(info, holder.icon, mDataType);
            holder.name.setText(info.getDisplayName());
            holder.size.setText(Formatter.formatFileSize(parent.getContext(), info.getSize()));
            // The box only shows the state; ticking is done by the list's item click, which
            // toggles the id and redraws.
            holder.checkBox.setChecked(mSelectedIds.contains(info.getID()));
            return convertView;
        }
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        CheckBox checkBox;
    }
}
