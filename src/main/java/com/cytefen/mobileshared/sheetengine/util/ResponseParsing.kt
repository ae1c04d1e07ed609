/*
 * Reads typed values out of loosely typed decoded maps and JSON objects, converting between number
 * types and raising ResponseParsingException when a value has the wrong shape. Each type has up to
 * three layers. ensureX checks or converts one value. findAndEnsureX looks up a key and returns
 * null when it is absent. getAndEnsureX turns that null into MissingField carrying the key. The
 * call-form functions at the end only forward to the extensions, so they behave the same way.
 */
package com.cytefen.mobileshared.sheetengine.util

import com.cytefen.mobileshared.sheetengine.exceptions.ResponseParsingException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

/**
 * A Double is truncated toward zero, so 3.9 becomes 3. Any other type goes to
 * convertNativeTypeToLongValue, and a null from that call becomes BadType naming the value's
 * runtime class.
 */
internal fun Any.ensureLongValue(): Long {
    return when (this) {
        is Long -> this
        is Int -> this.toLong()
        is Double -> this.toLong()
        else ->
            convertNativeTypeToLongValue(this)
                ?: throw ResponseParsingException.BadType("Expected Long got ${this::class.simpleName}")
    }
}

/**
 * A missing key and a key mapped to null both give null. A value that is present but of the wrong
 * type throws instead.
 */
internal fun Map<*, *>.findAndEnsureLongValue(key: String): Long? {
    return this[key]?.ensureLongValue()
}

internal fun Map<*, *>.getAndEnsureLongValue(key: String): Long {
    return findAndEnsureLongValue(key) ?: throw ResponseParsingException.MissingField(key)
}

/**
 * Long.toInt keeps only the low 32 bits, so 4294967297 becomes 1. Double.toInt truncates and
 * clamps to the Int range.
 */
internal fun Any.ensureIntValue(): Int {
    return when (this) {
        is Int -> this
        is Long -> this.toInt()
        is Double -> this.toInt()
        else ->
            convertNativeTypeToIntValue(this)
                ?: throw ResponseParsingException.BadType("Expected Int got ${this::class.simpleName}")
    }
}

internal fun Map<*, *>.findAndEnsureIntValue(key: String): Int? {
    return this[key]?.ensureIntValue()
}

internal fun Map<*, *>.getAndEnsureIntValue(key: String): Int {
    return findAndEnsureIntValue(key) ?: throw ResponseParsingException.MissingField(key)
}

/**
 * Long and Int are widened. A Long above 2^53 can lose precision as a Double.
 */
internal fun Any.ensureDoubleValue(): Double {
    return when (this) {
        is Double -> this
        is Long -> this.toDouble()
        is Int -> this.toDouble()
        else ->
            convertNativeTypeToDoubleValue(this)
                ?: throw ResponseParsingException.BadType("Expected Double got ${this::class.simpleName}")
    }
}

internal fun Map<*, *>.findAndEnsureDoubleValue(key: String): Double? {
    return this[key]?.ensureDoubleValue()
}

/**
 * Only the container type is checked here. Elements stay untyped, so each one needs its own ensure
 * call.
 */
internal fun Any.ensureArray(): List<*> =
    this as? List<*> ?: throw ResponseParsingException.BadType("Expected Array got ${this::class.simpleName}")

internal fun Map<*, *>.findAndEnsureArrayValue(key: String): List<*>? {
    return this[key]?.ensureArray()
}

internal fun Map<*, *>.getAndEnsureArrayValue(key: String): List<*> {
    return findAndEnsureArrayValue(key) ?: throw ResponseParsingException.MissingField(key)
}

internal fun Any.ensureMap(): Map<*, *> =
    this as? Map<*, *> ?: throw ResponseParsingException.BadType("Expected Map got ${this::class.simpleName}")

internal fun Map<*, *>.findAndEnsureMapValue(key: String): Map<*, *>? {
    return this[key]?.ensureMap()
}

internal fun Map<*, *>.getAndEnsureMapValue(key: String): Map<*, *> {
    return findAndEnsureMapValue(key) ?: throw ResponseParsingException.MissingField(key)
}

/**
 * There is no coercion, so the string "true" or the number 1 is rejected with BadType.
 */
internal fun Any.ensureBoolValue(): Boolean =
    this as? Boolean ?: throw ResponseParsingException.BadType("Expected Boolean got ${this::class.simpleName}")

