/*
 * An unchecked exception whose Code classifies the failure alongside the message.
 */
package com.cytefen.smsheet;

public final class SMException extends RuntimeException
{
  public enum Code
  {
    Internal,
    OutOfMemory,
    BadCellAddress,
    BadRowAddress,
    BadColumnAddress,
    BadState,
    IllegalArgument;

    public static final Code[] values = Code.values();
  }

  public final Code m_code;

  public SMException(Code code, String error)
  {
    super(error);
    m_code = code;
  }

  private SMException(int code, String error)
  {
    super(error);
    // The code is taken by ordinal, so a number outside 0 to 6 throws
    // ArrayIndexOutOfBoundsException instead.
    m_code = Code.values[code];
  }
}
