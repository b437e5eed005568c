/*
 * Theme choices whose names AppPreferences stores and parses as strings.
 */
package app.core;

public enum ThemeMode {
    CLASSIC,
    LIGHT,
    DARK
}
