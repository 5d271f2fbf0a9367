/*
 * Drives the YouJuAgent statistics class purely through reflection, so this code has no
 * compile-time link to it. The constructor loads the class and captures the app context. Each call
 * then looks up a method by name and parameter types and invokes it with the Class object as
 * receiver, which Method.invoke ignores for static methods. Every exception from lookup or
 * invocation is logged and swallowed, so a failed call records nothing and the caller never sees
 * an error.
 */
package com.obtatec.dataghost.statics;

import android.content.Context;
import android.text.TextUtils;

import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.util.LogUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class YoujuStatic implements IStatic{
    private Context context;
    private Class<?> youJuAgentClass;

    /**
     * If the class cannot be loaded, youJuAgentClass stays null and every later call fails inside
     * its try block, where the error is only logged.
     */
    public YoujuStatic() {
        context = DataGhostApp.getConext();
        try {
            youJuAgentClass = Class.forName("com.obtatec.youju.statistics.sdk.YouJuAgent");
        } catch (ClassNotFoundException e) {
            LogUtil.e(e);
        }

    }

    @Override
    public void init() {
        try {
            // The Method is looked up again on each call rather than cached.
            Method initMethod = youJuAgentClass.getMethod("init", new Class[] {
                    Context.class
            });
            initMethod.invoke(youJuAgentClass, new Object[] {
                    context
            });
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
    
    @Override
    public void submitResume() {
        try {
            Method resumeMethod = youJuAgentClass.getMethod("onResume", new Class[] {
                    Context.class
            });
            resumeMethod.invoke(youJuAgentClass, new Object[] {
                    context
            });
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
    
    @Override
    public void submitPause() {
        try {
            Method pauseMethod = youJuAgentClass.getMethod("onPause", new Class[] {
                    Context.class
            });
            pauseMethod.invoke(youJuAgentClass, new Object[] {
                    context
            });
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
   
    @Override
    public void submitCustomEvent(String eventId, Map<String, String> kvs) {
        if (TextUtils.isEmpty(eventId) || kvs == null) {
            return;
        }
        try {
            // Matches onEvent(Context, String, String, Map); the second String argument is passed
            // as null.
            Method onEventMethod = youJuAgentClass.getMethod("onEvent", new Class[] {
                    Context.class, String.class, String.class, Map.class
            });
            onEventMethod.invoke(youJuAgentClass, new Object[] {
                    context, eventId, null, kvs
            });
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void submitEvent(String eventId) {
        // Same path as a custom event, with an empty map, so the empty-id check in
        // submitCustomEvent still applies.
        submitCustomEvent(eventId, new HashMap<String, String>());
    }
}
