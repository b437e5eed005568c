/*
 * Enum with two constants identifying ad networks; no fields or behavior.
 */
package app.core;

public enum AdNetwork {GOOGLE, AMAZON}
