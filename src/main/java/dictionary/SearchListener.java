package dictionary;

/**
 * Receives the lifecycle events of a search: start, progress changes, finish, or error.
 */
public interface SearchListener {
    // Called when the search begins
    public void onStart();
    // Called as search progress changes
    public void onProgress(int complete);
    // Called when done
    public void onFinish();
    // Called on error
    public void onError();
}
