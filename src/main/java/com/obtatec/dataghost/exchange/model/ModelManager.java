package com.obtatec.dataghost.exchange.model;

import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.sdk.mgr.AmiModelManager;
import com.obtatec.dataghost.util.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-session models the screens and managers share, keyed like AmiModelManager by the session of
 * the current SessionThread, else the current AmiEnv session. A cleared model is made afresh on
 * the next get.
 */
public class ModelManager {

    private static Map<Integer, HostConnectModel> hostConnectModelMap =
            new ConcurrentHashMap<Integer, HostConnectModel>();
    private static Map<Integer, ClientConnectModel> clientConnectModelMap =
            new ConcurrentHashMap<Integer, ClientConnectModel>();
    private static Map<Integer, SendModel> sendModelMap = new ConcurrentHashMap<Integer, SendModel>();
    private static Map<Integer, ReceiveModel> receiveModelMap =
            new ConcurrentHashMap<Integer, ReceiveModel>();
    private static Map<Integer, RecoverModel> recoverModelMap =
            new ConcurrentHashMap<Integer, RecoverModel>();

    public static HostConnectModel getHostConnectModel() {
        return AmiModelManager.getModel(hostConnectModelMap, new HostConnectModel());
    }

    public static ClientConnectModel getClientConnectModel() {
        return AmiModelManager.getModel(clientConnectModelMap, new ClientConnectModel());
    }

    public static SendModel getSendModel() {
        return AmiModelManager.getModel(sendModelMap, new SendModel());
    }

    public static ReceiveModel getReceiveModel() {
        return AmiModelManager.getModel(receiveModelMap, new ReceiveModel());
    }

    public static RecoverModel getRecoverModel() {
        return AmiModelManager.getModel(recoverModelMap, new RecoverModel());
    }

    public static void clearAllModels() {
        LogUtil.i("清空所有模型数据");
        int session = SessionThread.getCurrentSession();
        hostConnectModelMap.remove(session);
        clientConnectModelMap.remove(session);
        sendModelMap.remove(session);
        receiveModelMap.remove(session);
        recoverModelMap.remove(session);
    }

    /**
     * Drops the send and receive models, so a new transfer starts from zero totals and counts.
     */
    public static void clearTransModels() {
        int session = SessionThread.getCurrentSession();
        sendModelMap.remove(session);
        receiveModelMap.remove(session);
    }

    public static void clearSendModel() {
        sendModelMap.remove(SessionThread.getCurrentSession());
    }
}
