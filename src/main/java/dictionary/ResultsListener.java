/*
 * Declares a single no-argument callback, onBoardResults, for implementers to receive.
 */
package dictionary;

public interface ResultsListener {

	void onBoardResults();

}
