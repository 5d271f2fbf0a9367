/*
 * Decides whether the encrypted private space can take part in a transfer. The local state comes
 * from a system property, or through reflection from integer settings in the hidden
 * Encryptions$Secure class. The remote state comes from the connected peer's PrivateDataInfo.
 * Every check turns any exception into false, so a device without the hidden class reports no
 * support.
 */
package com.obtatec.dataghost.data.utils;

import android.content.ContentResolver;
import android.os.SystemProperties;

import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.sdk.vo.connect.PrivateDataInfo;
import com.obtatec.dataghost.util.LogUtil;

import java.lang.reflect.Method;

public class PrivateSpaceUtil {
    private static final String ENCRYPTION_AMI_DATA_FLAG = "encrypt_ami_data_flag";
    private static final String ENCRYPT_DIALCODE_FLAG = "encrypt_dialcode_exist";

    public static boolean isPrivateSpaceSupported() {
        // && short-circuits, so the peer's info is read only when the local flag reads 1.
        return isPrivateWitchOpen() && isClientHasPrivateSpace();
    }

    public static boolean isEncryptionspaceEnabled() {
        boolean isEncryptionspaceEnabled = false;
        try {
            // Boolean.valueOf gives true only for "true" in any letter case; an unset or other
            // value gives false.
            isEncryptionspaceEnabled = Boolean.valueOf(SystemProperties.get("ro.encryptionspace.enabled"));
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return isEncryptionspaceEnabled;
    }

    // 对方手机是否支持保险箱
    public static boolean isClientHasPrivateSpace() {
        try {
            // Needs a connected peer. If the model or its remote info is null, the resulting
            // exception is caught and the method returns false.
            PrivateDataInfo privateDataInfo = ModelManager.getHostConnectModel().getRemotePrivateDataInfo();
            boolean isSpaceEnabled = privateDataInfo.isEncryptionspaceEnabled();
            if (isSpaceEnabled) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return false;
    }

    public static boolean isPasswordExist() {
        try {
            // The class is hidden from the SDK, so getInt is found and called by reflection. Only
            // a stored 1 counts as set. Any other value, or any reflection failure, gives false.
            Class secureClass = Class.forName("android.provider.Encryptions$Secure");
            Method method = secureClass.getMethod("getInt", new Class[] { ContentResolver.class, String.class });
            Object result = method.invoke(null,
                    new Object[] { DataGhostApp.getConext().getContentResolver(), ENCRYPT_DIALCODE_FLAG });
            int flag = (Integer) result;
            return flag == 1;
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return false;
    }

    public static boolean isPrivateWitchOpen() {
        try {
            // Same lookup as isPasswordExist, but it reads the data-flag key instead of the
            // dial-code key.
            Class<?> secureClass = Class.forName("android.provider.Encryptions$Secure");
            Method method = secureClass.getMethod("getInt", new Class[] { ContentResolver.class, String.class });
            Object result = method.invoke(null,
                    new Object[] { DataGhostApp.getConext().getContentResolver(), ENCRYPTION_AMI_DATA_FLAG });
            int flag = (Integer) result;
            return flag == 1;
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return false;
    }
}
