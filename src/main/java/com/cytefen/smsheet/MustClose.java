package com.cytefen.smsheet;

/**
 * A value that holds closeable parts (native objects, other MustClose values) and must be closed
 * by its owner. It holds nothing itself; subclasses close what they own and then call super.
 */
public abstract class MustClose implements AutoCloseable {
    @Override
    public void close() {
    }
}
