package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

// Scales grid elements from server sizes to current bitmap size.
final class DrawScale {
    /**
     * Not final: setScale can change it, and every later logicalToPhysical call uses the new
     * factor.
     */
    private float m_scaleFactor;

    DrawScale(float scaleFactor) {
        m_scaleFactor = scaleFactor;
    }

    /**
     * @return The device physical value corresponding to the server logical value.
     */
    public float logicalToPhysical(float serverLogicalValue) {
        // Example: a server value of 100 at scale 1.5 gives 150 device pixels.
        return serverLogicalValue * m_scaleFactor;
    }

    /**
     * @return The actual scale
     */
    public float getScale() {
        return m_scaleFactor;
    }

    public void setScale(float scale) {
        m_scaleFactor = scale;
    }
}
