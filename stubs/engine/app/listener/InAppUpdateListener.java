/*
 * Stand-in for the maker's SDK listener (not served).
 */
package engine.app.listener;

public interface InAppUpdateListener {
    void onUpdateAvailable();

    void onUpdateNotAvailable();
}
