/*
 * Lists the hosts that a scan found. updateScanning takes the host list from the client connect
 * model. getView shows each host's name in a row that is inflated once and then recycled, with its
 * name view kept in a ListHodler set as the row's tag.
 */
package com.obtatec.dataghost.exchange.ui.component.nat;

import amigoui.widget.AmigoTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.sdk.vo.connect.AmiHostInfo;
import com.obtatec.dataghost.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class NatFindPhonesListAdapter extends BaseAdapter {
    private List<AmiHostInfo> hostInfos = new ArrayList<AmiHostInfo>();
    private ListHodler holder;

    public NatFindPhonesListAdapter() {
    }

    /**
     * Replaces the list reference with whatever the model returns; until this is first called the
     * adapter stays empty. It does not notify the list view, so the caller must trigger the
     * redraw.
     */
    public void updateScanning() {
        hostInfos = ModelManager.getClientConnectModel().getAvaiHostInfoList();
    }

    public int getCount() {
        return hostInfos.size();
    }

    public Object getItem(int position) {
        return hostInfos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ListHodler();
            convertView = LayoutInflater.from(DataGhostApp.getConext()).inflate(R.layout.nat_ex_find_phones_list_item,
                    null);
            holder.mName = convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ListHodler) convertView.getTag();
        }
        // A null host is only logged, and a recycled row then keeps the name it last showed.
        AmiHostInfo hostInfo = hostInfos.get(position);
        if (hostInfo != null) {
            holder.mName.setText(hostInfo.getName());
        } else {
            LogUtil.e("hostInfo is null");
        }
        return convertView;
    }

    public AmiHostInfo getHostInfo(int position) {
        return hostInfos.get(position);
    }

    public static final class ListHodler {
        public AmigoTextView mName;
    }
}
