package com.microsoft.identity.common;

import com.microsoft.identity.common.internal.dto.IAccount;

/**
 * IAccount implementation.
 */
public abstract class Account implements IAccount {
}
