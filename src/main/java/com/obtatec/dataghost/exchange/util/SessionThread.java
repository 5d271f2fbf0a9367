package com.obtatec.dataghost.exchange.util;

import com.obtatec.dataghost.sdk.env.AmiEnv;

/**
 * A thread that carries the session it was made in: the session of the SessionThread that creates
 * it, else the current AmiEnv session. Per-session models are looked up with it, so work started
 * for one session keeps using that session's models after a new session begins.
 */
public class SessionThread extends Thread {
    private final int session;

    public SessionThread() {
        super();
        session = getCurrentSession();
    }

    public SessionThread(Runnable r) {
        super(r);
        session = getCurrentSession();
    }

    public int getSession() {
        return session;
    }

    /**
     * The session of the calling thread: its own if it is a SessionThread, else AmiEnv's.
     */
    public static int getCurrentSession() {
        Thread thread = Thread.currentThread();
        if (thread instanceof SessionThread) {
            return ((SessionThread) thread).getSession();
        }
        return AmiEnv.getSession();
    }
}
