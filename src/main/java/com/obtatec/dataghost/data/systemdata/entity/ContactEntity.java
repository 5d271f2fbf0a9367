/*
 * A bean the JSON mapper reads and writes through its accessors. A contact with several numbers or
 * addresses keeps them all in one record.
 */
package com.obtatec.dataghost.data.systemdata.entity;

import com.obtatec.dataghost.data.systemdata.IEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact: name, phone numbers and e-mail addresses.
 */
public class ContactEntity implements IEntity {
    private String name;
    /**
     * Starts as an empty list, so a new contact has no null lists unless a setter passes null.
     */
    private List<String> numbers = new ArrayList<String>();
    private List<String> emails = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<String> numbers) {
        this.numbers = numbers;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }
}
