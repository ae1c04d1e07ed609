/*
 * Declares CellValueSetter as an empty interface with no members.
 */
package com.cytefen.smsheet;

public interface CellValueSetter {}
