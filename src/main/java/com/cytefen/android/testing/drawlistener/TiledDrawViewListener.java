/*
 * Brackets the drawing of tiled views: the start receives a count, and the end follows once
 * drawing is done.
 */
package com.cytefen.android.testing.drawlistener;

public interface TiledDrawViewListener
{
    void onTileViewDrawStart(int count);

    void onTileViewDrawEnd();
}
