package com.obtatec.dataghost.ui;

import com.obtatec.dataghost.Phone;

import org.junit.Test;

/**
 * Two phones, each in a JVM of its own (a fresh app process, whatever ran before in this one):
 * the old phone runs a TransferScenarios method and starts the new phone's once its hotspot is up.
 */
public class TransferTest {

    private static void run(String oldPhone) throws Exception {
        Process phone = Phone.peer(TransferScenarios.class, oldPhone);
        try {
            Phone.await(phone, oldPhone);
        } finally {
            phone.descendants().forEach(ProcessHandle::destroyForcibly);
            phone.destroyForcibly();
        }
    }

    @Test
    public void oldPhoneSendsContactsAndPhotosAndNewPhoneRestoresThem() throws Exception {
        run("oldPhoneSends");
    }

    @Test
    public void cancelOnOldPhoneShowsFailureOnNewPhone() throws Exception {
        run("oldPhoneCancels");
    }

    @Test
    public void olderNewPhoneReceivesTheNewerAppWithoutAFailure() throws Exception {
        run("newerOldPhoneSendsItsApp");
    }
}
