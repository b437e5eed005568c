/*
 * One trie letter, linked by first child and next sibling, with an end-of-word flag.
 */
package dictionary;

public class TrieNode {
	public char character;
	public TrieNode child;
	public TrieNode sibling;
	public boolean endOfWord;
	
	public TrieNode() {
		character = '\0';
		child = sibling = null;
		endOfWord = false;
	}
}
