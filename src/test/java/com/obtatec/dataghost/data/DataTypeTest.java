/*
 * Checks each static classifier of DataType against one type it accepts and one it rejects, then
 * the relative restore priority of two types.
 */
package com.obtatec.dataghost.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataTypeTest {

    @Test
    public void classifiesSystemPrivateAndFilteredTypes() {
        assertTrue(DataType.isSystemData(DataType.CONTACT));
        assertFalse(DataType.isSystemData(DataType.IMAGE));
        assertTrue(DataType.isPrivateData(DataType.PRIVATE_SMS));
        assertFalse(DataType.isPrivateData(DataType.SMS));
        assertTrue(DataType.isNeedFilterData(DataType.DOC));
        assertFalse(DataType.isNeedFilterData(DataType.APP));
        // Only the order is fixed here: APP's value must be smaller than CONTACT's.
        assertTrue(DataType.APP.getRestorePriority() < DataType.CONTACT.getRestorePriority());
    }
}
