/*
 * Lists every kind of data the program handles, each with three fixed values: whether it is system
 * data, its restore priority, and whether it needs packaging. Static helpers group the types into
 * private and filterable sets.
 */
package com.obtatec.dataghost.data;

public enum DataType  {
    // (isSystemData, restorePriority, isNeedPackaged)
    IMAGE(false, 50, false), 
    MUSIC(false, 50, false), 
    VIDEO(false, 50, false), 
    DOC(false, 50, false), 
    APP(false, 10, true), 
    CALLS_RINGTONE(false, 40, false), 
    SMS_RINGTONE(false, 40, false), 
    CONTACT(true, 30, true), 
    SMS(true, 30, true), 
    CALL(true, 20, true), 
    CALENDAR(true, 20, true), 
    WIFI(true, 10, true), 
    /**
     * RINGTONE, File and OTHERS have priority 0 and neither flag set, and DaoFactory has no DAO
     * for any of them.
     */
    RINGTONE(false, 0, false),
    PRIVATE_DATA(false, 50, false),
    PRIVATE_CONTACT(true, 30, true),
    PRIVATE_SMS(true, 20, true),
    PRIVATE_CALL(false, 20, true),
    PRIVATE_IMAGE(false, 50, true),
    PRIVATE_FILE(false, 50, true),
    File(false, 0, false),
    OTHERS(false, 0, false);
    
    private final boolean isSystemData;

    private final int restorePriority;
    
    private final boolean isNeedPackaged;

  	DataType(boolean systemData, int restorePriority, boolean isNeedPackaged) {
        this.isSystemData = systemData;
        this.restorePriority = restorePriority;
        this.isNeedPackaged = isNeedPackaged;
    }

    public boolean isSystemData() {
        return isSystemData;
    }
    
    public static boolean isSystemData(DataType type) {
        return type.isSystemData();
    }
    
	/**
	 * True only for the six PRIVATE_ constants. Of these, only PRIVATE_CONTACT and PRIVATE_SMS are
	 * also system data.
	 */
	public static boolean isPrivateData(DataType type) {
		return type == PRIVATE_DATA || type == PRIVATE_CONTACT || type == PRIVATE_SMS
				|| type == PRIVATE_CALL || type == PRIVATE_IMAGE
				|| type == PRIVATE_FILE;
	}

	/**
	 * Only the four media-file types IMAGE, MUSIC, VIDEO and DOC qualify.
	 */
	public static boolean isNeedFilterData(DataType type) {
		return type == IMAGE || type == MUSIC || type == VIDEO
				|| type == DOC;
    }

    public int getRestorePriority() {
        return restorePriority;
    }

    public boolean isNeedPackaged() {
        return isNeedPackaged;
    }
    
}
