/*
 * Loads the environment configuration. readConfigFileFromAssets reads url_config.json from assets
 * as UTF-8 text, and readConfig parses that JSON object, keyed by environment name, into an
 * EnvConfig.
 */
@file:JvmName("EnvConfigKt")

package com.cytefen.android.util

import android.content.res.AssetManager
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.text.Charsets

/**
 * Read an EnvConfig from a json string.
 */
@OptIn(ExperimentalStdlibApi::class)
fun readConfig(jsonConfig: String): EnvConfig {
    // KotlinJsonAdapterFactory is added last, so built-in adapters take precedence and reflection
    // fills in the Kotlin classes.
    val moshi: Moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
    val jsonAdapter: JsonAdapter<Map<String, ServerEnvironment>> = moshi.adapter()
    // A JSON null literal makes fromJson return null, which the !! turns into a
    // NullPointerException.
    val environments: Map<String, ServerEnvironment> = jsonAdapter.fromJson(jsonConfig)!!
    return EnvConfig(environments)
}

/**
 * Read the URL Environment Config file from the provided asset manager.
 */
fun readConfigFileFromAssets(assetManager: AssetManager): String {
    val inputStream = assetManager.open("url_config.json")
    BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { bufferedReader ->
        return bufferedReader.readText()
    }
}
