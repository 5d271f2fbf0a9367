package com.obtatec.dataghost.data.systemdata;

/**
 * One system-data record (an SMS, a contact, ...), written to and read back from the type's file
 * as JSON.
 */
public interface IEntity {
}
