/*
 * Callback contract with a single no-argument method that signals that some work has finished.
 */
package app.listeners2;

public interface CompletionListener {
    void onComplete();
}
