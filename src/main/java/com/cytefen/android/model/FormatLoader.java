/*
 * Reads spreadsheet format definitions from a parsed structure and feeds them, one entry at a
 * time, into a builder. Two parallel paths exist. The deprecated one walks a StructuredObject by
 * long tokens, where a token of 0 is treated as an absent field. The other walks a Map<String,
 * Object> and fills a different builder type. Both handle the fields in the same fixed order, from
 * defaults through textWrap. Font and currency entries are delegated to loadFontFamily and
 * loadCurrency, which throw IOException when a required field is missing.
 */
package com.cytefen.android.model;

import com.cytefen.smsheet.FormatDefinitionsBuilder;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * All members are static and keep no state of their own; the builder passed in receives every
 * value, in the order the source arrays list them.
 */
public final class FormatLoader {
    /** Load format definitions from the specified Smsheet structure .*/
    @Deprecated
    public static void load(StructuredObject structuredObject, long objectToken,
            FormatDefinitionsBuilder formatDefinitions) throws IOException {
        // A single loop bound is shared by every block below; each block assigns it before use.
        int size;
        {
            // A zero token is how this code detects an absent key, so each block is skipped
            // entirely when its field is missing from the structure.
            long tokenDefaults = structuredObject.getMapFieldValueToken(objectToken, "defaults");
            if (tokenDefaults != 0) {
                String defaults = structuredObject.getString(tokenDefaults);
                // Defaults go to the builder before any list values, so the builder sees them
                // first.
                formatDefinitions.setDefaults(defaults);
            }
        }
        {
            long tokenFonts = structuredObject.getMapFieldValueToken(objectToken, "fontFamily");
            if (tokenFonts != 0) {
                // The array length is read once, and elements are then fetched by index from 0 to
                // size - 1.
                size = structuredObject.getArraySize(tokenFonts);
                for (int i = 0; i < size; i++) {
                    long tokenFont = structuredObject.getArrayElementValueToken(tokenFonts, i);
                    // Each font entry is its own object token. A missing name makes loadFontFamily
                    // throw, which aborts this whole load after earlier fields have already
                    // reached the builder.
                    FormatLoader.loadFontFamily(structuredObject, tokenFont, formatDefinitions);
                }
            }
        }
        {
            long tokenFontSizes = structuredObject.getMapFieldValueToken(objectToken, "fontSize");
            if (tokenFontSizes != 0) {
                size = structuredObject.getArraySize(tokenFontSizes);
                for (int i = 0; i < size; i++) {
                    long tokenFontSize = structuredObject.getArrayElementValueToken(tokenFontSizes, i);
                    // Font sizes are stored as strings in the structure, not as numbers.
                    String fontSize = structuredObject.getString(tokenFontSize);
                    // Byte.parseByte accepts only -128..127, so "12" becomes 12 while "200" or
                    // "12.5" throws NumberFormatException, which is unchecked and not an
                    // IOException.
                    formatDefinitions.addFontSize(Byte.parseByte(fontSize));
                }
            }
        }
        {
            long tokenBolds = structuredObject.getMapFieldValueToken(objectToken, "bold");
            if (tokenBolds != 0) {
                size = structuredObject.getArraySize(tokenBolds);
                for (int i = 0; i < size; i++) {
                    long tokenBold = structuredObject.getArrayElementValueToken(tokenBolds, i);
                    String bold = structuredObject.getString(tokenBold);
                    // Bold values are handed over as raw strings; no check on their content
                    // happens here.
                    formatDefinitions.addBold(bold);
                }
            }
        }
        {
            long tokenItalics = structuredObject.getMapFieldValueToken(objectToken, "italic");
            if (tokenItalics != 0) {
                size = structuredObject.getArraySize(tokenItalics);
                for (int i = 0; i < size; i++) {
                    long tokenItalic = structuredObject.getArrayElementValueToken(tokenItalics, i);
                    String italic = structuredObject.getString(tokenItalic);
                    formatDefinitions.addItalic(italic);
                }
            }
        }
        {
            long tokenUnderlines = structuredObject.getMapFieldValueToken(objectToken, "underline");
            if (tokenUnderlines != 0) {
                size = structuredObject.getArraySize(tokenUnderlines);
                for (int i = 0; i < size; i++) {
                    long tokenUnderline = structuredObject.getArrayElementValueToken(tokenUnderlines, i);
                    String underline = structuredObject.getString(tokenUnderline);
                    // Like the other style lists, each array element becomes one builder call, so
                    // duplicates are passed through as duplicates.
                    formatDefinitions.addUnderline(underline);
                }
            }
        }
        {
            long tokenStrikethroughs = structuredObject.getMapFieldValueToken(objectToken, "strikethrough");
            if (tokenStrikethroughs != 0) {
                size = structuredObject.getArraySize(tokenStrikethroughs);
                for (int i = 0; i < size; i++) {
                    long tokenStrikethrough = structuredObject.getArrayElementValueToken(tokenStrikethroughs, i);
                    String strikethrough = structuredObject.getString(tokenStrikethrough);
                    formatDefinitions.addStrikethrough(strikethrough);
                }
            }
        }
        {
            long tokenHorizontalAligns = structuredObject.getMapFieldValueToken(objectToken, "horizontalAlign");
            if (tokenHorizontalAligns != 0) {
                size = structuredObject.getArraySize(tokenHorizontalAligns);
                for (int i = 0; i < size; i++) {
                    long tokenHorizontalAlign = structuredObject.getArrayElementValueToken(tokenHorizontalAligns, i);
                    String horizontalAlign = structuredObject.getString(tokenHorizontalAlign);
                    // Alignment strings are forwarded unchanged; interpreting them is left to the
                    // builder.
                    formatDefinitions.addHorizontalAlign(horizontalAlign);
                }
            }
        }
        {
            long tokenVerticalAligns = structuredObject.getMapFieldValueToken(objectToken, "verticalAlign");
            if (tokenVerticalAligns != 0) {
                size = structuredObject.getArraySize(tokenVerticalAligns);
                for (int i = 0; i < size; i++) {
                    long tokenVerticalAlign = structuredObject.getArrayElementValueToken(tokenVerticalAligns, i);
                    String verticalAlign = structuredObject.getString(tokenVerticalAlign);
                    formatDefinitions.addVerticalAlign(verticalAlign);
                }
            }
        }

        {
            long tokenColors = structuredObject.getMapFieldValueToken(objectToken, "color");
            if (tokenColors != 0) {
                size = structuredObject.getArraySize(tokenColors);
                for (int i = 0; i < size; i++) {
                    long tokenColor = structuredObject.getArrayElementValueToken(tokenColors, i);
                    String color = structuredObject.getString(tokenColor);
                    // Colours are forwarded exactly as stored, with no parsing in this method.
                    formatDefinitions.addColor(color);
                }
            }
        }
        {
            long tokenCurrencies = structuredObject.getMapFieldValueToken(objectToken, "currency");
            if (tokenCurrencies != 0) {
                size = structuredObject.getArraySize(tokenCurrencies);
                for (int i = 0; i < size; i++) {
                    long tokenCurrency = structuredObject.getArrayElementValueToken(tokenCurrencies, i);
                    // Each currency entry is an object token with its own fields, so it goes
                    // through loadCurrency, which can throw and stop the load.
                    loadCurrency(structuredObject, tokenCurrency, formatDefinitions);
                }
            }
        }
        {
            long tokenDecimalCounts = structuredObject.getMapFieldValueToken(objectToken, "decimalCount");
            if (tokenDecimalCounts != 0) {
                size = structuredObject.getArraySize(tokenDecimalCounts);
                for (int i = 0; i < size; i++) {
                    long tokenDecimalCount = structuredObject.getArrayElementValueToken(tokenDecimalCounts, i);
                    String decimalCount = structuredObject.getString(tokenDecimalCount);
                    // This follows the same byte parsing rule as fontSize: a count of "2" becomes
                    // 2, and text outside the byte range throws.
                    formatDefinitions.addDecimalCount(Byte.parseByte(decimalCount));
                }
            }
        }
        {
            long tokenThousandsSeparators = structuredObject.getMapFieldValueToken(objectToken, "thousandsSeparator");
            if (tokenThousandsSeparators != 0) {
                size = structuredObject.getArraySize(tokenThousandsSeparators);
                for (int i = 0; i < size; i++) {
                    long tokenThousandsSeparator = structuredObject.getArrayElementValueToken(tokenThousandsSeparators, i);
                    String thousandsSeparator = structuredObject.getString(tokenThousandsSeparator);
                    formatDefinitions.addThousandsSeparator(thousandsSeparator);
                }
            }
        }
        {
            long tokenNumberFormats = structuredObject.getMapFieldValueToken(objectToken, "numberFormat");
            if (tokenNumberFormats != 0) {
                size = structuredObject.getArraySize(tokenNumberFormats);
                for (int i = 0; i < size; i++) {
                    long tokenNumberFormat = structuredObject.getArrayElementValueToken(tokenNumberFormats, i);
                    String numberFormat = structuredObject.getString(tokenNumberFormat);
                    // Number format strings are passed through untouched, in array order.
                    formatDefinitions.addNumberFormat(numberFormat);
                }
            }
        }
        {
            long tokenTextWrap = structuredObject.getMapFieldValueToken(objectToken, "textWrap");
            if (tokenTextWrap != 0) {
                size = structuredObject.getArraySize(tokenTextWrap);
                for (int i = 0; i < size; i++) {
                    long tokenWrap = structuredObject.getArrayElementValueToken(tokenTextWrap, i);
                    String textWrap = structuredObject.getString(tokenWrap);
                    // textWrap is the last field read; any keys not named in this method are
                    // ignored.
                    formatDefinitions.addTextWrap(textWrap);
                }
            }
        }
    }

