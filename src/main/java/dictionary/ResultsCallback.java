/*
 * Single-method callback that passes no data to its receiver.
 */
package dictionary;

public interface ResultsCallback {
	public void onResults();
}
