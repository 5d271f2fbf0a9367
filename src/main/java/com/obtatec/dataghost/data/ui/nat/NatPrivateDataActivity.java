/*
 * Screen where the user picks private-data categories to send, showing the total size in MB and an
 * estimated transfer time in minutes. Each resume checks for a private space: without one a dialog
 * closes the screen, otherwise the private items data is initialised. A row tap or the select-all
 * label updates both the adapter and PrivateDataUtils, then refreshes the label, whether the send
 * button can be clicked, and the size and time. The send button passes several checks before
 * goToWaitAcitivity, and startSend runs the send protocol on a SessionThread while switching to
 * NatSendDataActivity.
 */
package com.obtatec.dataghost.data.ui.nat;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoAlertDialog;
import amigoui.widget.AmigoButton;
import amigoui.widget.AmigoCheckBox;
import amigoui.widget.AmigoListView;
import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.DaoFactory;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.model.ISelectedData;
import com.obtatec.dataghost.data.msg.DataMessage;
import com.obtatec.dataghost.data.privatedata.model.PrivateDataUtils;
import com.obtatec.dataghost.data.systemdata.SystemDataDao;
import com.obtatec.dataghost.data.transport.TransportManager;
import com.obtatec.dataghost.data.ui.component.nat.NatPrivateDataAdapter;
import com.obtatec.dataghost.data.utils.PrivateSpaceUtil;
import com.obtatec.dataghost.exchange.model.HostConnectModel;
import com.obtatec.dataghost.exchange.model.HostConnectStatus;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.exchange.ui.nat.NatSendDataActivity;
import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.sdk.protocol.ProtocolExecutor;
import com.obtatec.dataghost.sdk.protocol.notify.NotifyType;
import com.obtatec.dataghost.statics.StaticCreator;
import com.obtatec.dataghost.util.Arith;
import com.obtatec.dataghost.util.CommonUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.util.List;

public class NatPrivateDataActivity extends NatBaseDataSendActivity {
	private NatPrivateDataAdapter mNatPrivateDataAdapter;
	private AmigoTextView allSelectTv;
	private AmigoButton mSendButton;
	private AmigoListView mPrivateDataList;

