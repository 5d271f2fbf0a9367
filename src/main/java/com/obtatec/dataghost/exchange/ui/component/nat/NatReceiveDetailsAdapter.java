/*
 * Shows one row per received data type, using three lists that initData loads from
 * DataPersistenceManager: the types, their total counts and their completed counts. The lists are
 * read by the same position, so they must line up and have equal length. getView sets each row's
 * title from getTitilStr and, when isCountShow is set, its count text from getCountStr.
 * onItemClick opens a viewer for a row only when at least one item of that type arrived.
 */
package com.obtatec.dataghost.exchange.ui.component.nat;

import amigoui.changecolors.ChameleonColorManager;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.ui.nat.NatApkManagerActivity;
import com.obtatec.dataghost.exchange.mgr.DataPersistenceManager;
import com.obtatec.dataghost.exchange.util.DataTypeUtil;

import java.util.ArrayList;

public class NatReceiveDetailsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<DataType> dataTpyeList = new ArrayList<DataType>();
    private ArrayList<Long> totalList = new ArrayList<Long>();
    private ArrayList<Long> completedCountList = new ArrayList<Long>();
    private boolean isCountShow = true;
    protected static final String COLOR_ORANGE = "#FF9000";

    /**
     * Loads the data at construction time, so the rows reflect the persisted counts as of that
     * moment and do not refresh themselves later.
     */
    public NatReceiveDetailsAdapter(Context context, boolean isCountShow) {
        mContext = context;
        this.isCountShow = isCountShow;
        initData();
    }

    private void initData() {
        dataTpyeList = DataPersistenceManager.getInstance().getTotalDataType();
        totalList = DataPersistenceManager.getInstance().getTotalDataCount();
        completedCountList = DataPersistenceManager.getInstance().getTotalCompleteCount();
    }

    @Override
    public int getCount() {
        return dataTpyeList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataTpyeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is local and carried on the row's tag, so a recycled row always brings back
        // its own title and count views.
        ListViewHodler listHodler = null;
        if (convertView == null) {
            listHodler = new ListViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.nat_ex_receive_detail_listview_item, null);
            listHodler.mTitle = convertView.findViewById(R.id.title);
            listHodler.mCount = convertView.findViewById(R.id.count);
            convertView.setTag(listHodler);
        } else {
            listHodler = (ListViewHodler) convertView.getTag();
        }

        // Theme colors are applied on every bind, so recycled rows pick them up too.
        if (ChameleonColorManager.isNeedChangeColor()) {
            listHodler.mTitle.setTextColor(ChameleonColorManager.getContentColorPrimaryOnBackgroud_C1());
            listHodler.mCount.setTextColor(ChameleonColorManager.getContentColorSecondaryOnBackgroud_C2());
        }

        listHodler.mTitle.setText(getTitilStr(position));
        // INVISIBLE rather than GONE keeps the count's space in the row, so the titles stay
        // aligned whether or not counts are shown.
        if (isCountShow) {
            listHodler.mCount.setVisibility(View.VISIBLE);
            listHodler.mCount.setText(getCountStr(dataTpyeList.get(position), position));
        } else {
            listHodler.mCount.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * The suffix comes from a per-type string resource; types with no case, such as the private
     * ones, get no suffix. A completed count of zero is tested first, so 0 of 0 also shows
     * transfer_fail. When all items arrived, only the total is shown in orange, e.g. 10 of 10
     * IMAGE gives an orange 10 plus the R.string.zhang text. Otherwise the completed count is
     * orange and followed by a slash and the total: 3 of 10 SMS gives an orange 3, then /10, then
     * the R.string.tiao text.
     */
    private CharSequence getCountStr(DataType dataType, int position) {
        String suffixString = "";
        long completedCount = completedCountList.get(position);
        long totalCount = totalList.get(position);
        switch (dataType) {
        case CONTACT:
            suffixString = mContext.getString(R.string.wei);
            break;
        case SMS:
            suffixString = mContext.getString(R.string.tiao);
            break;
        case IMAGE:
            suffixString = mContext.getString(R.string.zhang);
            break;
        case MUSIC:
            suffixString = mContext.getString(R.string.shou);
            break;
        case RINGTONE:
            suffixString = mContext.getString(R.string.shou);
            break;
        case CALENDAR:
            suffixString = mContext.getString(R.string.ge);
            break;
        case CALL:
            suffixString = mContext.getString(R.string.tiao);
            break;
        case WIFI:
            suffixString = mContext.getString(R.string.ge);
            break;
        case VIDEO:
            suffixString = mContext.getString(R.string.ge);
            break;
        case DOC:
            suffixString = mContext.getString(R.string.ge);
            break;
        case APP:
            suffixString = mContext.getString(R.string.ge);
            break;
        default:
            break;
        }
        if (completedCount == 0) {
            return mContext.getString(R.string.transfer_fail);
        } else if (completedCount == totalCount) {
            return Html.fromHtml("<font color=" + COLOR_ORANGE + ">" + totalCount + "</font>" + suffixString);
        } else {
            return Html.fromHtml("<font color=" + COLOR_ORANGE + ">" + completedCount + "</font>" + "/" + totalCount
                    + suffixString);
        }
    }

    /**
     * WIFI uses the fixed text WLAN instead of a resource. All six private types share the
     * private_data title, and any other type gets an empty title.
     */
    private CharSequence getTitilStr(int position) {
        DataType dataType = dataTpyeList.get(position);
        String str = "";
        switch (dataType) {
        case CONTACT:
            str = mContext.getString(R.string.contact);
            break;
        case SMS:
            str = mContext.getString(R.string.sms);
            break;
        case IMAGE:
            str = mContext.getString(R.string.image);
            break;
        case MUSIC:
            str = mContext.getString(R.string.music);
            break;
        case RINGTONE:
            str = mContext.getString(R.string.ringtone);
            break;
        case CALENDAR:
            str = mContext.getString(R.string.calendar);
            break;
        case CALL:
            str = mContext.getString(R.string.call);
            break;
        case WIFI:
            str = "WLAN";
            break;
        case VIDEO:
            str = mContext.getString(R.string.video);
            break;
        case DOC:
            str = mContext.getString(R.string.doc);
            break;
        case APP:
            str = mContext.getString(R.string.app);
            break;
        case PRIVATE_DATA:
        case PRIVATE_CONTACT:
        case PRIVATE_SMS:
        case PRIVATE_CALL:
        case PRIVATE_IMAGE:
        case PRIVATE_FILE:
            str = mContext.getString(R.string.private_data);
            break;
        default:
            break;
        }
        return str;
    }

    /**
     * The Long is unboxed for the comparison with zero, so a row whose completed count is zero
     * does nothing when tapped. APP rows open NatApkManagerActivity directly by class name. Every
     * other type is passed to DataTypeUtil.handleReceiveDataItemClick.
     */
    public void onItemClick(int itemPos) {
        Long completedCount = completedCountList.get(itemPos);
        if (completedCount != 0) {
            DataType dataType = dataTpyeList.get(itemPos);
            if (dataType == DataType.APP) {
                Intent intent = new Intent();
                intent.setClassName(mContext, NatApkManagerActivity.class.getName());
                mContext.startActivity(intent);
            } else {
                DataTypeUtil.handleReceiveDataItemClick(mContext, dataType);
            }
        }
    }

    public static final class ListViewHodler {
        public TextView mTitle;
        public TextView mCount;
    }
}