    /** Load a single font family spec.*/
    @Deprecated
    public static void loadFontFamily(StructuredObject structuredObject, long objectToken,
            FormatDefinitionsBuilder formatDefinitions) throws IOException {
        // The name is mandatory. Both an absent token and an empty string end in the same
        // IOException.
        long tokenName = structuredObject.getMapFieldValueToken(objectToken, "name");
        // A zero token maps to null here, so the single check below covers both the missing-field
        // case and the empty-field case.
        String name = tokenName != 0 ? structuredObject.getString(tokenName) : null;
        if (name == null || name.isEmpty()) {
            throw new IOException("fontFamily.name");
        }
        boolean isSansSerif = false;
        {
            // Traits are optional; without them the font is registered as not sans-serif.
            long tokenTraits = structuredObject.getMapFieldValueToken(objectToken, "traits");
            if (tokenTraits != 0) {
                final int size = structuredObject.getArraySize(tokenTraits);
                for (int i = 0; i < size; i++) {
                    long tokenTrait = structuredObject.getArrayElementValueToken(tokenTraits, i);
                    String trait = structuredObject.getString(tokenTrait);
                    // The match is exact and case-sensitive, so "Sans-Serif" does not set the
                    // flag.
                    if (trait.equals("sans-serif")) {
                        isSansSerif = true;
                        // The loop stops at the first match; any other traits listed are never
                        // read.
                        break;
                    }
                }
            }
        }
        // Exactly one font is added per entry, with the flag reduced to a single boolean.
        formatDefinitions.addFont(name, isSansSerif);
    }