internal fun Map<*, *>.findAndEnsureBoolValue(key: String): Boolean? {
    return this[key]?.ensureBoolValue()
}

internal fun Map<*, *>.getAndEnsureBoolValue(key: String): Boolean {
    return findAndEnsureBoolValue(key) ?: throw ResponseParsingException.MissingField(key)
}

internal fun Any.ensureJsonPrimitiveValue(): JsonPrimitive =
    this as? JsonPrimitive ?: throw ResponseParsingException.BadType("Expected JsonPrimitive got ${this::class.simpleName}")

/**
 * doubleOrNull parses the primitive's text content, so a quoted "2.5" gives 2.5 and non-numeric
 * content throws BadType.
 */
internal fun JsonPrimitive.ensureJsonPrimitiveIsDouble(): Double =
    this.doubleOrNull ?: throw ResponseParsingException.BadType("Expected json primitive to be Double")

/**
 * JsonNull is a JsonPrimitive, so an explicit null passes this check. It is then rejected by
 * ensureJsonPrimitiveIsDouble as non-numeric.
 */
internal fun JsonObject.findAndEnsureJsonPrimitiveValue(key: String): JsonPrimitive? {
    return this[key]?.ensureJsonPrimitiveValue()
}

internal fun JsonObject.findAndEnsureJsonPrimitiveDoubleValue(key: String): Double? {
    return this.findAndEnsureJsonPrimitiveValue(key)?.ensureJsonPrimitiveIsDouble()
}

/**
 * Strict as well: numbers are not turned into strings.
 */
internal fun Any.ensureStringValue(): String =
    this as? String ?: throw ResponseParsingException.BadType("Expected String got ${this::class.simpleName}")

internal fun Map<*, *>.findAndEnsureStringValue(key: String): String? {
    return this[key]?.ensureStringValue()
}

internal fun Map<*, *>.getAndEnsureStringValue(key: String): String {
    return findAndEnsureStringValue(key) ?: throw ResponseParsingException.MissingField(key)
}

/*
 * The same helpers in call form, for callers that pass the map or value as the first argument
 * (under other JVM names, as the extensions already hold these signatures).
 */

@JvmName("findAndEnsureStringValueOf")
internal fun findAndEnsureStringValue(map: Map<*, *>, key: String): String? = map.findAndEnsureStringValue(key)

@JvmName("getAndEnsureStringValueOf")
internal fun getAndEnsureStringValue(map: Map<*, *>, key: String): String = map.getAndEnsureStringValue(key)

@JvmName("findAndEnsureDoubleValueOf")
internal fun findAndEnsureDoubleValue(map: Map<*, *>, key: String): Double? = map.findAndEnsureDoubleValue(key)

@JvmName("findAndEnsureArrayValueOf")
internal fun findAndEnsureArrayValue(map: Map<*, *>, key: String): List<*>? = map.findAndEnsureArrayValue(key)

/**
 * These value forms take a non-null Any, so a null must be handled before the call.
 */
@JvmName("ensureMapOf")
internal fun ensureMap(value: Any): Map<*, *> = value.ensureMap()

@JvmName("ensureStringValueOf")
internal fun ensureStringValue(value: Any): String = value.ensureStringValue()

@JvmName("findAndEnsureIntValueOf")
internal fun findAndEnsureIntValue(map: Map<*, *>, key: String): Int? = map.findAndEnsureIntValue(key)

@JvmName("findAndEnsureBoolValueOf")
internal fun findAndEnsureBoolValue(map: Map<*, *>, key: String): Boolean? = map.findAndEnsureBoolValue(key)

@JvmName("getAndEnsureBoolValueOf")
internal fun getAndEnsureBoolValue(map: Map<*, *>, key: String): Boolean = map.getAndEnsureBoolValue(key)

@JvmName("getAndEnsureLongValueOf")
internal fun getAndEnsureLongValue(map: Map<*, *>, key: String): Long = map.getAndEnsureLongValue(key)

@JvmName("getAndEnsureArrayValueOf")
internal fun getAndEnsureArrayValue(map: Map<*, *>, key: String): List<*> = map.getAndEnsureArrayValue(key)

@JvmName("getAndEnsureMapValueOf")
internal fun getAndEnsureMapValue(map: Map<*, *>, key: String): Map<*, *> = map.getAndEnsureMapValue(key)
