/*
 * Backs up and restores saved Wi-Fi networks through WifiManager instead of a content provider, so
 * it overrides the count, query and insert steps directly. Counting and querying both go through
 * getConfiguredNetworks. Restoring builds one WifiConfiguration per entity and adds it to the
 * system. One lazily made instance is shared.
 */
package com.obtatec.dataghost.data.systemdata.impl;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IQueryCondition;
import com.obtatec.dataghost.data.systemdata.IEntity;
import com.obtatec.dataghost.data.systemdata.SystemDataDao;
import com.obtatec.dataghost.data.systemdata.entity.WifiEntity;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved networks come from WifiManager, not from a provider: the provider hooks are not used.
 */
public class WifiDaoImpl extends SystemDataDao {
    private static WifiDaoImpl instance = null;

    private WifiDaoImpl() {
    }

    /**
     * Synchronized so a concurrent first call cannot create two instances.
     */
    public static synchronized WifiDaoImpl getInstance() {
        if (instance == null) {
            instance = new WifiDaoImpl();
        }
        return instance;
    }

    @Override
    public DataType getDataType() {
        return DataType.WIFI;
    }

    @Override
    public Object getID() {
        return "wifi";
    }

    @Override
    public int getCountByCondition(IQueryCondition condition) {
        // The condition is not used: the count is the number of saved networks, 0 when WifiManager
        // gives no list.
        return getConfiguredNetworks().size();
    }

    @Override
    protected List<IEntity> queryEntities() {
        List<IEntity> entities = new ArrayList<IEntity>();
        for (WifiConfiguration config : getConfiguredNetworks()) {
            WifiEntity wifi = new WifiEntity();
            wifi.setSsid(config.SSID);
            // Only the SSID and pre-shared key are kept; no other security setting of the
            // configuration is copied.
            wifi.setKey(config.preSharedKey);
            entities.add(wifi);
        }
        return entities;
    }

    @Override
    protected void insertEntities(List<IEntity> entities) {
        WifiManager wifiManager = getWifiManager();
        for (IEntity entity : entities) {
            WifiEntity wifi = (WifiEntity) entity;
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = wifi.getSsid();
            // A null key restores an open network with no key management; a non-null key is set as
            // a WPA pre-shared key.
            if (wifi.getKey() == null) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                config.preSharedKey = wifi.getKey();
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            }
            wifiManager.addNetwork(config);
        }
    }

    @Override
    public List<IEntity> getEntityList(String content) throws Exception {
        return new ArrayList<IEntity>(CommonUtil.getObjectMapper().readValue(content,
                new TypeReference<List<WifiEntity>>() {
                }));
    }

    @Override
    protected Uri getWriteContentUri() {
        return null;
    }

    @Override
    public IEntity buildEntity(Cursor cursor) {
        return null;
    }

    @Override
    protected void buildInsertOperations(IEntity entity, List<ContentProviderOperation> ops) {
    }

    private List<WifiConfiguration> getConfiguredNetworks() {
        List<WifiConfiguration> configs = getWifiManager().getConfiguredNetworks();
        // WifiManager can return null instead of a list; it becomes an empty list so both callers
        // can iterate and count without a null check.
        return configs == null ? new ArrayList<WifiConfiguration>() : configs;
    }

    private WifiManager getWifiManager() {
        // Looked up from the application context on every call; nothing is cached.
        return (WifiManager) DataGhostApp.getConext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
