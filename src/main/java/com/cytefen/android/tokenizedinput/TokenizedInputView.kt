/*
 * A multi-row layout that shows parsed tokens as token views, followed by one trailing EditText
 * for free text. Text is parsed by the TokenViewFactory into tokens and leftover free text. Tokens
 * are optionally resolved through the Listener and inserted just before the edit text, then the
 * Listener receives the combined content. The Listener owns the free text (get, set, focus), so
 * setListener must run before any parsing, focus or key event because the field is lateinit.
 * setFactory must likewise run before any parsing or getContent, because the factory is read with
 * a non-null assertion.
 */
package com.cytefen.android.tokenizedinput

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat

import com.cytefen.android.framework.util.BitmapCache
import androidx.core.view.children
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.util.ViewUtil
import com.cytefen.android.ux.text.EditTextAsDeletePressedEventSource

import java.util.concurrent.atomic.AtomicBoolean

/**
 * When there are children of this view, the last child is the input edit text.
 * All the children before it are token views.
 * This relationship is assumed throughout this class via index adjusting.
 */
class TokenizedInputView(context: Context, attrs: AttributeSet?) : MultiRowLayout(context, attrs) {

    private var factory: TokenViewFactory? = null
    private var bitmapCache: BitmapCache? = null
    /**
     * Re-entry guard for afterTextChanged: a call that arrives while another is still running
     * skips parsing and returns false.
     */
    private val processingTextChange = AtomicBoolean()
    private lateinit var listener: Listener

    @DrawableRes
    var tokenBackground: Int? = null

    /**
     * Enabled state also reaches the edit text; the token listeners and filter check isEnabled
     * themselves.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        children.forEach { it.isEnabled = enabled }
    }

    fun setBitmapCache(bitmapCache: BitmapCache) {
        this.bitmapCache = bitmapCache
    }

    fun setListener(listener: Listener) {
        this.listener = listener
        // Installed only on an edit text that already exists when this runs; an edit text added
        // later gets no focus listener.
        editText()?.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            this.listener.onEditTextFocusChanged(view as EditText, hasFocus)
            updateChildPillState(hasFocus)
        }
    }

    fun setFactory(factory: TokenViewFactory) {
        this.factory = factory
    }

    /**
     * @return whether or not we found a token from a text change
     */
    fun afterTextChanged(text: String): Boolean {
        var foundToken = false

        if (processingTextChange.compareAndSet(false, true)) {
            val parsedTokens = factory!!.createParsedTokens(text, false)
            // Unchanged free text means the parse consumed nothing, so no token was found.
            val freetextChanged = text != parsedTokens.freetext
            if (freetextChanged) {
                // In single-selection mode, tokenizing needs exactly one token and no leftover
                // text. For example, one token with leftover "x" leaves the input untouched and
                // returns false.
                val shouldTokenize = listener.isMultiSelection() || (parsedTokens.tokens.size == 1 && parsedTokens.freetext.isEmpty())
                if (shouldTokenize) {
                    resolveAndAddTokens(parsedTokens.tokens, true)
                    setFreetext(parsedTokens.freetext)
                    // The edit text stays visible only while no token remains, unless
                    // multi-selection keeps it shown.
                    updateFreeTextVisibility(children.none { it is TokenView })
                    notifyChange()
                    foundToken = true
                }
            }

            processingTextChange.set(false)
        }

        return foundToken
    }

    /**
     * Generate a parsed tokens object that contains all the user input.
     */
    fun getContent(): ParsedTokens<out Tokenizable> {
        // Relies on the child-order invariant: indices 0 to childCount-2 are tokens. With one
        // child or none, the range is empty.
        val childViewTokens = (0 until childCount - 1).map { getChildAt(it) as TokenView }
        return factory!!.createParsedTokens(childViewTokens.map { it.token }, listener.getFreetext())
    }

