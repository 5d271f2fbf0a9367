/*
 * Holds the current transfer role (new phone, old phone or unassigned) and where the transfer was
 * started from, in static fields with plain getters and setters. Until a setter runs, the role
 * reads UnAssign and the source reads Others.
 */
package com.obtatec.dataghost.env;

public class DataGhostEnv {
    
    public static final boolean IS_DEBUG = false;

    public static enum DataGhostRole {
        NewPhone, OldPhone, UnAssign;
    }

    public static enum DataGhostFrom {
        PrivateSpace, Others;
        /**
         * Compares by identity, so a null argument gives false instead of throwing.
         */
        public static boolean isFromPrivateSpace(DataGhostFrom dataGhostFrom) {
            return PrivateSpace == dataGhostFrom;
        }
    }

    private static DataGhostRole dataGhostRole = DataGhostRole.UnAssign;
    private static DataGhostFrom dataGhostFrom = DataGhostFrom.Others;

    public static DataGhostRole getDataGhostRole() {
        return dataGhostRole;
    }

    public static void setDataGhostRole(DataGhostRole dataGhostRole) {
        DataGhostEnv.dataGhostRole = dataGhostRole;
    }

    public static DataGhostFrom getDataGhostFrom() {
        return dataGhostFrom;
    }

    public static void setDataGhostFrom(DataGhostFrom dataGhostFrom) {
        DataGhostEnv.dataGhostFrom = dataGhostFrom;
    }
}
