/*
 * Maps a DataType to the object that reads and writes that kind of data. getDao serves the types
 * whose isSystemData flag is false, and getSystemDataDao serves those whose flag is true. Each
 * call builds a new instance, except the WIFI and CALENDAR system DAOs and the record DAO, which
 * come from getInstance and so may be shared between callers. Types that neither method lists
 * yield null, so callers must check the result.
 */
package com.obtatec.dataghost.data;

import com.obtatec.dataghost.data.app.AppDaoImpl;
import com.obtatec.dataghost.data.db.record.RecordDao;
import com.obtatec.dataghost.data.db.record.RecordDaoImpl;
import com.obtatec.dataghost.data.items.CallsRingToneDaoImpl;
import com.obtatec.dataghost.data.items.DocDaoImpl;
import com.obtatec.dataghost.data.items.ImageDaoImpl;
import com.obtatec.dataghost.data.items.MusicDaoImpl;
import com.obtatec.dataghost.data.items.SmsRingToneDaoImpl;
import com.obtatec.dataghost.data.items.VideoDaoImpl;
import com.obtatec.dataghost.data.model.ISelectedData;
import com.obtatec.dataghost.data.model.SelectedDataImpl;
import com.obtatec.dataghost.data.privatedata.impl.PrivateAllCallDaoImpl;
import com.obtatec.dataghost.data.privatedata.impl.PrivateAllDataDaoImpl;
import com.obtatec.dataghost.data.privatedata.impl.PrivateContactDaoImpl;
import com.obtatec.dataghost.data.privatedata.impl.PrivateFileDaoImpl;
import com.obtatec.dataghost.data.privatedata.impl.PrivateImageDaoImpl;
import com.obtatec.dataghost.data.privatedata.impl.PrivateSmsDaoImpl;
import com.obtatec.dataghost.data.systemdata.SystemDataDao;
import com.obtatec.dataghost.data.systemdata.impl.CalendarDaoImpl;
import com.obtatec.dataghost.data.systemdata.impl.CallDaoImpl;
import com.obtatec.dataghost.data.systemdata.impl.ContactDaoImpl;
import com.obtatec.dataghost.data.systemdata.impl.SmsDaoImpl;
import com.obtatec.dataghost.data.systemdata.impl.WifiDaoImpl;

public class DaoFactory {
    
    /**
     * Returns null for system types such as CONTACT and for RINGTONE, File and OTHERS, because the
     * default branch leaves impl unset. A null type throws NullPointerException at the switch.
     */
    public static IDao getDao(DataType type) {
        IDao impl = null;
        switch (type) {
            case IMAGE:
                impl = new ImageDaoImpl();
                break;
            case VIDEO:
                impl = new VideoDaoImpl();
                break;
            case APP:
                impl = new AppDaoImpl();
                break;
            case MUSIC:
                impl = new MusicDaoImpl();
                break;
            case DOC:
                impl = new DocDaoImpl();
                break;
            case CALLS_RINGTONE:
                impl = new CallsRingToneDaoImpl();
                break;
            case SMS_RINGTONE:
                impl = new SmsRingToneDaoImpl();
                break;
            case PRIVATE_CALL:
                impl = new PrivateAllCallDaoImpl();
                break;
            case PRIVATE_IMAGE:
                impl = new PrivateImageDaoImpl();
                break;
            case PRIVATE_FILE:
                impl = new PrivateFileDaoImpl();
                break;
            case PRIVATE_DATA:
                impl = new PrivateAllDataDaoImpl();
                break;
            default:
                break;
        }
        return impl;
    }

    /**
     * PRIVATE_CONTACT and PRIVATE_SMS are served here while PRIVATE_CALL goes through getDao,
     * which matches their isSystemData flags in DataType. The media types, APP and the remaining
     * private types fall to the default branch and return null.
     */
    public static SystemDataDao getSystemDataDao(DataType type) {
        SystemDataDao impl = null;
        switch (type) {
            case CONTACT:
                impl = new ContactDaoImpl();
                break;
            case CALL:
                impl = new CallDaoImpl();
                break;
            case SMS:
                impl = new SmsDaoImpl();
                break;
            case WIFI:
                impl = WifiDaoImpl.getInstance();
                break;
            case CALENDAR:
                impl = CalendarDaoImpl.getInstance();
                break;
            case PRIVATE_CONTACT:
                impl = new PrivateContactDaoImpl();
                break;
            case PRIVATE_SMS:
                impl = new PrivateSmsDaoImpl();
                break;
            default:
                break;
        }
        return impl;
    }

    public static RecordDao getRecordDao() {
        return RecordDaoImpl.getInstance();
    }

    /**
     * Each call returns a separate SelectedDataImpl object.
     */
    public static ISelectedData getSelectedData() {
        return new SelectedDataImpl();
    }

}
