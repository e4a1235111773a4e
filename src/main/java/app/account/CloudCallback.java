package app.account;

/**
 * Result of a cloud login, upload or download.
 */
public interface CloudCallback {
    void onResult(boolean success, String message);
}
