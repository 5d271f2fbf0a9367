/*
 * Moves protocol data over streams as length-prefixed Java-serialized frames and handles the
 * receiver's files. writePackages and readPackages build on writeObjects and readObjects. Both
 * sides must use the same order and count of frames, since readers take the count from the caller
 * rather than the stream. Packages are rebuilt through the protocol handler's class and item type
 * for each DataType. Received files live under the receive storage by type, which
 * filterExistedFile checks to find files already present.
 */
package com.obtatec.dataghost.sdk.util;

import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.SendDataInfo;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.sdk.AmiDataStorage;
import com.obtatec.dataghost.sdk.mgr.AmiModelManager;
import com.obtatec.dataghost.sdk.protocol.BaseProtocolHandler;
import com.obtatec.dataghost.sdk.vo.transport.ITransportItem;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;
import com.obtatec.dataghost.util.CommonUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 协议对象读写与文件工具。
 * 每个对象单独做 Java 序列化，前面加 4 字节长度，读方只读到该对象末尾为止。
 */
public class AmiFileUtil {

    /**
     * Each read in copyStream takes up to 64 KiB, and this cap also keeps the int cast there from
     * overflowing.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    /** 流复制进度，completedSize 为本次复制已完成的字节数 */
    public interface ProgressListener {
        /**
         * Called after every successful write with the running total, so for length 0 it is never
         * called.
         */
        void onProgress(long completedSize);
    }

    /**
     * All frames of one call go out in a single write.
     */
    public static List<Object> writeObjects(OutputStream os, Object... objs) throws Exception {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(frames);
        for (Object obj : objs) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A fresh ObjectOutputStream per object gives each frame its own stream header, which
            // is what lets readObjects open a new ObjectInputStream for every frame.
            ObjectOutputStream oos = new ObjectOutputStream(bytes);
            oos.writeObject(obj);
            oos.close();
            // DataOutputStream writes the length as 4 big-endian bytes, matching readInt on the
            // reading side.
            dos.writeInt(bytes.size());
            bytes.writeTo(dos);
        }
        frames.writeTo(os);
        os.flush();
        // The returned list is a fixed-size view over the argument array.
        return Arrays.asList(objs);
    }

    public static List<Object> readObjects(InputStream is, int count) throws Exception {
        DataInputStream dis = new DataInputStream(is);
        List<Object> objs = new ArrayList<Object>();
        for (int i = 0; i < count; i++) {
            // readFully blocks until the whole frame is in, or throws EOFException if the stream
            // ends first.
            byte[] bytes = new byte[dis.readInt()];
            dis.readFully(bytes);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            objs.add(ois.readObject());
            ois.close();
        }
        return objs;
    }

    /**
     * Writes the package count, then each package as its DataType and the JSON of its item list.
     */
    public static void writePackages(OutputStream os, List<TransportPackage> packages) throws Exception {
        // Example: two packages send one frame holding 2, then two writes of two frames each;
        // readPackages reads 1 frame, then 2 per package, in the same order.
        writeObjects(os, packages.size());
        for (TransportPackage transportPackage : packages) {
            writeObjects(os, transportPackage.getDataType(),
                    CommonUtil.serialize(transportPackage.getTransportItemList()));
        }
    }

    public static List<TransportPackage> readPackages(InputStream is, BaseProtocolHandler handler) throws Exception {
        // The count frame must hold an Integer, or the cast throws ClassCastException.
        int count = (Integer) readObjects(is, 1).get(0);
        List<TransportPackage> packages = new ArrayList<TransportPackage>();
        for (int i = 0; i < count; i++) {
            List<Object> objs = readObjects(is, 2);
            packages.add(buildPackage(handler, (DataType) objs.get(0), (String) objs.get(1)));
        }
        return packages;
    }

    /**
     * Rebuilds a package from its DataType and item JSON with the handler's package class and
     * item list type.
     */
    @SuppressWarnings("unchecked")
    public static TransportPackage buildPackage(BaseProtocolHandler handler, DataType dataType, String itemsJson)
            throws Exception {
        // newInstance needs a no-argument constructor on the handler's package class.
        TransportPackage transportPackage = (TransportPackage) handler.getPackageClass(dataType).newInstance();
        transportPackage.setDataType(dataType);
        List<ITransportItem> items = (List<ITransportItem>) CommonUtil.getEntityList(itemsJson,
                handler.getItemListType(dataType));
        for (ITransportItem item : items) {
            transportPackage.addTransportItem(item);
        }
        return transportPackage;
    }

    /**
     * Copies exactly length bytes; a stream that ends early throws EOFException.
     */
    public static void copyStream(InputStream is, OutputStream os, long length, ProgressListener listener)
            throws Exception {
        byte[] buffer = new byte[BUFFER_SIZE];
        long completed = 0;
        while (completed < length) {
            // Example: a length of 100000 with full reads asks for 65536, then 34464, and stops at
            // exactly that length.
            int read = is.read(buffer, 0, (int) Math.min(buffer.length, length - completed));
            if (read == -1) {
                throw new EOFException("流已结束，已复制" + completed + "/" + length);
            }
            os.write(buffer, 0, read);
            completed += read;
            // The listener must be non-null whenever length is above 0.
            listener.onProgress(completed);
        }
        os.flush();
    }

    /**
     * 接收端存放文件的路径：接收存储下该类型目录 + 发送端文件名
     */
    public static String getReceivePath(DataType dataType, String sendPath) {
        AmiDataStorage dataStorage = AmiModelManager.getAmiReceiveModel().getDataStorage();
        // Only the file name of the sending path is kept, so a sent /x/y/a.jpg maps to the type's
        // storage directory plus /a.jpg.
        return dataStorage.getDataTypeStoragePath(dataType) + "/" + new File(sendPath).getName();
    }

    /**
     * Returns, per type, the infos whose file the receiver already holds at its receive path with
     * the same size.
     */
    public static Map<DataType, List<SendDataInfo>> filterExistedFile(Map<DataType, List<SendDataInfo>> infoMap) {
        Map<DataType, List<SendDataInfo>> existedInfoMap = new HashMap<DataType, List<SendDataInfo>>();
        for (Map.Entry<DataType, List<SendDataInfo>> entry : infoMap.entrySet()) {
            List<SendDataInfo> existedInfos = new ArrayList<SendDataInfo>();
            for (SendDataInfo info : entry.getValue()) {
                File file = new File(getReceivePath(entry.getKey(), info.getPath()));
                // A file counts as present only by path and equal length; contents are not
                // compared.
                if (file.isFile() && file.length() == info.getSize()) {
                    existedInfos.add(info);
                }
            }
            LogUtil.i(entry.getKey() + "已存在文件数：" + existedInfos.size());
            // Every input type gets an entry, which is empty when nothing matched.
            existedInfoMap.put(entry.getKey(), existedInfos);
        }
        return existedInfoMap;
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /**
     * 清空 amihuanji/temp 临时目录
     */
    public static void clearTempDir() {
        try {
            // Failures, including a partial delete, are only logged.
            clearDir(AmiDataStorage.getRootStorage() + DataGhostApp.APP_ROOT_DIR + DataGhostApp.TEMP_DIR);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Deletes everything under the directory and keeps the directory itself.
     */
    public static void clearDir(String path) throws Exception {
        File[] files = new File(path).listFiles();
        // A missing path or a non-directory gives null, and nothing is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children go first so the directory is empty by the time its own delete runs.
                clearDir(file.getPath());
            }
            if (!file.delete()) {
                // The first failed delete stops the walk, leaving later entries in place.
                throw new Exception("删除失败：" + file.getPath());
            }
        }
    }
}
