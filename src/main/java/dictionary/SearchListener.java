package dictionary;

/**
 * Receives the lifecycle events of a dictionary download: progress changes, then completion,
 * failure, or a cancel made elsewhere.
 */
public interface SearchListener {
    // Called when the download is cancelled from outside
    public void onCancelled();
    // Called as download progress changes
    public void onProgress(int complete);
    // Called when the download or its check failed
    public void onFailed();
    // Called when the download is complete and verified
    public void onComplete();
}
