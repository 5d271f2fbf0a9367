/*
 * Selection screen on the sending device: the user picks data types, sees their total size in MB
 * and an estimated time in minutes, and taps send. The send path runs local checks, then filtering
 * through TransportManager, then a remote space check, and finally starts the transport on a
 * background thread and opens NatSendDataActivity. The screen also reacts to the record state held
 * in RecordModel: while records are analysed or loaded it shows a shared dialog, and it restores
 * an earlier selection from RecordManager. Background work reports back by dispatching messages
 * through ExDispatcher, which handleMessage turns into UI updates. Selection state is shared
 * through DaoFactory.getSelectedData() and the ItemsDataModel singleton.
 */
package com.obtatec.dataghost.data.ui.nat;

import amigoui.app.AmigoAlertDialog;
import amigoui.changecolors.ChameleonColorManager;
import amigoui.widget.AmigoButton;
import amigoui.widget.AmigoProgressBar;
import amigoui.widget.AmigoTextView;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.DaoFactory;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.mgr.ItemsDataManager;
import com.obtatec.dataghost.data.model.ISelectedData;
import com.obtatec.dataghost.data.model.ItemsDataModel;
import com.obtatec.dataghost.data.model.RecordModel;
import com.obtatec.dataghost.data.model.RecordModel.RecordState;
import com.obtatec.dataghost.data.msg.DataMessage;
import com.obtatec.dataghost.data.privatedata.model.PrivateDataUtils;
import com.obtatec.dataghost.data.systemdata.SystemDataDao;
import com.obtatec.dataghost.data.transport.TransportManager;
import com.obtatec.dataghost.data.ui.component.GetAppSizeTask;
import com.obtatec.dataghost.data.ui.component.GetItemsDataCountTask;
import com.obtatec.dataghost.data.ui.component.nat.NatDataPickerAdapter;
import com.obtatec.dataghost.exchange.mgr.RecordManager;
import com.obtatec.dataghost.exchange.model.HostConnectModel;
import com.obtatec.dataghost.exchange.model.HostConnectStatus;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.exchange.ui.nat.NatSendDataActivity;
import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.sdk.AmiDataStorage;
import com.obtatec.dataghost.sdk.callback.IAmiFilterListener;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.statics.StaticCreator;
import com.obtatec.dataghost.util.Arith;
import com.obtatec.dataghost.util.CommonUtil;
import com.obtatec.dataghost.util.DataGhostUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NatDataPickerActivity extends NatBaseDataSendActivity {

    /**
     * Seconds per minute; used as the last divisor of the time estimate.
     */
    public static final int ONE_MINUTE = 60;

    /**
     * Assumed throughput in MB per second: size divided by this gives seconds, then by ONE_MINUTE
     * gives minutes.
     */
    public static final int TRANSPORT_SPEED = 1;
    /**
     * Bytes per MB; used to turn selected byte sizes into the MB figure shown on screen.
     */
    public static final int ONE_MB = 1024 * 1024;
    private NatDataPickerAdapter mAdapter;

    private GridView mGridView;
    private AmigoProgressBar mProgressBar;
    private AmigoButton mSendButton;
    private TextView mTotalSizeTv;
    private TextView mTotalTimeTv;

    /**
     * Inflated once by initDialogView and shared by the record prompt and the progress spinner,
     * which only toggle layouts inside it.
     */
    private View mDialogView = null;

    /**
     * Both space dialogs are built on first need and then reused for every later show.
     */
    private AmigoAlertDialog.Builder mLocalSizeNotEnoughtDialogBuilder;
    private AmigoAlertDialog.Builder mRemoteSizeNotEnoughtDialogBuilder;

    private AmigoAlertDialog.Builder mRecordDialogBuilder;
    /**
     * Created only once, in createRecordDialog, and dismissed by closeRecordDialog.
     */
    private AmigoAlertDialog mRecordDialog;

    /**
     * Set when filtering fails, so onResume re-enables the send button if the failure message was
     * not handled first.
     */
    private boolean isNeedRetButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Submits the "selectPage" event to the statistics implementation once per creation.
        StaticCreator.getStaticImpl().submitEvent("selectPage");
    }

    @Override
    protected void beforeSetContentView() {
        // Keeps the screen on while the user picks data and sending is prepared.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getContentView() {
        return R.layout.nat_activity_main_data_select;
    }

    @Override
    protected void prepareData() {
        // The adapter is created here so that getViews can attach it to the grid.
        mAdapter = new NatDataPickerAdapter(this);
    }

    @Override
    protected void processAfterCreate() {
        super.processAfterCreate();
        setButtonDefault();
        // Clears the temp dir used for packaging so leftovers from an earlier send are not counted
        // or sent.
        AmiFileUtil.clearTempDir();
    }

    @Override
    protected void reFresh() {
        super.reFresh();
        // Picks the dialog state from RecordModel: analysing shows the spinner, analysed checks
        // the records, and loaded closes the dialog and recomputes totals.
        if (RecordState.Analying == RecordModel.getInstance().getRecordState()) {
            showProgressDialog();
        } else if (RecordState.Analyse_completed == RecordModel.getInstance().getRecordState()) {
            handleRecoredAnalysed();
        } else if (RecordState.Load_Record_Data_Compeleted == RecordModel.getInstance().getRecordState()) {
            // closeRecordDialog also resets the state to Normal, so this branch runs only once per
            // load.
            closeRecordDialog();
            refreshSizeAndTime();
        }
        // Lost connections are checked after the record state and handled by the inherited AP
        // handlers.
        HostConnectModel hostConnectModel = ModelManager.getHostConnectModel();
        if (hostConnectModel.getConnectStatus() == HostConnectStatus.AP_CLOSED) {
            handleApClosedUI();
        } else if (hostConnectModel.getConnectStatus() == HostConnectStatus.AP_CLEARED) {
            handleApClearedUI();
        }
    }

    public void handleRecoredAnalysed() {
        // Three outcomes: no record closes the dialog and resets the state; an unfinished record
        // asks the user whether to restore; otherwise the recorded selection is loaded at once.
        if (RecordManager.getInstance().isNoRecordExist()) {
            LogUtil.i("不存在未完成的记录信息");
            closeRecordDialog();
        } else if (RecordManager.getInstance().isUncompleteRecordExist()) {
            LogUtil.i("存在未完成的记录信息");
            showRecordDialog();
        } else {
            updateSelectedData();
        }
    }

    @Override
    public void addChameleonColor() {
        super.addChameleonColor();
        findViewById(R.id.data_picker_bg).setBackgroundColor(ChameleonColorManager.getBackgroudColor_B1());
    }

    public void updateSelectedData() {
        // Runs on a SessionThread because it queries item data for each recorded type; it marks
        // the state as loading first so reFresh keeps the spinner in the meantime.
        new SessionThread() {
            @Override
            public void run() {
                RecordModel.getInstance().setRecordState(RecordState.Record_Data_Loading);
                List<DataType> dataTypes = RecordManager.getInstance().getRecordDataTypes();
                for (DataType dataType : dataTypes) {
                    // Item lists are loaded only for non-system types; system types go straight to
                    // the selection update below.
                    if (!dataType.isSystemData()) {
                        Map<String, List<IDataInfo>> dataInfoMap = ItemsDataManager.queryDataInfo(dataType);
                        ItemsDataModel.getInstance().initItemsData(dataType, dataInfoMap);
                    }
                    // The record's effective IDs for this type replace the selection for that
                    // type.
                    List<Object> recordList = RecordManager.getInstance().getEffectiveIDInfo(dataType);
                    DaoFactory.getSelectedData().updateSelectedDataMap(dataType, recordList);
                    // APP sizes are computed only when the record holds apps and the app item map
                    // is loaded; the list is read under the "app" key.
                    if (DataType.APP == dataType && !recordList.isEmpty() && ItemsDataModel.getInstance().getItemsDataMap()
                            .get(DataType.APP) != null) {
                        List<IDataInfo> dataInfoList = ItemsDataModel.getInstance().getItemsDataMap().get(DataType.APP)
                                .get("app");
                        new GetAppSizeTask(dataInfoList).execute();
                    }
                }
                // After the loop the counts are refreshed, the analysis result is released, and
                // LOAD_RECORD_DATA_COMPELETED is dispatched, which closes the dialog and
                // recomputes totals in handleMessage.
                refreshDataInfo();
                RecordManager.getInstance().clearMemoryAnalysisResult();
                RecordModel.getInstance().setRecordState(RecordState.Load_Record_Data_Compeleted);
                ExDispatcher.dispatchMessage(DataMessage.LOAD_RECORD_DATA_COMPELETED, null);
            }
        }.start();
    }

    @Override
    protected void getViews() {
        mGridView = findViewById(R.id.data_gv);
        // A transparent selector removes the default grid highlight.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setAdapter(mAdapter);
        mSendButton = findViewById(R.id.sendBtn);
        mProgressBar = findViewById(R.id.wait_pb);
        mTotalSizeTv = findViewById(R.id.total_size);
        mTotalTimeTv = findViewById(R.id.total_time);
    }

    /**
     * Any exception is logged and the map built so far is returned. Types with a zero count or no
     * key from getEventKey are left out.
     */
    private HashMap<String, String> getYoujuData() {
        HashMap<String, String> data = new HashMap<String, String>();
        try {
            // Keys: "from" is this device, "to" is the connected device, "size" is the same
            // rounded MB total shown on screen, and one key per selected type holds its item
            // count.
            String to =  ModelManager.getHostConnectModel().getRemoteUserInfo().getDeviceName();
            String from =  DataGhostUtil.getDeviceName();
            data.put("from", from);
            data.put("to", to);

             ISelectedData selector =  DaoFactory.getSelectedData();
             List<DataType> selectedTypes = selector.getSelectedDataType();
            data.put("size", String.valueOf(getTotalSize()));
            for (DataType type : selectedTypes) {
                final int selectedCount = selector.getSelectedCount(type);
                final String key = getEventKey(type);
                if (selectedCount > 0 && key != null) {
                    data.put(key, String.valueOf(selectedCount));
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return data;
    }

    /**
     * Maps a type to its key in the send-click event; the strings are sent as written, so editing
     * one changes the key in the reported data.
     */
    private String getEventKey(DataType type) {
        String key;
        switch (type) {
            case SMS:
                key = "sms";
                break;
            case CALL:
                key = "calllog";
                break;
            case MUSIC:
                key = "music";
                break;
            case DOC:
                key = "document";
                break;
            case IMAGE:
                key = "photo";
                break;
            case VIDEO:
                key = "vedio";
                break;
            case APP:
                key = "app";
                break;
            case WIFI:
                key = "WiFi";
                break;
            case CALENDAR:
                key = "calendar";
                break;
            case RINGTONE:
                key = "ringstone";
                break;
            default:
                // Types not listed above get null.
                key = null;
        }
        return key;
    }

    @Override
    protected void setListeners() {
        mSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first hit: double-click guard, nothing
                // selected, storage disabled, not enough local space, private data, and only then
                // the statistics event and startSend.
                if (!CommonUtil.isFastDoubleClick()) {
                    if (isNoItemSelected()) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.no_item_selected_notification), Toast.LENGTH_SHORT).show();
                    } else if (!CommonUtil.isStorageEnable()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.storage_disable), Toast.LENGTH_SHORT).show();
                    } else if (isLocalStorageSizeNotEnough()) {
                        // Invalid types are marked before the dialog opens so that its Sure button
                        // sends only what is still effective.
                        handleInvalidDataType();
                        showStorageSizeNotEnoughDialog();
                    } else if (isPrivateDataSelected()) {
                        // Private data goes to the inherited private-space handling instead of
                        // sending straight away.
                        handlePrivateSpace();
                    } else {
                        StaticCreator.getStaticImpl().submitCustomEvent("sendClick", getYoujuData());
                        startSend();
                    }
                }
            }

        });
    }

    private void handleInvalidDataType() {
        // With under 200,000,000 free bytes every selected type that needs packaging is marked
        // invalid; with more, only APP is marked, and only when it is selected.
        long SDAvailableSize = CommonUtil.getSDAvailableSize(AmiDataStorage.getRootStorage());
        List<DataType> selectedDataTypes =  DaoFactory.getSelectedData().getSelectedDataType();
        if (SDAvailableSize < 200000000L) {
            for (DataType dataType : selectedDataTypes) {
                if (dataType.isNeedPackaged()) {
                    ItemsDataModel.getInstance().setInvalidDataType(dataType);
                }
            }
        } else if (selectedDataTypes.contains(DataType.APP)) {
            ItemsDataModel.getInstance().setInvalidDataType(DataType.APP);
        }
    }

    @Override
    public void startSend() {
        // The button stays disabled until a FILTER_DATA_COMPELETED or SEND_PREPARE_FAILED message,
        // or onResume, restores it.
        setButtonWait();
        new TransportManager().startFilterForTrans(new IAmiFilterListener() {
            @Override
            public void onFilterSuccess() {
                LogUtil.i("过滤数据成功");
                // When the remote side lacks space, false is dispatched; handleMessage then resets
                // the button and shows the remote space dialog.
                if (CommonUtil.isRemoteStorageSizeNotEnough()) {
                    ExDispatcher.dispatchMessage(DataMessage.FILTER_DATA_COMPELETED, false);
                } else {
                    ExDispatcher.dispatchMessage(DataMessage.FILTER_DATA_COMPELETED, true);
                    // clearSendModel runs before startTransport on the same thread, so the
                    // transfer starts from an empty send model.
                    new SessionThread() {
                        @Override
                        public void run() {
                            ModelManager.clearSendModel();
                            new TransportManager().startTransport();
                        }
                    }.start();
                    // The send screen is opened and this one finished without waiting for the
                    // transport thread.
                    Intent intent = new Intent(NatDataPickerActivity.this, NatSendDataActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFilterFailed() {
                ExDispatcher.dispatchMessage(ExMessage.SEND_PREPARE_FAILED);
                // Flag for onResume; handleMessage clears it again once it handles the failure
                // message.
                isNeedRetButton = true;
            }

        });
    }

    private void showPrepareTransFailed() {
        Toast.makeText(this, R.string.prepare_send_failed, Toast.LENGTH_LONG).show();
    }

    private void showRemoteStatusNotOk() {
        Toast.makeText(NatDataPickerActivity.this, R.string.try_wait, Toast.LENGTH_LONG).show();
    }

    private void setButtonDefault() {
        mSendButton.setEnabled(true);
        mProgressBar.setVisibility(View.GONE);
    }

    private void setButtonWait() {
        mSendButton.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private boolean isLocalStorageSizeNotEnough() {
        // Compares free space at the storage root with the space that packaging needs; types that
        // need no packaging add nothing.
        long needPackedSize = getNeedPackedSize();
        long SDAvailableSize = CommonUtil.getSDAvailableSize(AmiDataStorage.getRootStorage());
        return SDAvailableSize < needPackedSize;
    }

    private long getNeedPackedSize() {
        List<DataType> selectedDataTypes =  DaoFactory.getSelectedData().getSelectedDataType();
        long needPackedSize = 0;
        for (DataType dataType : selectedDataTypes) {
            // APP counts its selected max size instead of its selected size; other types count
            // only when isNeedPackaged is true.
            if (dataType == DataType.APP) {
                needPackedSize += DaoFactory.getSelectedData().getSelectedMaxSize(dataType);
            } else if (dataType.isNeedPackaged()) {
                needPackedSize += DaoFactory.getSelectedData().getSelectedSize(dataType);
            }
        }
        return needPackedSize;
    }

    protected boolean isNoItemSelected() {
        // True when no type is selected or when every selected type has a count of zero; the loop
        // stops at the first type with items.
        boolean isNoItemSelected = true;
         ISelectedData selector =  DaoFactory.getSelectedData();
         List<DataType> selectedTypes = selector.getSelectedDataType();
        if (!selectedTypes.isEmpty()) {
            for (DataType type : selectedTypes) {
                if (selector.getSelectedCount(type) != 0) {
                    isNoItemSelected = false;
                    break;
                }
            }
        }
        return isNoItemSelected;
    }

    @Override
    protected void handleMessage(IMessage message, Object data) {
        if (message == DataMessage.REFRESH_SYSTEM_DATA_INFO) {
            // The payload is the category count map handed to the adapter; totals are recomputed
            // after it.
            mAdapter.setCategoryCount((Map) data);
            refreshSizeAndTime();
        } else if (message == DataMessage.REFRESH_SIZE_AND_TIME) {
            refreshSizeAndTime();
        } else if (message == DataMessage.LOAD_RECORD_DATA_COMPELETED) {
            closeRecordDialog();
            refreshSizeAndTime();
        } else if (message == DataMessage.FILTER_DATA_COMPELETED) {
            setButtonDefault();
            // The Boolean payload is the remote space result dispatched in startSend.
            boolean isRemoteStorageEnough = (Boolean) data;
            if (!isRemoteStorageEnough) {
                showRemoteStorageSizeNotEnoughDialog();
            }
        } else if (message == ExMessage.SEND_PREPARE_FAILED) {
            // Clearing the flag here stops onResume from resetting the button a second time.
            isNeedRetButton = false;
            setButtonDefault();
            showPrepareTransFailed();
        } else if (message == DataMessage.REMOTE_STATUS_NOT_OK) {
            isNeedRetButton = false;
            setButtonDefault();
            showRemoteStatusNotOk();
        }
    }

    /**
     * 关闭获取记录弹框
     */
    public void closeRecordDialog() {
        if (mRecordDialog != null) {
            mRecordDialog.dismiss();
        }
        // The state is reset even when the dialog was never created.
        RecordModel.getInstance().setRecordState(RecordState.Normal);
    }

    private void refreshSizeAndTime() {

        // Example: 30 MB gives 30 / 1 / 60 = 0.5 minutes.
        double size = getTotalSize();
        mTotalSizeTv.setText(size + "");

        double timeMinute = Arith.div(Arith.div(size, TRANSPORT_SPEED), ONE_MINUTE, 1);
        // A nonzero size whose estimate comes out as zero is shown as 0.1 minutes, so a small
        // selection never reads as zero time.
        if (timeMinute == 0 && size != 0) {
            timeMinute = 0.1;
        }
        mTotalTimeTv.setText(timeMinute + "");
    }

    private double getTotalSize() {
         ISelectedData  selector =  DaoFactory.getSelectedData();
         List<DataType> types = selector.getSelectedDataType();
        double sizeSum = 0;
        for (DataType type : types) {
            double size = 0;
            // Non-system types use their selected bytes: 5,242,880 bytes gives 5 MB.
            if (!type.isSystemData()) {
                long typeSize = selector.getSelectedSize(type);
                size = Arith.div(typeSize, ONE_MB);
                LogUtil.d(type + "类型数据，总计大小：" + size + "MB");
            } else {
                int count = 0;
                SystemDataDao dao = DaoFactory.getSystemDataDao(type);
                if (dao != null) {
                    // A null condition takes the count from the DAO without a filter; a missing
                    // DAO leaves the count at 0.
                    count = dao.getCountByCondition(null);
                }
                // system data is estimated by item count
                size = Arith.div(count, 2000.0);
                LogUtil.d(type + "类型数据，总计数量：" + count + "条");
                LogUtil.d(type + "类型数据，总计大小：" + size + "MB");
            }
            sizeSum = Arith.add(sizeSum, size);
        }
        LogUtil.d("总容量：" + sizeSum);
        // Rounded with Arith.round to one place; a nonzero sum that rounds to 0 is reported as
        // 0.1, so a small selection never shows as empty.
        double approximateNumber = Arith.round(sizeSum, 1);
        LogUtil.d("近似总容量：" + approximateNumber);

        if (approximateNumber == 0 && sizeSum != 0) {
            approximateNumber = 0.1;
        }
        return approximateNumber;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are reloaded on each resume so that changes made while away are reflected.
        refreshDataInfo();
        if (isNeedRetButton) {
            isNeedRetButton = false;
            setButtonDefault();
        }
    }

    private void refreshDataInfo() {
        new GetItemsDataCountTask().start();
        PrivateDataUtils.initPrivateItemsData();
    }

    @Override
    protected IMessage[] getIMessages() {
        // Messages this screen listens for; handleMessage acts on those it checks by identity.
        return new IMessage[] { DataMessage.REFRESH_SYSTEM_DATA_INFO,
                DataMessage.REFRESH_SIZE_AND_TIME, DataMessage.LOAD_RECORD_DATA_COMPELETED,
                DataMessage.ANALYSE_RECORD_COMPLETED, DataMessage.FILTER_DATA_COMPELETED,
                ExMessage.S_AP_CLOSED, ExMessage.S_AP_CLEARED, ExMessage.CS_CONNECT_FAILED,
                ExMessage.SEND_PREPARE_FAILED, DataMessage.REMOTE_STATUS_NOT_OK };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("onDestroy");
    }

    @Override
    public void onBackPressed() {
        // Back opens the inherited exit dialog instead of closing the screen.
        showExitDialog();
    }

    private void showRecordDialog() {
        // Shows the restore prompt and hides the spinner inside the shared dialog view.
        initDialogView();
        showRecordView();
        hideProgressView();
        createRecordDialog();
    }

    public void createRecordDialog() {
        // The dialog is built and shown only while the builder is null; later calls reuse the same
        // dialog and only the toggled views inside it change.
        if (mRecordDialogBuilder == null) {
            mRecordDialogBuilder = new AmigoAlertDialog.Builder(this);
            mRecordDialogBuilder.setCancelable(false);
            mRecordDialogBuilder.setView(mDialogView);
            mRecordDialog = mRecordDialogBuilder.create();
            mRecordDialog.show();
        }
    }

    protected void showStorageSizeNotEnoughDialog() {
        // Sure sends only if some selected type is still effective after handleInvalidDataType;
        // otherwise nothing happens.
        if (mLocalSizeNotEnoughtDialogBuilder == null) {
            mLocalSizeNotEnoughtDialogBuilder = new AmigoAlertDialog.Builder(this);
            mLocalSizeNotEnoughtDialogBuilder.setTitle(R.string.space_not_enough);
            mLocalSizeNotEnoughtDialogBuilder.setCancelable(false);
            mLocalSizeNotEnoughtDialogBuilder.setMessage(R.string.local_storage_size_not_enough);
            mLocalSizeNotEnoughtDialogBuilder.setPositiveButton(R.string.sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<DataType> effectiveDataTypes =  DaoFactory.getSelectedData()
                                    .getEffectiveSelectedDataType();
                            if (!effectiveDataTypes.isEmpty()) {
                                startSend();
                            }
                        }
                    });
            mLocalSizeNotEnoughtDialogBuilder.setNegativeButton(R.string.to_release_the_space,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing to free space drops the invalid marks so that the whole
                            // selection counts again.
                            ItemsDataModel.getInstance().clearInvalidDataTypes();
                        }
                    });
            mLocalSizeNotEnoughtDialogBuilder.create();
        }
        mLocalSizeNotEnoughtDialogBuilder.show();
    }

    protected void showRemoteStorageSizeNotEnoughDialog() {
        if (mRemoteSizeNotEnoughtDialogBuilder == null) {
            mRemoteSizeNotEnoughtDialogBuilder = new AmigoAlertDialog.Builder(this);
            mRemoteSizeNotEnoughtDialogBuilder.setTitle(R.string.new_phone_storage_not_enough);
            mRemoteSizeNotEnoughtDialogBuilder.setCancelable(false);
            // The remote size is read once, when the builder is first created, and rounded; later
            // shows reuse this text.
            double remoteSize = CommonUtil.getRemotePhoneSize();
            double approximateNumber = Arith.round(remoteSize, 1);
            LogUtil.d("近似总容量：" + approximateNumber);
            // The same rounded value is inserted twice, between three string resources.
            String message = getString(R.string.new_phone_storage_not_enough_message_part1)
                    + approximateNumber
                    + getString(R.string.new_phone_storage_not_enough_message_part2)
                    + approximateNumber
                    + getString(R.string.new_phone_storage_not_enough_message_part3);
            mRemoteSizeNotEnoughtDialogBuilder.setMessage(message);
            mRemoteSizeNotEnoughtDialogBuilder.setPositiveButton(R.string.sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            mRemoteSizeNotEnoughtDialogBuilder.create();
        }
        mRemoteSizeNotEnoughtDialogBuilder.show();
    }

    public void initDialogView() {
        if (mDialogView == null) {
            // Inflated with no parent; the dialog builder attaches it.
            mDialogView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.nat_record_dialog_layout, null);
        }
    }

    private void showProgressDialog() {
        // Shows the spinner and hides the prompt; also used by the prompt's Restore button while
        // the reload runs.
        initDialogView();
        showProgressView();
        hideRecordView();
        createRecordDialog();
    }

    private void showRecordView() {
        mDialogView.findViewById(R.id.message_layout)
                .setVisibility(View.VISIBLE);
        ((AmigoTextView) mDialogView.findViewById(R.id.message))
                .setText(R.string.is_retry_select_data);
        // Restore switches the dialog to the spinner and reloads the recorded selection in the
        // background.
        mDialogView.findViewById(R.id.positiveButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgressDialog();
                        updateSelectedData();
                    }
                });
        // Declining drops the analysis result and closes the dialog, which resets the record state
        // to Normal.
        mDialogView.findViewById(R.id.negativeButton)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RecordManager.getInstance().clearMemoryAnalysisResult();
                        closeRecordDialog();
                    }
                });
        // Theme colors are applied only when ChameleonColorManager asks for a color change.
        if (ChameleonColorManager.isNeedChangeColor()) {
            ((AmigoButton) mDialogView.findViewById(R.id.positiveButton))
                    .setTextColor(ChameleonColorManager.getAccentColor_G1());
            
            mDialogView.findViewById(R.id.message_layout)
                    .setBackgroundColor(ChameleonColorManager.getPopupBackgroudColor_B2());
        }
    }

    private void hideProgressView() {
        // INVISIBLE rather than GONE, so the hidden layout still takes its space in the dialog.
        mDialogView.findViewById(R.id.progress_layout)
                .setVisibility(View.INVISIBLE);
    }

    private void hideRecordView() {
        mDialogView.findViewById(R.id.message_layout)
                .setVisibility(View.INVISIBLE);
    }

    private void showProgressView() {
        mDialogView.findViewById(R.id.progress_layout)
                .setVisibility(View.VISIBLE);
    }

    @Override
    public int getTitleId() {
        return R.string.i_am_old_mobile;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("onPause");
    }

      private boolean isPrivateDataSelected() {
       // Only whether a PRIVATE_CONTACT key is present in the selected map is checked, not how
       // many items it holds.
       Map<DataType ,Map<String ,List<Object>>> selectedDataMap =
               ItemsDataModel.getInstance().getSelectedDataMap();
        return selectedDataMap.containsKey(DataType.PRIVATE_CONTACT);
    }
}