    /**
     * Adds all tokens to this view, handles matching free text with the last edit text at the end children list
     */
    @JvmOverloads
    fun setContent(parsedTokens: ParsedTokens<out Tokenizable>, shouldChangeFocus: Boolean = true) {
        // Focus is only moved when focus was already inside this view.
        val isChangingFocus = anyFocusedChild() != null
        // Snapshot of the existing tokens. The new ones are added after them, and the old ones are
        // removed afterwards.
        val oldTokenViews = children.toList().filterIsInstance<TokenView>()

        resolveAndAddTokens(parsedTokens.tokens, false)
        setFreetext(parsedTokens.freetext)

        val isContentBlank = parsedTokens.tokens.isEmpty()
        if (listener.isMultiSelection() || isContentBlank) {
            if (isChangingFocus && shouldChangeFocus) {
                listener.requestFreetextFocus()
            }
        } else {
            if (isChangingFocus && shouldChangeFocus) {
                // The first token not in the snapshot is the first newly added one.
                children.toList().filterIsInstance<TokenView>().firstOrNull { !oldTokenViews.contains(it) }?.let {
                    it.requestFocus()
                    KeyboardUtil.showKeyboardForView(it)
                }
            }
        }

        updateFreeTextVisibility(isContentBlank)
        // Old tokens are removed only after focus has moved, so focus never targets a view being
        // removed.
        oldTokenViews.forEach { removeView(it) }

        // This is a custom EditText with its own callback
        val editText = editText()
        if (editText is EditTextAsDeletePressedEventSource) {
            // The first lambda limits the callback to an empty edit text. Pressing delete there
            // while focused moves focus to the last token and consumes the key.
            editText.setOnDeletePressedListener(
                    { input: EditText -> input.text.length == 0 }
            ) {
                if (editText.isFocused) {
                    (children.toList().filterIsInstance<TokenView>()).lastOrNull()?.requestFocus()
                    return@setOnDeletePressedListener true
                }
                return@setOnDeletePressedListener false
            }
        }
    }

    fun updateFreeTextVisibility(continueEditing: Boolean) {
        if (listener.isMultiSelection() || continueEditing) {
            editText()?.visibility = View.VISIBLE
        } else {
            editText()?.visibility = View.GONE
        }
    }

    /**
     * Set the content of the edit text within this view to be the passed one and removes all previous tokens
     *
     */
    fun setContent(text: CharSequence, shouldTextBeFullySelected: Boolean) {
        // Replaces all tokens with plain free text, then shows and focuses the edit text.
        removeAllTokens()
        val editText = editText()
        if (editText != null) {
            setFreetext(text.toString())
            if (shouldTextBeFullySelected) {
                editText.selectAll()
            } else {
                // Places the cursor after the last character.
                editText.setSelection(editText.text.length)
            }
            editText.isCursorVisible = true
            editText.visibility = View.VISIBLE
            editText.requestFocus()
        }
    }

    fun anyFocusedChild(): View? = children.toList().firstOrNull({ it.isFocused })

    fun removeAllTokens() {
        removeViews(0, childCount - 1)
    }

    /**
     * Unlike afterTextChanged, this forces tokenizing (true is passed to the factory), skips the
     * single-selection rule and the re-entry guard, and does nothing for empty free text.
     */
    fun tokenizeInput() {
        val freetext = listener.getFreetext()
        if (freetext.isEmpty()) {
            return
        }
        val parsedTokens = factory!!.createParsedTokens(freetext, true)

        val freetextChanged = freetext != parsedTokens.freetext
        if (freetextChanged) {
            resolveAndAddTokens(parsedTokens.tokens, true)
            setFreetext(parsedTokens.freetext)
            updateFreeTextVisibility(children.none { it is TokenView })
            notifyChange()
        }
    }

    /**
     * Returns the direct child that has or contains focus, not a deeper descendant.
     */
    fun getDeepestFocusedChild(): View? = focusedChild

    fun isPointInAnyToken(xInParentView: Int, yInParentView: Int): Boolean {
        // check if even within the parent view bounds
        val xInChild = xInParentView - left
        val yInChild = yInParentView - top
        if (xInChild < 0 || xInChild > width) {
            return false
        } else if (yInChild < 0 || yInChild > height) {
            return false
        } else {
            // within parent bounds, therefore do more detailed checking
            return children.toList().filterIsInstance<TokenView>().any {
                ViewUtil.isPointInChildView(it, xInChild, yInChild)
            }
        }
    }

    fun setRawInputTypeOnChildren(inputType: Int) {
        children.toList().filterIsInstance<TextView>().forEach { it.setRawInputType(inputType) }
    }

    /**
     * Request focus on the last visible child in the list of children
     * @return whether or not focus was successfully requested, or null if there is no visible child
     */
    fun requestLastVisibleChildFocus(): Boolean? {
        // Returns null when no child is visible.
        return children.toList().filter { it.visibility == View.VISIBLE }.lastOrNull()?.requestFocus()
    }