    /** Load a single currency spec.*/
    @Deprecated
    public static void loadCurrency(StructuredObject structuredObject, long objectToken,
            FormatDefinitionsBuilder formatDefinitions) throws IOException {
        // The code is checked before the symbol, so an entry missing both reports only the missing
        // code.
        long tokenCode = structuredObject.getMapFieldValueToken(objectToken, "code");
        String code = tokenCode != 0 ? structuredObject.getString(tokenCode) : null;
        if (code == null || code.isEmpty()) {
            throw new IOException("Missing currency.code");
        }
        long tokenSymbol = structuredObject.getMapFieldValueToken(objectToken, "symbol");
        String symbol = tokenSymbol != 0 ? structuredObject.getString(tokenSymbol) : null;
        // An empty symbol string is rejected just like an absent one.
        if (symbol == null || symbol.isEmpty()) {
            throw new IOException("Missing currency.symbol");
        }
        // The builder is reached only after both fields pass their checks, so a failed entry adds
        // nothing.
        formatDefinitions.addCurrency(code, symbol);
    }

    /** Load format definitions from the specified Smsheet shared data object.*/
    public static void load(Map<String, Object> structuredObject,
            com.cytefen.mobileshared.sheetengine.data
                .FormatDefinitionsBuilder formatDefinitions) throws IOException {
        // The map path mirrors the token path field for field, but fills a different builder type
        // and reads values by key cast.
        int size;
        {
            // The cast throws ClassCastException if defaults holds anything other than a String; a
            // null value simply skips the block.
            String defaults = (String)structuredObject.get("defaults");
            if (defaults != null) {
                // This builder names its defaults setter differently from the token-path builder.
                formatDefinitions.setDefaultFormat(defaults);
            }
        }
        {
            // The containsKey test, followed by a null test, means a key mapped to null is skipped
            // the same way as a missing key.
            if (structuredObject.containsKey("fontFamily")) {
                // The cast requires an ArrayList specifically; another List implementation throws
                // ClassCastException. Element types are not checked until each element is read.
                ArrayList<Map<String, Object>> fonts = (ArrayList<Map<String, Object>>)structuredObject.get("fontFamily");
                // An empty list is skipped before the loop runs, so it adds nothing to the
                // builder.
                if (fonts != null && !fonts.isEmpty()) {
                    size = fonts.size();
                    for (int i = 0; i < size; i++) {
                        Map<String, Object> obj = fonts.get(i);
                        // Each element must be a map. A missing name in any entry throws and stops
                        // the rest of this load.
                        loadFontFamily(obj, formatDefinitions);
                    }
                }
            }
        }
        {
            if (structuredObject.containsKey("fontSize")) {
                ArrayList<String> fontSizes = (ArrayList<String>)structuredObject.get("fontSize");
                if (fontSizes != null && !fontSizes.isEmpty()) {
                    size = fontSizes.size();
                    for (int i = 0; i < size; i++) {
                        String fontSize = fontSizes.get(i);
                        // The same byte range rule applies as in the token path: "10" gives 10,
                        // while "300" throws NumberFormatException.
                        formatDefinitions.addFontSize(Byte.parseByte(fontSize));
                    }
                }
            }
        }
        {
            if (structuredObject.containsKey("bold")) {
                ArrayList<String> bolds = (ArrayList<String>)structuredObject.get("bold");
                if (bolds != null && !bolds.isEmpty()) {
                    size = bolds.size();
                    for (int i = 0; i < size; i++) {
                        String bold = bolds.get(i);
                        // Style strings go to the builder unchanged and in list order.
                        formatDefinitions.addBold(bold);
                    }
                }
            }
        }
        {
            if (structuredObject.containsKey("italic")) {
                ArrayList<String> italics = (ArrayList<String>)structuredObject.get("italic");
                if (italics != null && !italics.isEmpty()) {
                    size = italics.size();
                    for (int i = 0; i < size; i++) {
                        String italic = italics.get(i);
                        formatDefinitions.addItalic(italic);
                    }
                }
            }
        }
        {
            if (structuredObject.containsKey("underline")) {
                ArrayList<String> underlines = (ArrayList<String>)structuredObject.get("underline");
                if (underlines != null && !underlines.isEmpty()) {
                    size = underlines.size();
                    for (int i = 0; i < size; i++) {
                        String underline = underlines.get(i);
                        formatDefinitions.addUnderline(underline);
                    }
                }
            }
        }
        {
            if (structuredObject.containsKey("strikethrough")) {
                ArrayList<String> strikethroughs = (ArrayList<String>)structuredObject.get("strikethrough");
                if (strikethroughs != null && !strikethroughs.isEmpty()) {
                    size = strikethroughs.size();
                    for (int i = 0; i < size; i++) {
                        String strikethrough = strikethroughs.get(i);
                        formatDefinitions.addStrikethrough(strikethrough);
                    }
                }
            }
        }
        {
            if (structuredObject.containsKey("horizontalAlign")) {
                ArrayList<String> horizontalAligns = (ArrayList<String>)structuredObject.get("horizontalAlign");
                if (horizontalAligns != null && !horizontalAligns.isEmpty()) {
                    size = horizontalAligns.size();
                    for (int i = 0; i < size; i++) {
                        String horizontalAlign = horizontalAligns.get(i);
                        // Alignment values are passed through without validation, as on the token
                        // path.
                        formatDefinitions.addHorizontalAlign(horizontalAlign);
                    }
                }
            }
        }
        {
            if (structuredObject.containsKey("verticalAlign")) {
                ArrayList<String> verticalAligns = (ArrayList<String>)structuredObject.get("verticalAlign");
                if (verticalAligns != null && !verticalAligns.isEmpty()) {
                    size = verticalAligns.size();
                    for (int i = 0; i < size; i++) {
                        String verticalAlign = verticalAligns.get(i);
                        formatDefinitions.addVerticalAlign(verticalAlign);
                    }
                }
            }
        }

        {
            if (structuredObject.containsKey("color")) {
                ArrayList<String> colors = (ArrayList<String>)structuredObject.get("color");
                if (colors != null && !colors.isEmpty()) {
                    size = colors.size();
                    for (int i = 0; i < size; i++) {
                        String color = colors.get(i);
                        // Colour strings are forwarded exactly as they appear in the list.
                        formatDefinitions.addColor(color);
                    }
                }
            }
        }
        {
            if (structuredObject.containsKey("currency")) {
                ArrayList<Map<String, Object>> currencies = (ArrayList<Map<String, Object>>)structuredObject.get("currency");
                if (currencies != null && !currencies.isEmpty()) {
                    size = currencies.size();
                    for (int i = 0; i < size; i++) {
                        Map<String, Object> currency = currencies.get(i);
                        // Each currency map is validated by loadCurrency, which throws when code
                        // or symbol is missing or empty.
                        loadCurrency(currency, formatDefinitions);
                    }
                }
            }
        }
        {
            if (structuredObject.containsKey("decimalCount")) {
                ArrayList<String> decimalCounts = (ArrayList<String>)structuredObject.get("decimalCount");
                if (decimalCounts != null && !decimalCounts.isEmpty()) {
                    size = decimalCounts.size();
                    for (int i = 0; i < size; i++) {
                        String decimalCount = decimalCounts.get(i);
                        // Decimal counts arrive as strings and are parsed to byte, so "3" gives 3.
                        formatDefinitions.addDecimalCount(Byte.parseByte(decimalCount));
                    }
                }
            }
        }
        {
            if (structuredObject.containsKey("thousandsSeparator")) {
                ArrayList<String> thousandsSeparators = (ArrayList<String>)structuredObject.get("thousandsSeparator");
                if (thousandsSeparators != null && !thousandsSeparators.isEmpty()) {
                    size = thousandsSeparators.size();
                    for (int i = 0; i < size; i++) {
                        String thousandsSeparator = thousandsSeparators.get(i);
                        formatDefinitions.addThousandsSeparator(thousandsSeparator);
                    }
                }
            }
        }
        {
            if (structuredObject.containsKey("numberFormat")) {
                ArrayList<String> numberFormats = (ArrayList<String>)structuredObject.get("numberFormat");
                if (numberFormats != null && !numberFormats.isEmpty()) {
                    size = numberFormats.size();
                    for (int i = 0; i < size; i++) {
                        String numberFormat = numberFormats.get(i);
                        // Number formats are forwarded unchanged, one builder call per element.
                        formatDefinitions.addNumberFormat(numberFormat);
                    }
                }
            }
        }
        {
            if (structuredObject.containsKey("textWrap")) {
                ArrayList<String> textWraps = (ArrayList<String>)structuredObject.get("textWrap");
                if (textWraps != null && !textWraps.isEmpty()) {
                    size = textWraps.size();
                    for (int i = 0; i < size; i++) {
                        String textWrap = textWraps.get(i);
                        // textWrap is the final field handled; unknown keys in the map are
                        // ignored.
                        formatDefinitions.addTextWrap(textWrap);
                    }
                }
            }
        }
    }

