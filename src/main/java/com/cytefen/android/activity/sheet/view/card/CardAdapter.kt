package com.cytefen.android.activity.sheet.view.card

import com.cytefen.android.R

/**
 * View ids of the field slots shown on a card.
 */
val cardFieldIds = arrayListOf(
    R.id.card_field_1,
    R.id.card_field_2,
    R.id.card_field_3,
    R.id.card_field_4,
    R.id.card_field_5,
    R.id.card_field_6,
    R.id.card_field_7,
    R.id.card_field_8,
    R.id.card_field_9
)
