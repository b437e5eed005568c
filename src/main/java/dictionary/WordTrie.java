/*
 * Stores words in a first-child, next-sibling trie built from a bulk node table or from single
 * addWord calls. Each lookup walks down from the letterless root, checking the first child and
 * then scanning siblings for every letter. findNode, containsPrefix and containsWord share this
 * walk and differ only in what they report at the end. removeWord clears the end flag and leaves
 * the nodes in place.
 */
package dictionary;

import java.io.BufferedReader;
import java.io.IOException;

public class WordTrie {
    /**
     * A letterless sentinel whose children are the first letters of words. After load it is the
     * first node in the table. It is package-visible because WordDictionary passes it to the
     * finder and the solver.
     */
    TrieNode root;

    public WordTrie() {
        root = new TrieNode();
    }

    public void addWord(String word) {
        char letter;
        int i;
        TrieNode currentNode = root, tempNode;

        for (i = 0; i < word.length(); i++) {
            letter = word.charAt(i);

            // A node with no children gets the letter as its first child.
            if (currentNode.child == null) {
                currentNode.child = new TrieNode();
                currentNode = currentNode.child;
                currentNode.character = letter;
            } else if (currentNode.child.character == letter) {
                currentNode = currentNode.child;
            } else {
                // Find the sibling, if it exists
                tempNode = currentNode.child;

                // The scan stops at the matching sibling or at the last one, so a new letter is
                // appended at the end of the chain in insertion order.
                while (tempNode.sibling != null && tempNode.character != letter) {
                    tempNode = tempNode.sibling;
                }

                if (tempNode.character == letter) {
                    currentNode = tempNode;
                } else {
                    currentNode = tempNode.sibling = new TrieNode();
                    currentNode.character = letter;
                }
            }

            // Only the final letter is marked, so adding "cats" does not make "cat" a word. An
            // empty string marks nothing.
            if (i == word.length() - 1)
                currentNode.endOfWord = true;
        }
    }

    /**
     * Clear the trie
     */
    public void clear() {
        // Drops every node, including the loaded table and added words.
        root = new TrieNode();
    }

    /**
     * Find the node for this string
     *
     * @return The node if it was found, null otherwise
     */
    public TrieNode findNode(String str) {
        char letter;
        int i;
        TrieNode currentNode = root, tempNode;

        // An empty string returns the root. A node is returned whether or not its end flag is set.
        for (i = 0; i < str.length(); i++) {
            letter = str.charAt(i);

            if (currentNode.child == null) {
                return null;
            } else if (currentNode.child.character == letter) {
                currentNode = currentNode.child;
            } else {
                // Find the sibling, if it exists
                tempNode = currentNode.child;

                while (tempNode != null && tempNode.character != letter) {
                    tempNode = tempNode.sibling;
                }

                if (tempNode == null) {
                    return null;
                } else {
                    currentNode = tempNode;
                }
            }
        }

        return currentNode;
    }

    /**
     * Check if the string is a valid prefix (valid start to a word).
     *
     * @return True if this string is a valid prefix
     */
    public boolean containsPrefix(String str) {
        char letter;
        int i;
        boolean validPrefix = false;
        TrieNode currentNode = root, tempNode;

        // An empty string returns false. A full word is also a valid prefix.
        for (i = 0; i < str.length(); i++) {
            letter = str.charAt(i);

            if (currentNode.child == null) {
                break;
            } else if (currentNode.child.character == letter) {
                currentNode = currentNode.child;
            } else {
                // Find the sibling, if it exists
                tempNode = currentNode.child;

                while (tempNode != null && tempNode.character != letter) {
                    tempNode = tempNode.sibling;
                }

                if (tempNode == null) {
                    break;
                }

                currentNode = tempNode;
            }

            // This is reached only when every letter matched, because any mismatch breaks out of
            // the loop before getting here.
            if (i == str.length() - 1) {
                validPrefix = true;
            }
        }

        return validPrefix;
    }

    /**
     * Check if the word exists in the trie.
     *
     * @return True if this word exists
     */
    public boolean containsWord(String str) {
        char letter;
        int i;
        boolean validWord = false;
        TrieNode currentNode = root, tempNode;

        for (i = 0; i < str.length(); i++) {
            letter = str.charAt(i);

            if (currentNode.child == null) {
                break;
            } else if (currentNode.child.character == letter) {
                currentNode = currentNode.child;
            } else {
                // Find the sibling, if it exists
                tempNode = currentNode.child;

                while (tempNode != null && tempNode.character != letter) {
                    tempNode = tempNode.sibling;
                }

                if (tempNode == null) {
                    break;
                }

                currentNode = tempNode;
            }

            // The walk must consume every letter and end on a marked node. In a trie holding only
            // "cat", "ca" is false, "cat" is true, and "cats" breaks at 't', which has no
            // children.
            if (i == str.length() - 1 && currentNode.endOfWord) {
                validWord = true;
            }
        }

        return validWord;
    }

    /**
     * Load the trie from file
     */
    public void load(BufferedReader reader) throws IOException {
        // The old trie is dropped first, so a reader with no lines after the version leaves an
        // empty trie.
        clear();

        String line;

        line = reader.readLine();

        // This is to allow version information in the flat file
        if (line != null && line.startsWith("v")) {
            line = reader.readLine();
        }

        if (line != null) {

            // Allocate the exact amount of space we need for the nodes
            int nodes = Integer.valueOf(line), node = 0, sibling, child, flags;
            TrieNode[] n = new TrieNode[nodes];

            for (int i = 0; i < nodes; i++) {
                n[i] = new TrieNode();
            }

            while ((line = reader.readLine()) != null) {
                // Lines that are not 16 characters long are skipped without using up a node slot.
                if (line.length() == 16) {
                    // The first 8 hex digits are flags: bit 0 is the end-of-word flag, and bits 8
                    // and up hold the sibling's index plus one. The last 8 hold the letter in the
                    // low byte and the child's index plus one above it.
                    flags = Integer.parseInt(line.substring(0, 8), 16);
                    child = Integer.parseInt(line.substring(8, 16), 16);

                    n[node].character = (char) (child & 0xff);
                    child >>= 8;

                    // Indexes are stored plus one so that 0 can mean no link. For example,
                    // "0000030100000261" sets the end flag, sibling n[2], letter 'a' and child
                    // n[1].
                    if (child != 0) {
                        n[node].child = n[child - 1];
                    }

                    n[node].endOfWord = (flags & 0x00000001) == 1;
                    sibling = flags >> 8;

                    if (sibling != 0) {
                        n[node].sibling = n[sibling - 1];
                    }

                    node++;
                }
            }

            // The first node becomes the root; its letter field is read from the file like any
            // other node's.
            root = n[0];
        }
    }

    /**
     * Remove a single word from this trie.
     */
    public void removeWord(String word) {
        // Only the end flag is cleared. Nodes remain, so prefixes and longer words sharing the
        // path are unaffected, and removing a word that is not present does nothing.
        TrieNode wordNode = findNode(word);

        if (wordNode != null) {
            wordNode.endOfWord = false;
        }
    }
}
