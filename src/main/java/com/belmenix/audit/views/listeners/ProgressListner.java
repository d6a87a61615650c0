/*
 * Progress callback receiving how many of a total count have uploaded.
 */
package com.belmenix.audit.views.listeners;

public interface ProgressListner {

    void callback(int uploaded, int total);

}
