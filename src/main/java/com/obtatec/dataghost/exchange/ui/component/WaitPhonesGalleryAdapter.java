/*
 * Feeds a gallery with at most one user entry: update swaps the held list for the single
 * AmiUserInfo it is given. getView inflates an item view or reuses a recycled one, keeping its
 * image and name views in a GallaryHodler stored as the view's tag, and then fills those views for
 * the entry.
 */
package com.obtatec.dataghost.exchange.ui.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;

import java.util.ArrayList;
import java.util.List;

public class WaitPhonesGalleryAdapter extends BaseAdapter {
    private List<AmiUserInfo> userInfos = new ArrayList<AmiUserInfo>();
    private GallaryHodler holder;

    public WaitPhonesGalleryAdapter() {
    }

    /**
     * Clears first, so the list always holds exactly the latest entry; a null argument still
     * counts as one item. Nothing here tells the gallery that the data changed, so the caller has
     * to refresh it.
     */
    public void update(AmiUserInfo amiUserInfo) {
        userInfos.clear();
        userInfos.add(amiUserInfo);
    }

    public int getCount() {
        return userInfos.size();
    }

    public Object getItem(int position) {
        return userInfos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new GallaryHodler();
            convertView = LayoutInflater.from(DataGhostApp.getConext()).inflate(R.layout.ex_find_phones_gallary_item,
                    null);
            holder.mImageView = convertView.findViewById(R.id.image);
            holder.mName = convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (GallaryHodler) convertView.getTag();
        }
        // A null entry leaves the recycled view as it was. A null name shows the literal text
        // "null", and every entry gets the same small phone picture.
        AmiUserInfo userInfo = userInfos.get(position);
        if (userInfo != null) {
            holder.mName.setText(userInfo.getName() == null ? "null" : userInfo.getName());
            holder.mImageView.setBackgroundResource(R.drawable.new_phone_transfer_small);
        }
        return convertView;
    }

    public AmiUserInfo getClient(int position) {
        return userInfos.get(position);
    }

    public static final class GallaryHodler {
        public ImageView mImageView;
        public TextView mName;
    }
}