    fun resolveAndAddTokens(tokens: List<Tokenizable>, resolveTokens: Boolean) {
        tokens.forEach { it ->
            val resolvedToken = if (resolveTokens && !it.isResolved) {
                listener.resolveTokenizable(it)
            } else {
                it
            }
            // childCount-1 is recomputed on each pass, so every token lands just before the edit
            // text and the tokens keep their list order.
            addToken(resolvedToken, childCount - 1)
        }
    }

    private fun setFreetext(text: String) {
        listener.setFreetext(text)
    }

    fun addToken(tokenizable: Tokenizable, index: Int) {
        // Fetch the focused child before adding, to set the new token's pill state
        val focusedChild = anyFocusedChild()

        val editText = editText()
        val tokenView = TokenView(context, tokenizable, bitmapCache, editText?.textSize, editText?.typeface)

        // Without a tokenBackground, any default background is cleared.
        tokenView.background = if (tokenBackground != null) ResourcesCompat.getDrawable(resources, tokenBackground!!, null) else null

        // Any edit on a token deletes it. When disabled, the filter returns "" and the input is
        // dropped. Otherwise typed characters are appended to the free text and focus goes to the
        // edit text. For example, free text "ab" plus "c" typed on a token gives "abc" with the
        // token removed. A delete has an empty source, so it only removes the token.
        tokenView.filters = arrayOf<InputFilter>(InputFilter { inputSequence: CharSequence?, _: Int, _: Int, _: Spanned?, _: Int, _: Int ->
            if (!isEnabled) {
                return@InputFilter ""
            }
            var freetext = listener.getFreetext()
            val shouldCopy = inputSequence!!.isNotEmpty()
            if (shouldCopy) {
                freetext += inputSequence
            }
            editText()?.visibility = View.VISIBLE
            listener.requestFreetextFocus()
            removeView(tokenView)
            if (shouldCopy) {
                listener.setFreetext(freetext)
            }
            notifyChange()
            // Null accepts the change unaltered; the token view has already been removed.
            null
        })
        tokenView.addClickListener { view ->
            if (isEnabled) {
                // A second click on a focused token in multi-selection sends focus back to the
                // free text.
                if (view.hasFocus() && listener.isMultiSelection()) {
                    listener.requestFreetextFocus()
                }
            }
        }
        tokenView.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (isEnabled) {
                listener.onTokenFocusChanged(view, hasFocus)
                updateChildPillState(hasFocus)
            }
        }
        tokenView.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                listener.onReturnKeyPressedOnToken()
            }
            // Returning false lets the key continue through normal handling.
            false
        }
        // New tokens show the pill only if some child held focus before the add.
        tokenView.setShowPillBackground(focusedChild != null)
        addView(tokenView, index)
    }

    fun notifyChange() {
        listener.onValueChanged(getContent())
    }

    /**
     * Null when there is no EditText child or more than one.
     */
    fun editText(): EditText? = children.toList().filterIsInstance<EditText>().singleOrNull()


    fun updateChildPillState(showPillBackground: Boolean) {
        // Non-token children are skipped by the safe cast.
        val setChildPills = {child: View -> (child as? TokenView)?.setShowPillBackground(showPillBackground)}
        children.toList().forEach { setChildPills(it) }
    }

    override fun dispatchKeyEventPreIme(event: KeyEvent?): Boolean {
        // Let the listener consume the back key before the IME handles it
        if (event?.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && listener.onBackPressedWhileFocused()) {
            return true
        }
        return super.dispatchKeyEventPreIme(event)
    }

    fun hasFactory(): Boolean {
        return factory != null
    }

    /**
     * Callbacks through which this view reads and writes the free text, asks for resolution and
     * reports focus, key and value changes. onReturnKeyPressedOnToken is optional.
     */
    interface Listener {
        fun isMultiSelection(): Boolean
        fun getFreetext(): String
        fun setFreetext(text: String)
        fun onValueChanged(parsedTokens: ParsedTokens<out Tokenizable>)
        fun requestFreetextFocus()
        fun onBackPressedWhileFocused(): Boolean
        fun onReturnKeyPressedOnToken() {}
        fun resolveTokenizable(tokenizable: Tokenizable): Tokenizable
        fun onEditTextFocusChanged(editText: EditText, hasFocus: Boolean)
        fun onTokenFocusChanged(tokenView: View, hasFocus: Boolean)
    }
}