    /** Load a single font family spec.*/
    public static void loadFontFamily(final Map<String, Object> structuredObject,
            final com.cytefen.mobileshared.sheetengine.data
                    .FormatDefinitionsBuilder formatDefinitions)
            throws IOException {
        // A non-String name throws ClassCastException, while a null or empty name throws
        // IOException.
        final String name = (String)structuredObject.get("name");
        if (name == null || name.isEmpty()) {
            throw new IOException("fontFamily.name");
        }

        boolean isSansSerif = false;
        {
            // A missing traits key and an empty list both leave the flag false.
            final ArrayList<String> traits = (ArrayList<String>)structuredObject.get("traits");
            if (traits != null && !traits.isEmpty()) {
                final int ec = traits.size();
                for (int i = 0; i < ec; i++) {
                    final String trait = traits.get(i);
                    // Only the exact lowercase "sans-serif" counts; the first match ends the scan.
                    if (trait.equals("sans-serif")) {
                        isSansSerif = true;
                        break;
                    }
                }
            }
        }
        // One font is registered per map entry, using the name and the single derived flag.
        formatDefinitions.addFont(name, isSansSerif);
    }

    /** Load a single currency spec.*/
    public static void loadCurrency(final Map<String, Object> structuredObject,
            final com.cytefen.mobileshared.sheetengine.data
                    .FormatDefinitionsBuilder formatDefinitions) throws IOException {
        // The code is validated first, so an entry lacking both fields reports only the missing
        // code.
        final String code = (String)structuredObject.get("code");
        if (code == null || code.isEmpty()) {
            throw new IOException("Missing currency.code");
        }

        final String symbol = (String)structuredObject.get("symbol");
        if (symbol == null || symbol.isEmpty()) {
            throw new IOException("Missing currency.symbol");
        }
        // Nothing reaches the builder unless both strings are non-empty.
        formatDefinitions.addCurrency(code, symbol);
    }
}
