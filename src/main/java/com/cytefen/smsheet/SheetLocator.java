/*
 * Lets both Sheet and SheetBuilder be asked for a row's index by its row id.
 */
package com.cytefen.smsheet;

public interface SheetLocator
{
  public int findRowById(long id);
}
