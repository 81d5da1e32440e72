/*
 * Callback that DocumentManager uses to report whether an operation succeeded or failed.
 */
package listener;

/**
 * Tells a screen how the manager's current operation ended. Either may be called from any thread.
 */
public interface DocumentOperationListener {

    void onSuccess();

    void onError();
}
