/*
 * Exercises the app's data-transfer jobs in one Robolectric process. Helpers seed the content
 * providers, files under the storage root, a saved Wi-Fi network and an installed package. Each
 * test then drives counting, listing, selection, packaging, restoring or record analysis through
 * the entry points the screens use. The new phone is simulated by reinstalling providers, removing
 * networks and deleting the package before ReceiveManager restores the copied files. The shared
 * models are cleared around every test, file types must be loaded with list before they are
 * selected or packaged, and work that finishes later is awaited through Phone.until, which
 * advances the main looper.
 */
package com.obtatec.dataghost.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;

import com.obtatec.dataghost.Phone;
import com.obtatec.dataghost.data.app.AppPreferenceInfo;
import com.obtatec.dataghost.data.db.record.RecordDaoImpl;
import com.obtatec.dataghost.data.mgr.ItemsDataManager;
import com.obtatec.dataghost.data.model.ISelectedData;
import com.obtatec.dataghost.data.model.ItemsDataModel;
import com.obtatec.dataghost.data.model.RecordModel;
import com.obtatec.dataghost.data.msg.DataMessage;
import com.obtatec.dataghost.data.privatedata.model.PrivateDataUtils;
import com.obtatec.dataghost.data.systemdata.SystemDataDao;
import com.obtatec.dataghost.data.transport.SystemDataTransportItem;
import com.obtatec.dataghost.data.transport.TransportManager;
import com.obtatec.dataghost.data.transport.TransportSender;
import com.obtatec.dataghost.data.ui.component.ApkDataManager;
import com.obtatec.dataghost.data.ui.component.GetItemsDataCountTask;
import com.obtatec.dataghost.device.DeviceProviders;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.exchange.mgr.ReceiveManager;
import com.obtatec.dataghost.exchange.mgr.RecordManager;
import com.obtatec.dataghost.exchange.mgr.SendManager;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.msg.MessageListener;
import com.obtatec.dataghost.msg.RegisterManager;
import com.obtatec.dataghost.sdk.AmiDataStorage;
import com.obtatec.dataghost.sdk.env.AmiError.TransportError;
import com.obtatec.dataghost.sdk.mgr.AmiModelManager;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.sdk.vo.transport.FileTransportItem;
import com.obtatec.dataghost.sdk.vo.transport.ITransportItem;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data jobs on one phone process: the old phone's data is put where a phone keeps it (its
 * providers, storage, saved networks, installed apps); the new phone is the same process with
 * fresh providers. Each job enters where the screens and the engine call it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    /**
     * Package name of the installed app: fillOldPhone installs it, receiveOnNewPhone deletes it,
     * and the restore test expects it among the received apps.
     */
    private static final String APP = "org.example.notes";
    private Context context;
    private ContentResolver resolver;
    /**
     * The item model the picker fills; the tests load file types into it with list before
     * selecting them.
     */
    private final ItemsDataModel model = ItemsDataModel.getInstance();
    private final ISelectedData selection = DaoFactory.getSelectedData();

    @Before
    public void setUp() {
        // boot grants the manifest's requested permissions and installs the device providers
        // before any test touches the resolver.
        context = Phone.boot();
        resolver = context.getContentResolver();
    }

    /** The selection, record and transfer models are process-wide: each test starts and ends clean. */
    @Before
    @After
    public void clearModels() {
        model.clearItemsDatas();
        RecordManager.getInstance().clearMemoryAnalysisResult();
        // Record analysis is awaited until the state reaches Analyse_completed, so a state left
        // over from an earlier test would end that wait at once.
        RecordModel.getInstance().setRecordState(RecordModel.RecordState.Normal);
        ModelManager.clearAllModels();
        AmiModelManager.clearTransAmiModels();
    }

    @Test
    public void countsAndListsTheOldPhonesData() throws Exception {
        fillOldPhone();
        Map<DataType, Integer> counts = countAsThePickerDoes();
        // fillOldPhone adds two contacts, two SMS and two calls in its loop, one calendar event,
        // two images and one document.
        assertEquals(2, (int) counts.get(DataType.CONTACT));
        assertEquals(2, (int) counts.get(DataType.SMS));
        assertEquals(2, (int) counts.get(DataType.CALL));
        assertEquals(1, (int) counts.get(DataType.CALENDAR));
        assertEquals(2, (int) counts.get(DataType.IMAGE));
        assertEquals(1, (int) counts.get(DataType.DOC));
        assertEquals(2, (int) counts.get(DataType.OTHERS));
        // Images are grouped by folder: DCIM/Camera gives Camera and Pictures/Screenshots gives
        // Screenshots; Camera's only entry is a.jpg, 100 bytes.
        Map<String, List<IDataInfo>> images = list(DataType.IMAGE);
        assertEquals(new HashSet<String>(Arrays.asList("Camera", "Screenshots")), images.keySet());
        assertEquals(100, images.get("Camera").get(0).getSize());
        // Apps are listed under a single key; their number must match the picker's APP count, and
        // the notes package must be among their IDs.
        List<IDataInfo> apps = list(DataType.APP).get("app");
        assertEquals((int) counts.get(DataType.APP), apps.size());
        assertTrue(ids(apps).contains(APP));
    }

    @Test
    public void emptyCategoryCountsZeroAndSendsNothing() throws Exception {
        // No data is added, so these counts come from the providers alone.
        Map<DataType, Integer> counts = countAsThePickerDoes();
        assertEquals(0, (int) counts.get(DataType.CONTACT));
        assertEquals(0, (int) counts.get(DataType.MUSIC));
        assertTrue(list(DataType.MUSIC).isEmpty());
        // With no contacts, the sender has no transport info, and buildDatas returns null rather
        // than a package; packageSelection relies on that null to skip the type.
        PrivateDataUtils.selectePrivateData(DataType.CONTACT, true);
        TransportSender sender = sender(DataType.CONTACT);
        assertTrue(sender.loadTransportInfo().isEmpty());
        assertNull(sender.buildDatas(null));
    }

    @Test
    public void selectionCountsSizesAndInvalidTypes() throws Exception {
        addContacts();
        addImages();
        // Images are loaded into the model before they are selected; contacts are system data and
        // need no listing.
        list(DataType.IMAGE);
        PrivateDataUtils.selectePrivateData(DataType.CONTACT, true);
        PrivateDataUtils.selectePrivateData(DataType.IMAGE, true);
        PrivateDataUtils.selectePrivateData(DataType.WIFI, true);
        assertEquals(2, selection.getSelectedCount(DataType.CONTACT));
        assertEquals(2, selection.getSelectedCount(DataType.IMAGE));
        // Selecting WIFI shows up as one selected item of OTHERS.
        assertEquals(1, selection.getSelectedCount(DataType.OTHERS));
        // Size sums both images, 100 + 300 = 400; max size is the larger one, 300.
        assertEquals(400, selection.getSelectedSize(DataType.IMAGE));
        assertEquals(300, selection.getSelectedMaxSize(DataType.IMAGE));

        // Image IDs are their paths, so keeping only the Screenshots path narrows the selection to
        // one file: count 1, size 300.
        String big = model.getItemsDataMap(DataType.IMAGE).get("Screenshots").get(0).getPath();
        selection.updateSelectedDataMap(DataType.IMAGE, Collections.<Object>singletonList(big));
        assertEquals(1, selection.getSelectedCount(DataType.IMAGE));
        assertEquals(300, selection.getSelectedSize(DataType.IMAGE));

        // APP is marked invalid but was never selected, so only IMAGE is reported as an invalid
        // selected type.
        model.setInvalidDataType(DataType.IMAGE);
        model.setInvalidDataType(DataType.APP);
        assertEquals(Collections.singletonList(DataType.IMAGE), selection.getInvalidSelectedDataTypes());
        // Effective types drop the invalid IMAGE, leaving CONTACT and WIFI; they are compared as
        // sets so order does not matter.
        assertEquals(new HashSet<DataType>(Arrays.asList(DataType.CONTACT, DataType.WIFI)),
                new HashSet<DataType>(selection.getEffectiveSelectedDataType()));
        model.clearInvalidDataTypes();
        // With no invalid types, IMAGE counts again: CONTACT, IMAGE and WIFI.
        assertEquals(3, selection.getEffectiveSelectedDataType().size());
        PrivateDataUtils.selectePrivateData(DataType.IMAGE, false);
        assertEquals(0, selection.getSelectedCount(DataType.IMAGE));
    }

    /** What the old phone packages is what the new phone restores. */
    @Test
    public void oldPhonePackagesAndNewPhoneRestores() throws Exception {
        fillOldPhone();
        // System types are selected whole and built from a null item list; their export files are
        // compared before and after the restore.
        DataType[] systemTypes = { DataType.CONTACT, DataType.SMS, DataType.CALL, DataType.CALENDAR, DataType.WIFI };
        for (DataType type : systemTypes) {
            PrivateDataUtils.selectePrivateData(type, true);
        }
        list(DataType.IMAGE);
        list(DataType.DOC);
        list(DataType.APP);
        PrivateDataUtils.selectePrivateData(DataType.IMAGE, true);
        PrivateDataUtils.selectePrivateData(DataType.DOC, true);
        // Only the notes app is selected, by package name, not every installed app.
        selection.updateSelectedDataMap(DataType.APP, Collections.<Object>singletonList(APP));
        List<TransportPackage> packages = packageSelection();
        // Eight packages: the five system types, images, documents and the one app.
        assertEquals(8, packages.size());
        // Both contacts go into a single transport item, so its item count is 2.
        SystemDataTransportItem contacts = (SystemDataTransportItem) itemsOf(packages, DataType.CONTACT).get(0);
        assertEquals(2, contacts.getNumberInItem());
        // Each export file is read right after packaging, before the new phone's providers replace
        // the old ones.
        Map<DataType, String> sent = new HashMap<DataType, String>();
        for (DataType type : systemTypes) {
            sent.put(type, read(DaoFactory.getSystemDataDao(type).getFilePath()));
        }
        assertTrue(sent.get(DataType.CONTACT).contains("\"Alice\""));

        receiveOnNewPhone(packages);

        // Exporting again from the new phone's providers must give the same text as before, so
        // every row and field survived the round trip.
        for (DataType type : systemTypes) {
            SystemDataDao dao = DaoFactory.getSystemDataDao(type);
            dao.saveToFile();
            assertEquals(type.name(), sent.get(type), read(dao.getFilePath()));
        }
        // For files, the new phone's store must list exactly the receive paths that
        // receiveOnNewPhone set on the items.
        for (DataType type : new DataType[] { DataType.IMAGE, DataType.DOC }) {
            assertEquals(new HashSet<Object>(paths(packages, type)),
                    new HashSet<Object>(ids(DaoFactory.getDao(type).query(null))));
        }
        // The received APK is offered from a file that exists on disk, and a global flag records
        // that a received app exists.
        List<AppPreferenceInfo> apks = new ApkDataManager().getAppPreferenceInfos();
        assertEquals(APP, apks.get(0).getPackageName());
        assertTrue(new File(apks.get(0).getApkPath()).isFile());
        assertTrue(DataGhostApp.getGlobalSp().getBoolean("new_received_app_exist", false));
    }

    @Test
    public void unfinishedSendIsRecordedAndSelectedAgain() throws Exception {
        addContacts();
        addImages();
        // Sets the new phone's identity on the host connection model before the record is made.
        AmiUserInfo newPhone = new AmiUserInfo();
        newPhone.setImei("860000000000001");
        ModelManager.getHostConnectModel().setRemoteUserInfo(newPhone);
        list(DataType.IMAGE);
        PrivateDataUtils.selectePrivateData(DataType.CONTACT, true);
        PrivateDataUtils.selectePrivateData(DataType.IMAGE, true);
        // Transport info, not built files, is enough to start a record; each effective selected
        // type's sender lists what would be sent.
        List<TransportPackage> info = new ArrayList<TransportPackage>();
        for (DataType type : selection.getEffectiveSelectedDataType()) {
            info.addAll(sender(type).loadTransportInfo());
        }
        RecordManager.getInstance().initRecords(info);
        // The first image is reported sent and then the whole send fails, leaving the contacts and
        // the second image unfinished.
        ITransportItem sentImage = itemsOf(info, DataType.IMAGE).get(0);
        SendManager.getInstance().handleSendDataItemSuccess(sentImage);
        SendManager.getInstance().handleSendDataTotalFailed(TransportError.Send_Connect_Error);
        // What follows reads the record back from the database file.
        RecordDaoImpl.getInstance().close();

        // Analysis finishes later, so the test waits on the record state that clearModels reset to
        // Normal.
        RecordManager.getInstance().analyseRecord();
        Phone.until("record analysed", 10000,
                () -> RecordModel.getInstance().getRecordState() == RecordModel.RecordState.Analyse_completed);
        assertTrue(RecordManager.getInstance().isUncompleteRecordExist());
        // Each recorded type is reselected with only its unfinished IDs; file types are listed
        // first so those IDs match items in the model.
        for (DataType type : RecordManager.getInstance().getRecordDataTypes()) {
            if (!type.isSystemData()) {
                list(type);
            }
            selection.updateSelectedDataMap(type, RecordManager.getInstance().getEffectiveIDInfo(type));
        }
        assertEquals(2, selection.getSelectedCount(DataType.CONTACT));
        assertEquals(1, selection.getSelectedCount(DataType.IMAGE));
        // The one image left is the second in the send info, because the first was reported sent.
        assertEquals(paths(info, DataType.IMAGE).subList(1, 2), ids(model.getSelectedItems(DataType.IMAGE)));
    }

    @Test
    public void privateSpaceDataStaysPrivateOnTheNewPhone() throws Exception {
        // Rows with encrypt set to 1 are private-space data: one SMS, one call and one image; the
        // first SMS is ordinary.
        insert(Telephony.Sms.CONTENT_URI, "address", "10086", "body", "hello", "date", 1000L, "type", 1, "read", 1);
        insert(Telephony.Sms.CONTENT_URI, "address", "999", "body", "secret", "date", 1001L, "type", 1, "read", 0,
                "encrypt", 1);
        insert(CallLog.Calls.CONTENT_URI, "number", "555", "date", 2000L, "duration", 30, "type", 1, "encrypt", 1);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", file("Private/p.jpg", 10).getPath(),
                "_size", 10L, "encrypt", 1);
        Map<DataType, Integer> counts = countAsThePickerDoes();
        // The three encrypted rows count together as private data, and the ordinary SMS count
        // leaves out the encrypted one, giving 1.
        assertEquals(3, (int) counts.get(DataType.PRIVATE_DATA));
        assertEquals(1, (int) counts.get(DataType.SMS));
        PrivateDataUtils.initPrivateItemsData();
        // Private items load later; the private file map appearing in the model marks the load as
        // done.
        Phone.until("private items", 10000, () -> model.getItemsDataMap(DataType.PRIVATE_FILE) != null);
        PrivateDataUtils.selecteAllPrivateData(true);
        // Selecting all private data gives three packages: private SMS, private call and private
        // image.
        List<TransportPackage> packages = packageSelection();
        assertEquals(3, packages.size());
        String privateSms = read(DaoFactory.getSystemDataDao(DataType.PRIVATE_SMS).getFilePath());

        receiveOnNewPhone(packages);

        // On the new phone each private item lands only in its private store; the ordinary SMS was
        // never selected, so the SMS, call and image stores all stay empty.
        SystemDataDao smsDao = DaoFactory.getSystemDataDao(DataType.PRIVATE_SMS);
        smsDao.saveToFile();
        assertEquals(privateSms, read(smsDao.getFilePath()));
        assertEquals(0, DaoFactory.getSystemDataDao(DataType.SMS).getCountByCondition(null));
        assertEquals(1, DaoFactory.getDao(DataType.PRIVATE_CALL).queryBasicInfo().getCount());
        assertEquals(0, DaoFactory.getSystemDataDao(DataType.CALL).getCountByCondition(null));
        assertEquals(1, DaoFactory.getDao(DataType.PRIVATE_IMAGE).queryBasicInfo().getCount());
        assertEquals(0, DaoFactory.getDao(DataType.IMAGE).queryBasicInfo().getCount());
    }

    /** GetItemsDataCountTask as the picker starts it; its one message carries the counts. */
    @SuppressWarnings("unchecked")
    private Map<DataType, Integer> countAsThePickerDoes() throws Exception {
        final Map<DataType, Integer> counts = new HashMap<DataType, Integer>();
        MessageListener listener = new MessageListener() {
            @Override
            public void onMessage(IMessage message, Object data) {
                // The message data is the whole map from type to count; putAll copies it out of
                // the callback.
                counts.putAll((Map<DataType, Integer>) data);
            }
        };
        // Only REFRESH_SYSTEM_DATA_INFO is listened for, and the listener is removed afterwards so
        // later tests get no stray callbacks.
        List<IMessage> messages = Collections.<IMessage>singletonList(DataMessage.REFRESH_SYSTEM_DATA_INFO);
        RegisterManager.getInstance().registerListeners(messages, listener);
        GetItemsDataCountTask task = new GetItemsDataCountTask();
        // The task runs as its own thread; join blocks until the counting ends.
        task.start();
        task.join();
        RegisterManager.getInstance().removeListeners(messages, listener);
        return counts;
    }

    /** The items of a type by folder, loaded into the model as the picker does. */
    private Map<String, List<IDataInfo>> list(DataType type) {
        Map<String, List<IDataInfo>> items = ItemsDataManager.queryDataInfo(type);
        // The model must hold the items before they are selected by ID or read back through
        // getSelectedItems.
        model.initItemsData(type, items);
        return items;
    }

    private TransportSender sender(DataType type) {
        TransportSender sender = new TransportManager().getTransportSender(type);
        // The sender is given its type explicitly before loadTransportInfo or buildDatas is called
        // on it.
        sender.setDataType(type);
        return sender;
    }

    /** Each selected type built into its files, as the send builds it before sending. */
    private List<TransportPackage> packageSelection() {
        List<TransportPackage> packages = new ArrayList<TransportPackage>();
        // Iterates DataType.values(), so packages come out in enum order, not in selection order.
        for (DataType type : DataType.values()) {
            if (selection.getEffectiveSelectedDataType().contains(type)) {
                // System types build from null; file types build from the items selected in the
                // model.
                TransportPackage built = sender(type).buildDatas(type.isSystemData() ? null : model.getSelectedItems(type));
                // A type with nothing to send builds null and is skipped.
                if (built != null) {
                    packages.add(built);
                }
            }
        }
        return packages;
    }

    /**
     * The files arrive where the receiver stores them; the new phone has its own empty providers,
     * no saved networks and not the sent app. Once all packages are in, the engine restores them.
     */
    private void receiveOnNewPhone(List<TransportPackage> packages) throws Exception {
        for (TransportPackage transportPackage : packages) {
            for (ITransportItem item : transportPackage.getTransportItemList()) {
                FileTransportItem file = (FileTransportItem) item;
                // Each sent file is copied to the path the receiver uses for its type and send
                // path, replacing any earlier copy, and the item is given that path so the restore
                // reads from it.
                String receivePath = AmiFileUtil.getReceivePath(file.getDataType(), file.getSendPath());
                new File(receivePath).getParentFile().mkdirs();
                Files.copy(new File(file.getSendPath()).toPath(), new File(receivePath).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                file.setReceivePath(receivePath);
            }
        }
        // Reinstalling the providers gives the new phone fresh tables while the copied files stay,
        // so restored rows can come only from the packages.
        DeviceProviders.install();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Networks the old phone saved are removed, so any restored network must come from the
        // package.
        for (WifiConfiguration network : wifi.getConfiguredNetworks()) {
            wifi.removeNetwork(network.networkId);
        }
        // Deleting the app leaves the received APK as the only source of it.
        shadowOf(context.getPackageManager()).deletePackage(APP);
        // Every package is reported received first; total success then starts the restore.
        for (TransportPackage transportPackage : packages) {
            ReceiveManager.getInstance().handleReceiveDataPackageSuccess(transportPackage);
        }
        ReceiveManager.getInstance().handleReceiveDataTotalSuccess();
        // The restore counts as done once the receive model's package list is empty.
        Phone.until("restored", 20000,
                () -> AmiModelManager.getAmiReceiveModel().getReceivedtransportPackages().isEmpty());
    }

    private void fillOldPhone() throws Exception {
        addContacts();
        for (int i = 0; i < 2; i++) {
            // The loop varies number, body and date; i also makes one SMS unread and one read.
            insert(Telephony.Sms.CONTENT_URI, "address", "1008" + i, "body", "hello " + i, "date", 1000L + i,
                    "type", 1, "read", i);
            insert(CallLog.Calls.CONTENT_URI, "number", "333" + i, "date", 2000L + i, "duration", 60, "type", 2);
        }
        insert(CalendarContract.Events.CONTENT_URI, "title", "Dentist", "dtstart", 5000L, "dtend", 6000L,
                "eventLocation", "Main St");
        WifiConfiguration network = new WifiConfiguration();
        // SSID and key are wrapped in double quotes, as WifiConfiguration expects for text values.
        network.SSID = "\"Home\"";
        network.preSharedKey = "\"secret12\"";
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).addNetwork(network);
        addImages();
        insert(MediaStore.Files.getContentUri("external"), "_data", file("Documents/plan.pdf", 50).getPath(),
                "_size", 50L);
        // A zero-byte file is made first so its folders exist, then the notes.apk test resource is
        // copied over it.
        File apk = file("app/notes.apk", 0);
        try (InputStream in = getClass().getResourceAsStream("notes.apk")) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = APP;
        // sourceDir points at the copied APK so the app's file can be read and sent; dataDir is
        // that file's folder.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.dataDir = apk.getParent();
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private void addContacts() throws Exception {
        addContact("Alice", "111", "alice@example.org");
        addContact("Bob", "222", null);
    }

    private void addContact(String name, String number, String email) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // The raw contact is operation 0; each data row back-references its ID as raw_contact_id.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue("account_type", null).build());
        String[][] rows = { { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name },
                { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number },
                { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email } };
        for (String[] row : rows) {
            // A null value skips that data row, so Bob has no email row.
            if (row[1] != null) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference("raw_contact_id", 0).withValue("mimetype", row[0])
                        .withValue("data1", row[1]).build());
            }
        }
        resolver.applyBatch(ContactsContract.AUTHORITY, ops);
    }

    private void addImages() throws Exception {
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", file("DCIM/Camera/a.jpg", 100).getPath(),
                "_size", 100L);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data",
                file("Pictures/Screenshots/b.png", 300).getPath(), "_size", 300L);
    }

    private void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        // Arguments come in key and value pairs; a Long or Integer value is stored with its own
        // type and anything else as a String.
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Long) {
                values.put((String) pairs[i], (Long) value);
            } else if (value instanceof Integer) {
                values.put((String) pairs[i], (Integer) value);
            } else {
                values.put((String) pairs[i], (String) value);
            }
        }
        resolver.insert(uri, values);
    }

    private static File file(String path, int size) throws Exception {
        // Writes size zero bytes under the storage root and makes the parent folders; the byte
        // count matches the size the callers put in the _size column.
        File file = new File(AmiDataStorage.getRootStorage(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    private static List<Object> ids(List<IDataInfo> items) {
        List<Object> ids = new ArrayList<Object>();
        for (IDataInfo item : items) {
            // For media items the ID is the path and for apps the package name, as the asserts
            // above use it.
            ids.add(item.getID());
        }
        return ids;
    }

    private static List<ITransportItem> itemsOf(List<TransportPackage> packages, DataType type) {
        for (TransportPackage transportPackage : packages) {
            // Returns the items of the first package of the type, or an empty list when no package
            // of that type was built.
            if (transportPackage.getDataType() == type) {
                return transportPackage.getTransportItemList();
            }
        }
        return Collections.emptyList();
    }

    /** Where the items of the type are on this phone: received, else sent from. */
    private static List<Object> paths(List<TransportPackage> packages, DataType type) {
        List<Object> paths = new ArrayList<Object>();
        for (ITransportItem item : itemsOf(packages, type)) {
            FileTransportItem file = (FileTransportItem) item;
            // Until receiveOnNewPhone sets the receive paths, these are the send paths, as the
            // unfinished-send test uses them.
            paths.add(file.getReceivePath() != null ? file.getReceivePath() : file.getSendPath());
        }
        return paths;
    }
}
