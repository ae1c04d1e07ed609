package com.cytefen.android.model.remote

import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.apiclientprovider.dto.WorkAppData_WorkAppHeaderJsonAdapter
import com.squareup.moshi.Moshi
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Base64

/**
 * This creates a Base64 contextToken for Work Apps
 */
fun createWorkAppsContextToken(
    manifest: WorkAppData.Manifest,
    page: WorkAppData.Page,
    persona: WorkAppData.Persona
): String {
    //create required parts for token
    val workAppHeader = WorkAppData.WorkAppHeader(
        workAppId = manifest.appId,
        objectId = page.directId,
        appPageId = page.appPageId,
        manifestVersion = manifest.version,
        personaId = persona.id
    )

    // The token is the standard, padded Base64 of this header's JSON encoded as UTF-8. Its JSON
    // keys come from the generated WorkAppHeader adapter, built here on a default Moshi.
    val moshi = Moshi.Builder().build()

    //set JSON to header string
    val str = WorkAppData_WorkAppHeaderJsonAdapter(moshi).toJson(workAppHeader)

    //convert to UTF-8
    val utf = try {
        str.toByteArray(Charset.forName("UTF-8"))
    } catch (e: UnsupportedEncodingException) {
        throw IllegalStateException(e)
    }

    //base64 encode in Java
    return Base64.getEncoder().encodeToString(utf)
}
