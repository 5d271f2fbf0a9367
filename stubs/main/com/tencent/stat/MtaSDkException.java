/* Stand-in for Tencent MTA analytics (com.tencent.stat, not served by any registry): its start-up error. */
package com.tencent.stat;

public class MtaSDkException extends Exception {
    public MtaSDkException(String message) {
        super(message);
    }
}
