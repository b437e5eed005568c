/*
 * Lists the dictionary words that can be spelled from two pools of letters, a placed pool that may
 * hold wildcards and a rack pool of literal letters. findWords turns both strings into per-letter
 * tallies, then collectWords walks the trie depth first from the given node, using up one letter
 * per edge it follows. Both tally objects and the growing Word are shared by the whole recursion
 * and are restored after each call. Each node reached that ends a word with a length inside the
 * min and max bounds adds a scored copy to one result list.
 */
package dictionary;

import app.scoring.ScoreCalculator;

import com.sytetor.zenrador.common.Word;

import java.util.ArrayList;

public class WordFinder {
	private ScoreCalculator scorer;
	private int minLength, maxLength;
	
	/**
	 * Per-letter tallies are indexed by the character minus 'a'. The blanks field counts wildcard
	 * slots, and only the placed pool ever fills it.
	 */
	private class LetterCounts {
		public int blanks;
		public int[] counts;
		public LetterCounts() {
			blanks = 0;
			counts = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		}
	}
	
	public WordFinder(ScoreCalculator scorer, int minLength, int maxLength) {
		this.scorer=scorer;
		this.minLength=minLength;
		this.maxLength=maxLength;
	}
	
	/**
	 * The results list passed in is the same object that is returned. After the call returns, the
	 * counts and currentWord are back to their state on entry, because every change is undone
	 * after its recursive call.
	 */
	private ArrayList collectWords(LetterCounts placedLetters, LetterCounts rackLetters, Word currentWord, TrieNode node, ArrayList results) {
		//Check if the current state of the trie constitutes a word
		if (node.endOfWord && currentWord.text.length() >= this.minLength && currentWord.text.length() <= this.maxLength) {
			//Store a scored copy of the word
			Word newWord = new Word(currentWord);
			newWord.score = scorer.scoreWord(newWord);
			results.add(newWord);
		}
		
		//Traverse the rest of the trie
		if (node.child != null) {
			// The first child is handled here and its siblings in the loop below, using the same
			// consume, recurse and restore steps.
			int letterIndex = node.child.character - 'a';
			boolean blank_used = false;
			boolean rack_placed = false;
			// A child whose character falls outside the index range is skipped, so no word through
			// that branch is ever found.
			if (letterIndex >= 0 && letterIndex < WordDictionary.boardSize) {
				//Check that the cell is blank or that the rack has a matching tile
				if (placedLetters.counts[letterIndex] > 0 || placedLetters.blanks > 0 || rackLetters.counts[letterIndex] > 0) {
					// Only one source is used for each letter: the rack first, then a placed
					// letter, then a wildcard. For example, with one rack 'a' and one placed 'a',
					// the first 'a' uses the rack tile and a second 'a' deeper down uses the
					// placed one.
					if (rackLetters.counts[letterIndex] > 0) {
						rack_placed = true;
						rackLetters.counts[letterIndex]--;
					}
					else if (placedLetters.counts[letterIndex] > 0) {
						placedLetters.counts[letterIndex]--;
						currentWord.index++;
					}
					else if (placedLetters.blanks > 0) {
						blank_used = true;
						placedLetters.blanks--;
						// The wildcard mark goes on the position the letter is about to fill,
						// which is the text length before appending.
						currentWord.addTile(currentWord.text.length());
						currentWord.index++;
					}
					currentWord.text += node.child.character;
					results = this.collectWords(placedLetters, rackLetters, currentWord, node.child, results);
					currentWord.text = currentWord.text.substring(0, currentWord.text.length() - 1);

					// The undo follows whichever branch did the consuming. The flags are reset so
					// the next sibling starts clean.
					if (rack_placed) {
						rackLetters.counts[letterIndex]++;
						rack_placed = false;
					}
					else if (blank_used) {
						placedLetters.blanks++;
						currentWord.removeTile(currentWord.text.length());
						currentWord.index--;
						blank_used = false;
					}
					else {
						placedLetters.counts[letterIndex]++;
						currentWord.index--;
					}
				}
			}
			TrieNode current_sibling = node.child;
			// Each step checks the sibling one ahead of current_sibling and then advances to it.
			while (current_sibling.sibling != null) {
				letterIndex = current_sibling.sibling.character - 'a';
				if (letterIndex >= 0 && letterIndex < WordDictionary.boardSize) {
					//Check that the cell is blank or that the rack has a matching tile
					if (placedLetters.counts[letterIndex] > 0 || placedLetters.blanks > 0 || rackLetters.counts[letterIndex] > 0) {
						if (rackLetters.counts[letterIndex] > 0) {
							rack_placed = true;
							rackLetters.counts[letterIndex]--;
						}
						else if (placedLetters.counts[letterIndex] > 0) {
							placedLetters.counts[letterIndex]--;
							currentWord.index++;
						}
						else if (placedLetters.blanks > 0) {
							blank_used = true;
							placedLetters.blanks--;
							currentWord.addTile(currentWord.text.length());
							currentWord.index++;
						}
						currentWord.text += current_sibling.sibling.character;
						results = this.collectWords(placedLetters, rackLetters, currentWord, current_sibling.sibling, results);
						currentWord.text = currentWord.text.substring(0, currentWord.text.length() - 1);
						if (rack_placed) {
							rackLetters.counts[letterIndex]++;
							rack_placed = false;
						}
						else if (blank_used) {
							placedLetters.blanks++;
							currentWord.removeTile(currentWord.text.length());
							currentWord.index--;
							blank_used = false;
						}
						else {
							placedLetters.counts[letterIndex]++;
							currentWord.index--;
						}
					}
				}
				current_sibling = current_sibling.sibling;
			}
		}
		return results;
	}
	
	/**
	 * Wildcard markers in placed become blanks. The rack has them stripped, so it only supplies
	 * literal letters.
	 */
	public ArrayList findWords(String placed, String rack, TrieNode root) {
		LetterCounts placedLetters = new LetterCounts();
		LetterCounts rackLetters = new LetterCounts();
		ArrayList wordCenters = new ArrayList();
		int letterIndex;
		char currentLetter;
		
		//Clean up the tile letters of the rack
		String cleanRack = "";
		for( int i = 0; i < rack.length(); i++) {
			if (rack.charAt(i) != WordDictionary.anyChar && rack.charAt(i) != WordDictionary.blank) {
				cleanRack += rack.charAt(i);
			}
		}

		//Collect the starting tiles on the board
		String letters = placed;
		for(int i = 0; i < letters.length(); i++) {
			currentLetter = letters.charAt(i);
			letterIndex = currentLetter - 'a';
			if (currentLetter == WordDictionary.anyChar || currentLetter == WordDictionary.blank) {
				placedLetters.blanks++;
			}
			else if (letterIndex >= 0 && letterIndex < WordDictionary.boardSize) {
				placedLetters.counts[letterIndex]++;
			}
		}
		// The rack letters are counted after cleaning, so characters outside the index range are
		// dropped here as well.
		for (int i = 0; i < cleanRack.length(); i++) {
			currentLetter = cleanRack.charAt(i);
			letterIndex = currentLetter - 'a';
			if (letterIndex >= 0 && letterIndex < WordDictionary.boardSize) {
				rackLetters.counts[letterIndex]++;
			}
		}
		//Collect the words from the trie
		wordCenters = this.collectWords(placedLetters, rackLetters, new Word(""), root, wordCenters);
		
		return wordCenters;
	}
}
