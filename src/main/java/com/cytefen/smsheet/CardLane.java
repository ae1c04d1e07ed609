/*
 * Immutable record of one card lane: an option index, the computed value text passed in as value,
 * and a lane index that getLaneIndex returns.
 */
package com.cytefen.smsheet;

public final class CardLane {
    public final int optionIndex;
    public final String calculatedValue;
    public final int m_laneIndex;

    public CardLane(int optionIndex, String value, int laneIndex) {
        this.optionIndex = optionIndex;
        this.calculatedValue = value;
        this.m_laneIndex = laneIndex;
    }

    public int getLaneIndex() {
        return this.m_laneIndex;
    }
}
