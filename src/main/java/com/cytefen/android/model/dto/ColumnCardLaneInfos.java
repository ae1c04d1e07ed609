/*
 * Holds an id and its card lane infos, with the lanes array starting empty rather than null.
 */
package com.cytefen.android.model.dto;

import com.cytefen.android.apiclientprovider.dto.CardLaneData.CardLaneInfo;

public class ColumnCardLaneInfos{
    private long id;
    private CardLaneInfo[] cardLanes = new CardLaneInfo[0];

    public long getId() {
        return id;
    }

    public CardLaneInfo[] getCardLanes() {
        return cardLanes;
    }
}
