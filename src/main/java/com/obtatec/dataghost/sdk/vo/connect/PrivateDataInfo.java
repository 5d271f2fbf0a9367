/*
 * Value holder for one flag, whether an encryption space is enabled, with equality, hash and text
 * all built from that flag alone.
 */
package com.obtatec.dataghost.sdk.vo.connect;

public class PrivateDataInfo {
    private boolean isEncryptionspaceEnabled = false;

    public boolean isEncryptionspaceEnabled() {
        return isEncryptionspaceEnabled;
    }

    public void setEncryptionspaceEnabled(boolean isEncryptionspaceEnabled) {
        this.isEncryptionspaceEnabled = isEncryptionspaceEnabled;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the Boolean hash constants: true gives 31*1+1231 = 1262, and false gives 1268.
        result = prime * result + (isEncryptionspaceEnabled ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a PrivateDataInfo.
        if (getClass() != obj.getClass())
            return false;
        PrivateDataInfo other = (PrivateDataInfo) obj;
        if (isEncryptionspaceEnabled != other.isEncryptionspaceEnabled)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "PrivateDataInfo [isEncryptionspaceEnabled=" + isEncryptionspaceEnabled+ "]";
    }

}
