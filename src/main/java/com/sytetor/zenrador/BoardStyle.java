package com.sytetor.zenrador;

/**
 * The two solver modes. Ordinals are stored in the "mode_select" preference: 0 classic, 1 board.
 */
public enum BoardStyle {
    CLASSIC, BOARD
}
