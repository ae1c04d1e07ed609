package com.cytefen.android.activity.sheet.viewmodel.mobile

import com.cytefen.android.activity.sheet.view.mobile.BaseMobileViewModel
import com.cytefen.android.ux.celldraw.ImageReference
import com.cytefen.android.ux.symbols.SymbolMap
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.DisplayValue

class CellTextProcessor {
    companion object {
        fun getCellText(cellData: BaseMobileViewModel.FieldData): CharSequence? {
            // The first extractor that yields a text wins
            return getSymbolText(cellData) ?: getImageText(cellData) ?:
                    getContactListText(cellData) ?: getTextNumberText(cellData) ?: getCheckboxText(cellData)
        }

        // If the cell is an image, return the alt text
        fun getImageText(cellData: BaseMobileViewModel.FieldData): CharSequence? {
            return (cellData.value as? ImageReference)?.altText
        }

        // If the cell is a symbol value, return the text to display for the symbol
        fun getSymbolText(cellData: BaseMobileViewModel.FieldData): CharSequence? {
            return (cellData.value as? DisplayValue.Message)?.let { message ->
                SymbolMap.getInstance().getSymbolInfo(message).text
            }
        }

        // If the cell holds contacts, return their display names joined together
        fun getContactListText(cellData: BaseMobileViewModel.FieldData): CharSequence? {
            // An array holding no Contact gives null, so the value passes to the next extractor.
            // Two contacts named A and B join as "A, B".
            return (cellData.value as? Array<*>)
                ?.filterIsInstance<Contact>()
                ?.takeIf { it.isNotEmpty() }
                ?.joinToString { contact -> contact.displayName }
        }

        // Return the string form of any non-null value
        fun getCheckboxText(cellData: BaseMobileViewModel.FieldData): CharSequence? {
            // This takes any non-null value, including arrays and symbols, so it must stay after
            // the typed extractors in getCellText or they are never reached.
            return cellData.value?.toString()
        }

        fun getTextNumberText(cellData: BaseMobileViewModel.FieldData): CharSequence? {
            return cellData.value as? CharSequence
        }
    }
}
