/*
 * Shows five fixed private-data entries as checkable rows and tracks which ones are ticked. The
 * constructor builds privateDataList from the same index of the three parallel arrays. Callers
 * toggle entries with setItemSelected or setAllStatus, use the all-checked and none-checked
 * queries to drive a select-all control, and read getSelectedDataTypes for the chosen types. Each
 * selection change calls notifyDataSetChanged, so getView redraws the check boxes from the items.
 */
package com.obtatec.dataghost.data.ui.component.nat;

import amigoui.widget.AmigoCheckBox;
import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.items.DataListItem;
import com.obtatec.dataghost.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 准备接收私密数据的数据显示列表适配器类
 * 
 */
public class NatPrivateDataAdapter extends BaseAdapter {

	/** 所有数据项的名称资源id */
	private int[] nameIds = { R.string.private_contact, R.string.private_sms,
			R.string.private_call, R.string.private_photo,
			R.string.private_file };

	/** 所有数据项的图标资源id */
	private int[] icons = { R.drawable.private_contact_icon,
			R.drawable.private_sms_icon, R.drawable.private_call_icon,
			R.drawable.private_photo_icon, R.drawable.private_file_icon };

	/** 数据项对应的数据类型的数组（和所有数据项一一对应） */
	private DataType[] dataTypes = { DataType.PRIVATE_CONTACT,
			DataType.PRIVATE_SMS, DataType.PRIVATE_CALL,
			DataType.PRIVATE_IMAGE, DataType.PRIVATE_FILE };

	/** 私密隐藏数据项列表 */
	List<DataListItem> privateDataList = new ArrayList<DataListItem>();

	private Context mContext;

	public NatPrivateDataAdapter(Context context) {
		this.mContext = context;
		initData();
	}

	/**
	 * 【功能】初始化当前显示的私密隐藏数据项
	 */
	private void initData() {
		// Runs after mContext is set, because display names come from its resources. For example,
		// i = 2 pairs the third name and icon with DataType.PRIVATE_CALL, and every item starts
		// unselected.
		for (int i = 0; i < nameIds.length; i++) {
			DataListItem item = new DataListItem(dataTypes[i], false,
					this.mContext.getResources().getString(nameIds[i]),
					icons[i]);
			privateDataList.add(item);
		}
	}

	public void setItemSelected(boolean isSelected, int position) {
		privateDataList.get(position).setSelected(isSelected);
		notifyDataSetChanged();
	}

	/**
	 * 是否所有的数据都被选中了
	 * 
	 * @return 如果都选择就返回true，否则反回false
	 */
	public boolean isAllItemChecked() {
		int checkedCount = getCheckedItemCount();
		int dataCount = privateDataList.size();
		// With all five ticked, 5 == 5 gives true.
		return dataCount == checkedCount;
	}

	/**
	 * 是否所有的数据都没有被选择
	 * 
	 * @return 如果都没选择就返回true，否则反回false
	 */
	public boolean isAllItemUnChecked() {
		return getCheckedItemCount() == 0;
	}

	/**
	 * 统计勾选的个数
	 * 
	 * @return 勾选的个数
	 */
	private int getCheckedItemCount() {
		int count = 0;
		for (DataListItem item : privateDataList) {
			if (item.isSelected()) {
				count++;
			}
		}
		// Logs on every call, so each all-checked or none-checked query writes a debug line.
		LogUtil.d("其他界面，勾选的个数=" + count);
		return count;
	}

	public void setAllStatus(boolean isSelected) {
		for (DataListItem item : privateDataList) {
			item.setSelected(isSelected);
		}
		notifyDataSetChanged();
	}

	/**
	 * 获取被勾选的条目的数据类型
	 * 
	 * @return 被勾选的条目的数据类型的列表
	 */
	public List<DataType> getSelectedDataTypes() {
		// Follows list order: ticking the last entry and then the first gives [PRIVATE_CONTACT,
		// PRIVATE_FILE]. With nothing ticked, the list is empty.
		List<DataType> dataTypes = new ArrayList<DataType>();
		for (DataListItem item : privateDataList) {
			if (item.isSelected()) {
				dataTypes.add(item.getType());
			}
		}
		return dataTypes;
	}

	/**
	 * 获取指定位置的数据项
	 * 
	 * @param position
	 *            需要获取的条目所在的位置
	 * @return 需要获取的条目
	 */
	public DataListItem getDataItem(int position) {
		return privateDataList.get(position);
	}

	@Override
	public int getCount() {
		return this.nameIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the name's string resource id, not the DataListItem; getDataItem returns the
		// item.
		return this.nameIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates a row only when no recycled view is given, and caches its child views in a
		// ViewHolder tag so later calls skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.nat_private_data_item, null);
			holder.icon = convertView
					.findViewById(R.id.private_icon_iv);
			holder.nameText = convertView
					.findViewById(R.id.private_name_tv);
			holder.checkBox = convertView
					.findViewById(R.id.private_items_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebinds icon, name and check state on every call, because a recycled row still shows the
		// entry it last displayed.
		DataListItem dataItem = privateDataList.get(position);
		holder.icon.setBackgroundResource(dataItem.getIconId());
		holder.nameText.setText(dataItem.getDisplayName());
		holder.checkBox.setChecked(dataItem.isSelected());
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		AmigoTextView nameText;
		AmigoCheckBox checkBox;
	}

}
