/*
 * Legend placements, matched to JSON by their exact constant names.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

enum class Location {
  BOTTOM, LEFT, NONE, RIGHT, TOP
}
