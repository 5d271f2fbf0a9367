/*
 * Backs the category grid: each of eleven fixed tiles shows a name, a count taken from the map
 * passed to setCategoryCount, and a check box ticked when any of the tile's types is in
 * ItemsDataModel's selected map. A tap on the box, or on any tile but APP and PRIVATE_DATA, passes
 * the category and its new state to selectCategory. selectCategory works on a SessionThread: it
 * loads missing item lists, starts app size measuring, marks or clears each type through
 * PrivateDataUtils, then starts GetItemsDataCountTask. This adapter calls notifyDataSetChanged
 * only from setCategoryCount, so new tick states show once fresh counts are passed in.
 */
package com.obtatec.dataghost.data.ui.component.nat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.mgr.ItemsDataManager;
import com.obtatec.dataghost.data.model.ItemsDataModel;
import com.obtatec.dataghost.data.privatedata.model.PrivateDataUtils;
import com.obtatec.dataghost.data.ui.component.GetAppSizeTask;
import com.obtatec.dataghost.data.ui.component.GetItemsDataCountTask;
import com.obtatec.dataghost.data.ui.nat.NatAppShowActivity;
import com.obtatec.dataghost.data.ui.nat.NatPrivateDataActivity;
import com.obtatec.dataghost.data.utils.CommandOperations;
import com.obtatec.dataghost.exchange.util.SessionThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The old phone's category grid: one tile per category with its name, its count and a tick box.
 * Ticking selects or clears the whole category; the APP and PRIVATE_DATA tiles open their own
 * screens for choosing single items.
 */
public class NatDataPickerAdapter extends BaseAdapter {
    /**
     * Tile order: a tile's grid position is its index here, and getItemId returns that same index.
     */
    private static final DataType[] CATEGORIES = { DataType.CONTACT, DataType.SMS, DataType.CALL,
            DataType.CALENDAR, DataType.IMAGE, DataType.MUSIC, DataType.VIDEO, DataType.DOC,
            DataType.APP, DataType.OTHERS, DataType.PRIVATE_DATA };
    /**
     * The types behind the PRIVATE_DATA tile; isCategorySelected and selectCategory both reach
     * this list through getTypes.
     */
    private static final DataType[] PRIVATE_TYPES = { DataType.PRIVATE_CONTACT, DataType.PRIVATE_SMS,
            DataType.PRIVATE_CALL, DataType.PRIVATE_IMAGE, DataType.PRIVATE_FILE };

    private Context mContext;
    /**
     * A category missing from this map is shown as 0.
     */
    private Map<DataType, Integer> mCategoryCount = new HashMap<DataType, Integer>();

    public NatDataPickerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the whole map rather than merging into it; the map must not be null, because
     * getView calls get on it.
     */
    public void setCategoryCount(Map<DataType, Integer> categoryCount) {
        mCategoryCount = categoryCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CATEGORIES.length;
    }

