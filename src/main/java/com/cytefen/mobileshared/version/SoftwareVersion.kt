package com.cytefen.mobileshared.version

/**
 * A product version major.minor.release.build, ordered part by part; its text form has all four
 * parts.
 */
data class SoftwareVersion(
    val major: Int,
    val minor: Int = 0,
    val release: Int = 0,
    val build: Int = 0
) : Comparable<SoftwareVersion> {

    override fun compareTo(other: SoftwareVersion): Int =
        compareValuesBy(this, other, { it.major }, { it.minor }, { it.release }, { it.build })

    override fun toString() = "$major.$minor.$release.$build"

    companion object {
        private val versionPattern = Regex("(\\d+)(?:\\.(\\d+)(?:\\.(\\d+)(?:\\.(\\d+))?)?)?")

        /** Parses one to four dot-separated numbers, missing parts 0; throws for other text. */
        fun fromVersionString(version: String): SoftwareVersion {
            val match = versionPattern.matchEntire(version)
                ?: throw IllegalArgumentException("invalid software version $version")
            val parts = match.groupValues.drop(1).map { if (it.isEmpty()) 0 else it.toInt() }
            return SoftwareVersion(parts[0], parts[1], parts[2], parts[3])
        }

        /** Major in bits 24-30, minor in 18-23, release in 12-17 and build in 0-11. */
        fun fromPacked(packed: Int): SoftwareVersion = SoftwareVersion(
            (packed ushr 24) and 0x7F,
            (packed ushr 18) and 0x3F,
            (packed ushr 12) and 0x3F,
            packed and 0xFFF
        )
    }
}
