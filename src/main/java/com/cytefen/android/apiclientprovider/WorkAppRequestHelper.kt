/*
 * Builds a context token for work-app requests. It copies the manifest, page and persona
 * identifiers into a header object, serializes that to JSON with a generated Moshi adapter, then
 * Base64-encodes it with the standard padded alphabet.
 */
package com.cytefen.android.apiclientprovider

import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.apiclientprovider.dto.WorkAppData_WorkAppHeaderJsonAdapter
import com.squareup.moshi.Moshi

import java.util.Base64

fun createWorkAppsContextToken(manifest: WorkAppData.Manifest, page: WorkAppData.Page, persona: WorkAppData.Persona): String {
  val workAppcontext = WorkAppData.WorkAppHeader(
    workAppId = manifest.appId,
    objectId = page.directId,
    appPageId = page.appPageId,
    manifestVersion = manifest.version,
    personaId = persona.id
  )

  val moshi = Moshi.Builder().build()
  val workAppContextJson = WorkAppData_WorkAppHeaderJsonAdapter(moshi)
    .toJson(workAppcontext)
  // The JSON text is converted to UTF-8 bytes before encoding.
  return Base64.getEncoder().encodeToString(workAppContextJson.toByteArray())
}
