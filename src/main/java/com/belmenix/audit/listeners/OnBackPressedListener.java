/*
 * Callback contract with a single doBack method for back-press handling.
 */
package com.belmenix.audit.listeners;

public interface OnBackPressedListener {
    public void doBack();
}
