/*
 * Loads the items of one data type off the UI thread, stores them in the shared ItemsDataModel,
 * and then signals INIT_DATA_COMPLETE.
 */
package com.obtatec.dataghost.data.ui.component;

import android.os.AsyncTask;

import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.mgr.ItemsDataManager;
import com.obtatec.dataghost.data.model.ItemsDataModel;
import com.obtatec.dataghost.data.msg.DataMessage;
import com.obtatec.dataghost.msg.ExDispatcher;

import java.util.List;
import java.util.Map;

public class GetItemsDataTask extends AsyncTask<DataType, Integer, Object> {

    @Override
    protected Object doInBackground(DataType... params) {
        // Only the first argument is read; calling execute with no DataType throws
        // ArrayIndexOutOfBoundsException.
        DataType dataType = params[0];
        Map<String, List<IDataInfo>> dataInfoMap = ItemsDataManager.queryDataInfo(dataType);
        ItemsDataModel.getInstance().initItemsData(dataType, dataInfoMap);
        return dataInfoMap;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The message carries no payload, so listeners read ItemsDataModel, which doInBackground
        // filled before this runs on the UI thread.
        ExDispatcher.dispatchMessage(DataMessage.INIT_DATA_COMPLETE);
        super.onPostExecute(result);
    }


}
