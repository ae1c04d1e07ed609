package com.cytefen.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/**
 * The first commit's R$<type>.java files under com/cytefen/android/<module>/ hold resource ids
 * that code compiled against them kept. The app's R, which aapt2 generates from the one linked
 * table (each module package's R extends it), must give every one of those names the same number.
 */
class FixedResourceIdsTest {
    private val fieldPattern = Regex("""\b(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*[;,]""")

    @Test
    fun generatedRKeepsTheNumbersOfTheFirstCommitsRFiles() {
        val files = File("src/main/java/com/cytefen/android").walk()
            .filter { it.isFile && it.name.startsWith("R$") && it.name.endsWith(".java") }
            .toList()
        assertTrue("R\$*.java files found: ${files.size}", files.size >= 79)
        var compared = 0
        val wrong = mutableListOf<String>()
        for (file in files) {
            val text = file.readText()
                .replace(Regex("/\\*.*?\\*/", RegexOption.DOT_MATCHES_ALL), "")
                .replace(Regex("//[^\\n]*"), "")
            val pkg = Regex("""package\s+([\w.]+)""").find(text)!!.groupValues[1]
            val type = file.name.removePrefix("R$").removeSuffix(".java")
            val generated = Class.forName("com.cytefen.android.R\$$type")
            for (match in fieldPattern.findAll(text)) {
                val (name, number) = match.destructured
                val expected = java.lang.Long.decode(number).toInt()
                val actual = generated.getField(name).getInt(null)
                if (actual != expected) wrong += "$pkg.R.$type.$name: ${"0x%08x".format(actual)} != ${"0x%08x".format(expected)}"
                compared++
            }
        }
        assertTrue("ids compared: $compared", compared >= 884)
        assertEquals(emptyList<String>(), wrong)
    }

    @Test
    fun numbersThatTheCodeUsesWithoutRNameTheirResources() {
        // GridToolbarItemView inflates 2131558563 and FileTypeLookup shows 2131231250 for Word.
        assertEquals(2131558563, R.layout.grid_toolbar_item)
        assertEquals(2131231250, R.drawable.ic_file_type_word)
        assertEquals(2131165626, R.dimen.grid_toolbar_tooltip_offset)
    }
}
