/*
 * Stand-in for Google Analytics v3's StandardExceptionParser, which no registry serves: describes an
 * exception by its class, message, the first frame it was thrown from and the thread.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    /**
     * Both arguments are ignored; the real parser picks the first frame within the app's packages.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        StringBuilder description = new StringBuilder(t.getClass().getSimpleName());
        if (t.getMessage() != null) {
            description.append(" (").append(t.getMessage()).append(")");
        }
        StackTraceElement[] trace = t.getStackTrace();
        if (trace.length > 0) {
            description.append(" @").append(trace[0].getClassName()).append(':').append(trace[0].getLineNumber());
        }
        return description.append(" {").append(threadName).append('}').toString();
    }
}
