/*
 * Checks protocol negotiation against a remote table derived from the local one. The calls must
 * run in this order: initLocalProtocolInfo, then initRemoteProtocols with the remote table, then
 * analysisProtocol, which fixes the versions that ProtocolType reports.
 */
package com.obtatec.dataghost.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obtatec.dataghost.Phone;
import com.obtatec.dataghost.sdk.mgr.InfoManager;
import com.obtatec.dataghost.sdk.protocol.ProtocolHandlerConfig;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.protocol.swap.SwapInfoV2RequestHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The protocol swap's negotiation, as the handshake's swap handlers run it. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolVersionTest {

    /** An older app announces fewer versions: each request takes the highest both phones know. */
    @Test
    public void eachRequestUsesTheHighestVersionBothPhonesKnow() {
        Phone.boot();
        InfoManager info = InfoManager.getInstance();
        info.initLocalProtocolInfo();
        // This is a copy, so the edits below change only the remote table, not the local one.
        Map<String, List<Integer>> older = new HashMap<String, List<Integer>>(info.getLocalProtocolInfo());
        older.put(ProtocolType.REQUEST_SWAP_INFO, Arrays.asList(1, 2));
        older.put(ProtocolType.REQUEST_TRANS_DATA, Arrays.asList(1, 2));
        // The remote side does not announce REQUEST_NOTIFY at all.
        older.remove(ProtocolType.REQUEST_NOTIFY);
        info.initRemoteProtocols(older);
        info.analysisProtocol();

        // The remote side lists versions 1 and 2 only, so the version-2 handler is the one chosen.
        assertTrue(ProtocolHandlerConfig.getRequestProtocolHandler(ProtocolType.REQUEST_SWAP_INFO,
                ProtocolType.getProtocolVersion(ProtocolType.REQUEST_SWAP_INFO)) instanceof SwapInfoV2RequestHandler);
        assertEquals(2, ProtocolType.getProtocolVersion(ProtocolType.REQUEST_TRANS_DATA));
        // REQUEST_TRANS_INFO is left as the local table has it, so the local highest, 3, is used.
        assertEquals(3, ProtocolType.getProtocolVersion(ProtocolType.REQUEST_TRANS_INFO));
        assertFalse(ProtocolType.isProtocolSupported(ProtocolType.REQUEST_NOTIFY));
        assertFalse(ProtocolType.isVersionValidate());
        assertEquals(1, ProtocolType.getProtocolVersion(ProtocolType.REQUEST_SWAP_PROTOCOL));
    }
}