    @Override
    public Object getItem(int position) {
        return CATEGORIES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its TileHolder in its tag, so findViewById runs only when a tile
        // is first inflated.
        TileHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.nat_main_data_select_item, null);
            holder = new TileHolder();
            holder.mName = convertView.findViewById(R.id.data_type_tv);
            holder.mCount = convertView.findViewById(R.id.count);
            holder.mCheckBox = convertView.findViewById(R.id.select_cb);
            convertView.setTag(holder);
        } else {
            holder = (TileHolder) convertView.getTag();
        }
        final DataType category = CATEGORIES[position];
        final CheckBox checkBox = holder.mCheckBox;
        holder.mName.setText(getDataTypeNameId(category));
        Integer count = mCategoryCount.get(category);
        // Example: with counts {CONTACT=12}, the SMS tile finds no entry and shows "0".
        holder.mCount.setText(String.valueOf(count == null ? 0 : count));
        // A category counts as selected as soon as one of its types is in the selected map, so a
        // partly selected category also shows ticked.
        checkBox.setChecked(isCategorySelected(category));
        // Listeners are set again on every bind, so a recycled tile acts for the category it shows
        // now; by the time onClick runs the box has already toggled, so isChecked gives the new
        // state.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(category, checkBox.isChecked());
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the APP and PRIVATE_DATA tiles a row tap opens a screen, and only the box
                // itself selects or clears the whole category.
                if (category == DataType.APP) {
                    mContext.startActivity(new Intent(mContext, NatAppShowActivity.class));
                } else if (category == DataType.PRIVATE_DATA) {
                    mContext.startActivity(new Intent(mContext, NatPrivateDataActivity.class));
                } else {
                    // On other tiles the box is flipped by hand and its new state passed on, so a
                    // tap anywhere acts like a tap on the box.
                    checkBox.setChecked(!checkBox.isChecked());
                    selectCategory(category, checkBox.isChecked());
                }
            }
        });
        return convertView;
    }

    private boolean isCategorySelected(DataType category) {
        Map<DataType, Map<String, List<Object>>> selectedDataMap = ItemsDataModel.getInstance()
                .getSelectedDataMap();
        // Returns on the first type found in the selected map; only the key is checked.
        for (DataType type : getTypes(category)) {
            if (selectedDataMap.containsKey(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The data types a tile stands for. OTHERS holds the ringtones and, where root can read the
     * stored networks, the Wi-Fi networks (as GetItemsDataCountTask counts it).
     */
    private DataType[] getTypes(DataType category) {
        if (category == DataType.OTHERS) {
            // Example: with no root command the tile covers the two ringtone types, so WIFI is
            // neither checked for the tick nor selected by this tile.
            if (CommandOperations.getCurrentRootCommand() != null) {
                return new DataType[] { DataType.WIFI, DataType.CALLS_RINGTONE, DataType.SMS_RINGTONE };
            }
            return new DataType[] { DataType.CALLS_RINGTONE, DataType.SMS_RINGTONE };
        } else if (category == DataType.PRIVATE_DATA) {
            return PRIVATE_TYPES;
        }
        // Every other tile stands for its own type alone.
        return new DataType[] { category };
    }

    /**
     * Selects or clears every item of the category off the UI thread: item types are loaded
     * first, app sizes are measured, and the new counts come back as REFRESH_SYSTEM_DATA_INFO.
     */
    private void selectCategory(final DataType category, final boolean isSelected) {
        new SessionThread() {
            @Override
            public void run() {
                for (DataType type : getTypes(category)) {
                    // Item lists are loaded only when selecting and never for system types;
                    // clearing works on whatever the model already holds.
                    if (isSelected && !type.isSystemData()) {
                        Map<String, List<IDataInfo>> items = ItemsDataModel.getInstance().getItemsDataMap(type);
                        // The first use queries ItemsDataManager and stores the result in the
                        // model, so later screens reuse it.
                        if (items == null) {
                            items = ItemsDataManager.queryDataInfo(type);
                            ItemsDataModel.getInstance().initItemsData(type, items);
                        }
                        // Only the list under the "app" key is measured.
                        if (type == DataType.APP && items.get("app") != null) {
                            new GetAppSizeTask(items.get("app")).execute();
                        }
                    }
                    // Whole-type selection: a system type by its key, any other type by all its
                    // item ids (the helper is not limited to private types).
                    PrivateDataUtils.selectePrivateData(type, isSelected);
                }
                // Started after the loop, so the recount sees every type of the category already
                // changed.
                new GetItemsDataCountTask().start();
            }
        }.start();
    }

    /**
     * Display name of a data type, shared by the tiles and the transfer screens.
     */
    public static int getDataTypeNameId(DataType dataType) {
        // Types with no case here, such as PRIVATE_DATA and the private types, fall to the private
        // data name.
        switch (dataType) {
            case CONTACT:
                return R.string.contact;
            case SMS:
                return R.string.sms;
            case CALL:
                return R.string.call;
            case CALENDAR:
                return R.string.calendar;
            case IMAGE:
                return R.string.image;
            case MUSIC:
                return R.string.music;
            case VIDEO:
                return R.string.video;
            case DOC:
                return R.string.doc;
            case APP:
                return R.string.app;
            case WIFI:
                return R.string.wifi_password;
            case RINGTONE:
                return R.string.ringtone;
            case CALLS_RINGTONE:
                return R.string.call_ringtone;
            case SMS_RINGTONE:
                return R.string.notify_ringtone;
            case File:
                return R.string.file;
            case OTHERS:
                return R.string.others;
            default:
                return R.string.private_data;
        }
    }

    /**
     * Caches one tile's three views; kept as the tile's tag.
     */
    private static final class TileHolder {
        TextView mName;
        TextView mCount;
        CheckBox mCheckBox;
    }
}
