/*
 * Single boolean query, get(), that implementations answer about cancellation.
 */
package com.belmenix.audit.utils;

public interface IsCancelled {
    public boolean get();
}
