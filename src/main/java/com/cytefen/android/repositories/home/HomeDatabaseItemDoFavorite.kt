package com.cytefen.android.repositories.home

//-------------------------------------------------------------------------------------------------
// HomeDoFavorite
//-------------------------------------------------------------------------------------------------
data class HomeDatabaseItemDoFavorite(
    val id: String,
    val type: String,
    val favorite: Boolean
)
