/*
 * Declares four enum constants, with no fields or methods beyond the built-in ones.
 */
package com.garrafen.easyscript;

public enum EasyScriptCardState {
    
    CARD_DATA,
    CARD_PROCESSED,
    NOT_A_CARD,
    UNKNOWN;
    
}
