/*
 * Languages that UpgradableDictionaryApi maps to server ids.
 */
package dictionary;

public enum Language {
    ENGLISH, FRENCH, DUTCH
}
