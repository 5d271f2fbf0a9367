/*
 * Forwards analytics calls to Tencent's StatService, set to send reports only over Wi-Fi. init
 * must run before the other calls, because it is the only place the context field is set.
 * submitEvent sends a custom event with an empty property map.
 */
package com.obtatec.dataghost.statics;

import android.content.Context;
import android.text.TextUtils;

import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.util.LogUtil;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class TencentStatic implements IStatic{
    public static final String APP_KEY = "YOUR_MTA_APP_KEY";
    
    private Context context;
    
    @Override
    public void init() {
        // Until init runs, context is null, and the submit methods pass that null to StatService.
        context = DataGhostApp.getConext();
        StatConfig.setStatSendStrategy(StatReportStrategy.ONLY_WIFI);
        try {
            StatService.startStatService(context, APP_KEY, "2.0.0");
        } catch (MtaSDkException e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void submitResume() {
        StatService.onResume(context);
    }

    @Override
    public void submitPause() {
        StatService.onPause(context);
    }
   
    @Override
    public void submitCustomEvent(String eventId, Map<String, String> kvs) {
        // An empty event id or a null map drops the event silently.
        if (TextUtils.isEmpty(eventId) || kvs == null) {
            return;
        }
        Properties prop = new Properties();

        // Properties rejects null keys and values, so a null entry in kvs throws
        // NullPointerException here, which is not caught.
        for (Map.Entry<String, String> entry : kvs.entrySet()) {
            prop.setProperty(entry.getKey(), entry.getValue());
        }

        StatService.trackCustomKVEvent(context, eventId, prop);
    }

    @Override
    public void submitEvent(String eventId) {
        submitCustomEvent(eventId, new HashMap<String, String>());
    }


}
