/*
 * Declares the analytics calls: setup, screen resume and pause reports, and events by id,
 * optionally with string key-value pairs.
 */
package com.obtatec.dataghost.statics;

import java.util.Map;

/**
 * Analytics facade; StaticCreator picks the implementation.
 */
public interface IStatic {
    void init();

    void submitResume();

    void submitPause();

    void submitEvent(String eventId);

    void submitCustomEvent(String eventId, Map<String, String> kvs);
}
