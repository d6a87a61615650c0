/*
 * Callback contract whose userEventReceived method passes no event data.
 */
package com.belmenix.audit.listeners;

public interface UserListener {
    void userEventReceived();
}