	private TextView mTotalSizeTv;
	private TextView mTotalTimeTv;
	/**
	 * Divisor in MB per second for the time estimate.
	 */
	public static final int TRANSPORT_SPEED=  1;  //传输速度为1MB/S
	/**
	 * Seconds per minute, used to turn the estimate from seconds into minutes.
	 */
	public static final int ONE_MINUTE =  60;//1分钟
	/**
	 * 1048576 bytes, the divisor that turns selected byte counts into MB.
	 */
	public static final int ONE_MB =1024*1024;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StaticCreator.getStaticImpl().submitEvent("privacyPage");
	}

	@Override
	protected int getContentView() {
		return R.layout.nat_private_data;
	}

	@Override
	protected int getTitleId() {
		return R.string.private_data_transport;
	}

	@Override
	protected void getViews() {
		addCustomViewsOnActionBar();
		
		mSendButton = findViewById(R.id.private_sendBtn);
		mPrivateDataList = findViewById(R.id.private_data_listview);
		// The adapter is created here, so it already exists when the list and select-all click
		// handlers use it.
		mNatPrivateDataAdapter = new NatPrivateDataAdapter(this);
		mPrivateDataList.setAdapter(mNatPrivateDataAdapter);
		
		mTotalSizeTv = findViewById(R.id.total_size);
		mTotalTimeTv = findViewById(R.id.total_time);
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the dialog shows again each time the screen returns without a
        // private space.
        if(!PrivateSpaceUtil.isClientHasPrivateSpace()) {
            showNotSupportedPrivateDialog();
        }else {
            PrivateDataUtils.initPrivateItemsData();
        }
    }

    private void addCustomViewsOnActionBar() {
		// The action bar view is inflated without a parent and then attached with setCustomView
		// below.
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nat_apk_manager_check_all, null);
		allSelectTv = v.findViewById(R.id.select_action_bar_cb);
		allSelectTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			    // A label reading select_all means the tap selects everything (isChecked true);
			    // any other label clears everything. reFreshAllSelectTv then flips the label to
			    // match.
			    boolean isChecked=getString(R.string.select_all).equals(allSelectTv.getText().toString());
				mNatPrivateDataAdapter.setAllStatus(isChecked);
				PrivateDataUtils.selecteAllPrivateData(isChecked);
				reFreshAllSelectTv();
				refreshSizeAndTime();
			}
		});
		mActionBar.setCustomView(v, new AmigoActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
	}

	@Override
	protected void setListeners() {
		mSendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each check in this chain stops the ones after it; with no private space the last
				// branch is skipped and the tap does nothing.
				if(!CommonUtil.isFastDoubleClick()){   //防止快速点击
					if (!CommonUtil.isStorageEnable()){
						Toast.makeText(getApplicationContext(), getString(R.string.storage_disable), Toast.LENGTH_SHORT)
								.show();
					} else if (CommonUtil.isEmpty(mNatPrivateDataAdapter.getSelectedDataTypes())) { // 此处为异常状态
						LogUtil.i("此处为异常状态，没有获取到选中数据");
					}  else if(!isHasDatas()){ //没有需要传输的数据
						Toast.makeText(getApplicationContext(), getString(R.string.no_data_trans), Toast.LENGTH_LONG)
								.show();
	                } else if(PrivateSpaceUtil.isClientHasPrivateSpace()) {
	                    goToWaitAcitivity();  
	                }
				}
			}
		});

		mPrivateDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The checkbox in the tapped row is toggled directly, and the new state is then
				// copied to the adapter and to PrivateDataUtils for that position's data type.
				AmigoCheckBox checkBox = view.findViewById(R.id.private_items_checkbox);
				boolean newCheckState=!checkBox.isChecked();
				checkBox.setChecked(newCheckState);
				mNatPrivateDataAdapter.setItemSelected( newCheckState, position);
				PrivateDataUtils.selectePrivateData(mNatPrivateDataAdapter.getDataItem(position).getType(), newCheckState);
				reFreshAllSelectTv();
				refreshSizeAndTime();
			}
		});
	}
	
	/**
     * 是否有需要传输的数据
     */
    private boolean isHasDatas() {
        // Any nonzero selection counts, because getTotalSize never returns 0 for a nonzero sum.
        return (getTotalSize() > 0);
    }
    
	 @Override
     protected void handlePrivateNoSupported(){
	     // When private data is not supported, the hook sends at once.
	     startSend();
     }
	

	@Override
	protected IMessage[] getIMessages() {
		return new IMessage[] { 
		        DataMessage.REFRESH_SYSTEM_DATA_INFO, 
		        DataMessage.REFRESH_SIZE_AND_TIME, 
                ExMessage.S_AP_CLOSED,
                ExMessage.S_AP_CLEARED,
                ExMessage.CS_CONNECT_FAILED,
                ExMessage.SEND_PREPARE_FAILED
                };
	}
	
	private void reFreshAllSelectTv(){
		// The label offers cancel_select_all only when every item is checked.
		if (mNatPrivateDataAdapter.isAllItemChecked()) {
			allSelectTv.setText(R.string.cancel_select_all);
		} else {
			allSelectTv.setText(R.string.select_all);
		}
		if (mNatPrivateDataAdapter.isAllItemUnChecked()) {
			// With nothing checked the send button stops taking clicks.
			mSendButton.setClickable(false);
		} else {
			mSendButton.setClickable(true);
		}
	}
	
    private void refreshSizeAndTime() {
        double size = getTotalSize();
        mTotalSizeTv.setText(""+size);
        // The size in MB divided by 1 MB/s gives seconds, and dividing by 60 gives minutes; for
        // example, 3 MB gives 3/60 = 0.05 minutes before Arith.div applies its third argument.
        double timeMinute = Arith.div(Arith.div(size,TRANSPORT_SPEED), ONE_MINUTE, 1);
        // If the estimate comes back as 0 while the size is nonzero, 0.1 minutes is shown instead
        // of 0.
        if(timeMinute == 0d && size != 0d){
            timeMinute = 0.1d;
        }
        mTotalTimeTv.setText(""+timeMinute);
    }
    
    /**
     * 获取选中项目总的容量
     */
    private double getTotalSize() {
        ISelectedData selector = DaoFactory.getSelectedData();
        List<DataType> types = mNatPrivateDataAdapter.getSelectedDataTypes();
        double sizeSum = 0d;
        for(DataType type : types){
            double size;
            if(!type.isSystemData()){
                long typeSize = selector.getSelectedSize(type);
                // A byte total becomes MB, for example 5242880 bytes / 1048576 = 5 MB.
                size = Arith.div(typeSize, ONE_MB);
                LogUtil.d(type+"类型数据，总计大小："+size+"MB");
            }else{
                int count = 0;
                SystemDataDao dao =  DaoFactory.getSystemDataDao(type);
                if(dao != null){
                    // A null dao leaves the count at 0; otherwise the rows are counted with a null
                    // condition.
                    count = dao.getCountByCondition(null);
                }
                // System data is sized from its row count at 2000 rows per MB, for example 1000
                // rows = 0.5 MB.
                size = Arith.div(count, 2000);
                LogUtil.d(type+"类型数据，总计数量："+count+"条");
                LogUtil.d(type+"类型数据，总计大小："+size+"MB");
            }
            sizeSum = Arith.add(sizeSum, size);
        }
        LogUtil.d("总容量："+sizeSum);
        // The sum is rounded to one decimal place; if that gives 0 for a nonzero sum, 0.1 is
        // returned so a small selection still counts as data.
        double approximateNumber =Arith.round(sizeSum, 1);
        LogUtil.d("近似总容量："+approximateNumber);
        if(approximateNumber == 0d && sizeSum != 0d){
            approximateNumber = 0.1d;
        }
        return approximateNumber;
    }
	
	@Override
    protected void handleMessage(IMessage iMessage, Object data) {
        if(iMessage == DataMessage.REMOTE_STATUS_NOT_OK) {
            // REMOTE_STATUS_NOT_OK is dispatched from startSend's thread when the remote side
            // cannot receive.
            showRemoteStatusNotOk();
        } else if(iMessage == DataMessage.REFRESH_SYSTEM_DATA_INFO || iMessage == DataMessage.REFRESH_SIZE_AND_TIME) {
            refreshSizeAndTime();
        }
    }
	
    private void showRemoteStatusNotOk() {
        Toast.makeText(this, R.string.try_wait, Toast.LENGTH_LONG).show();
    }
    
    @Override
    protected void reFresh() {
        super.reFresh();
        HostConnectModel hostConnectModel = ModelManager.getHostConnectModel();
        // AP_CLOSED and AP_CLEARED each lead to their inherited UI handler; other statuses need
        // nothing more after the superclass refresh.
        if(hostConnectModel.getConnectStatus() == HostConnectStatus.AP_CLOSED) {
            handleApClosedUI();
        }else if(hostConnectModel.getConnectStatus() == HostConnectStatus.AP_CLEARED) {
            handleApClearedUI();
        }
    }

    @Override
    public void startSend() {
        new SessionThread() {
            public void run() {
                // On the session thread the send model is cleared, Receive_Prepare is sent, and
                // the remote readiness is checked; Receive_Data and the transport follow only if
                // the remote can receive.
                ModelManager.clearSendModel();
                ProtocolExecutor.notify(ModelManager.getHostConnectModel().getRemoteUserInfo(), NotifyType.Receive_Prepare);
                if (!ModelManager.getHostConnectModel().isRemoteCanReceive()) {
                    ExDispatcher.dispatchMessage(DataMessage.REMOTE_STATUS_NOT_OK);
                } else {
                    ProtocolExecutor.notify(ModelManager.getHostConnectModel().getRemoteUserInfo(), NotifyType.Receive_Data);
                    new TransportManager().startTransport();
                }
            }
        }.start();
        // The send screen opens and this one finishes right away, without waiting for the thread
        // above.
        Intent intent = new Intent(this,NatSendDataActivity.class);
        startActivity(intent);
        finish();
    }
    
    @Override
    public void onBackPressed() {
        // Back always shows the exit dialog instead of closing the screen directly.
        showExitDialog();
    }

    private void showNotSupportedPrivateDialog() {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this);
        // The dialog cannot be cancelled, so its button, which finishes the screen, is the only
        // way to dismiss it.
        builder.setCancelable(false);
        builder.setMessage(R.string.private_data_no_support);
        builder.setPositiveButton(R.string.sure, 
                new DialogInterface.OnClickListener(){  
                    public void onClick(DialogInterface dialog, 
                            int which) {  
                        finish();
                    }  
                });
        builder.show();
    }

}
