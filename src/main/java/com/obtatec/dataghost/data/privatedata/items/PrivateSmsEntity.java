package com.obtatec.dataghost.data.privatedata.items;

import com.obtatec.dataghost.data.systemdata.entity.SmsEntity;

/**
 * An SMS of the private space, with the "encrypt" column of the private SMS store.
 */
public class PrivateSmsEntity extends SmsEntity {
    private int encrypt;

    public PrivateSmsEntity() {
    }

    public PrivateSmsEntity(SmsEntity sms) {
        setAddress(sms.getAddress());
        setBody(sms.getBody());
        setDate(sms.getDate());
        setType(sms.getType());
        setRead(sms.getRead());
    }

    public int getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }
}
