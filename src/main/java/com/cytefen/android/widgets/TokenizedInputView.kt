/*
 * A multi-row layout that shows a run of TokenView pills followed by one EditText as its last
 * child, and turns typed text into tokens through a TokenViewFactory. Text reaches
 * afterTextChanged or tokenizeInput, which parse it, insert tokens just before the EditText, write
 * the leftover text back through the Listener, then report the rebuilt content through
 * onValueChanged. Both setListener and setFactory must be called before any parsing, reading of
 * content or adding of tokens, because both fields are lateinit. Focus on the EditText or on any
 * token toggles the pill background of every token.
 */
package com.cytefen.android.widgets

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cytefen.android.model.cellimage.BitmapCache
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.util.children
import com.cytefen.android.util.ViewUtil
import com.cytefen.android.widgets.token.ParsedTokens
import com.cytefen.android.widgets.token.TokenViewFactory
import com.cytefen.android.widgets.token.Tokenizable
import java.util.concurrent.atomic.AtomicBoolean

class TokenizedInputView : MultiRowLayout {

  /**
   * Blocks re-entry into afterTextChanged: a call made while the flag is held returns false
   * without parsing.
   */
  private val _processingTextChange = AtomicBoolean()
  private var _bitmapCache: BitmapCache? = null
  private lateinit var _listener: Listener
  private lateinit var _factory: TokenViewFactory
  var tokenBackground: Int? = null

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    children().forEach { it.isEnabled = enabled }
  }

  fun setBitmapCache(bitmapCache: BitmapCache) {
    _bitmapCache = bitmapCache
  }

  fun setListener(listener: Listener) {
    _listener = listener
    // Attached only if exactly one EditText child exists at this moment, since editText() returns
    // null otherwise.
    editText()?.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
      _listener.onEditTextFocusChanged(view as EditText, hasFocus)
      updateChildPillState(hasFocus)
    }
  }

  fun setFactory(factory: TokenViewFactory) {
    _factory = factory
  }

  fun afterTextChanged(text: String): Boolean {
    var result = false
    // Skip re-entrant calls triggered while the freetext is being rewritten
    if (_processingTextChange.compareAndSet(false, true)) {
      val contentResult = _factory.createParsedTokens(text, false)
      // In multi-selection any parse that changed the text adds tokens. In single-selection it
      // only does so when the parse yields exactly one token and no leftover text.
      if (text != contentResult.freetext && (_listener.isMultiSelection || contentResult.tokens.size == 1 && contentResult.freetext.isEmpty())) {
        // Passing true runs each unresolved token through resolveTokenizable before it is added.
        resolveAndAddTokens(contentResult.tokens, true)
        setFreetext(contentResult.freetext)
        val hasTokens = children().any { it is TokenView }
        // With no tokens left the EditText stays visible; otherwise it is visible only in
        // multi-selection.
        updateTokenSelectionAndFreeTextVisibility(!hasTokens, emptyList())
        notifyChange()
        result = true
      }
      _processingTextChange.set(false)
    }
    return result
  }

  val content: ParsedTokens<out Tokenizable>
    get() {
      // Relies on every child except the last being a TokenView. With only the EditText present
      // (childCount 1) the range is empty and no tokens are read.
      val tokens = (0 until childCount - 1)
          .map { getChildAt(it) as TokenView }
          .map { it.token }
          .toList()
      return _factory.createParsedTokens(tokens, _listener.freetext)
    }

  @JvmOverloads
  fun setContent(parsedTokens: ParsedTokens<out Tokenizable>, shouldChangeFocus: Boolean = true) {
    // Captured before the rebuild, so the focus choice below reflects focus as it was before the
    // rebuild.
    val hadFocus = anyFocusedChild() != null
    // The old tokens stay attached until the new ones are added, so a new token can be told apart
    // from them by exclusion. They are removed further down.
    val previousTokens = children().filterIsInstance<TokenView>().toList()
    resolveAndAddTokens(parsedTokens.tokens, false)
    setFreetext(parsedTokens.freetext)

    val clearedInput = parsedTokens.tokens.isEmpty()
    // we changed to single select as we elected to pick a token
    if (!_listener.isMultiSelection && !clearedInput) {
      hadFocus.takeIf { it && shouldChangeFocus }?.let {
        // The first token not present before this call is the one just added.
        val token = children().filterIsInstance<TokenView>().firstOrNull { it !in previousTokens }
        token?.apply {
          requestFocus()
          KeyboardUtil.showKeyboardForView(token)
        }
      }
    } else {
      hadFocus.takeIf { it && shouldChangeFocus }?.let {
        _listener.requestFreetextFocus()
      }
    }

    updateTokenSelectionAndFreeTextVisibility(clearedInput, previousTokens)

    previousTokens.forEach { token -> removeView(token) }
    editText()?.let {
      if (it is EditTextAsDeletePressedEventSource) {
        (it as EditTextAsDeletePressedEventSource).setOnDeletePressedListener({ it.text.isEmpty() }, {
          if (it.isFocused) {
            val lastToken = children().filterIsInstance<TokenView>().lastOrNull()
            lastToken?.requestFocus()
            return@setOnDeletePressedListener true
          }
          return@setOnDeletePressedListener false
        })
      }
    }
  }

  private fun updateTokenSelectionAndFreeTextVisibility(continueEditing: Boolean, tokensToRemove: List<TokenView>) {
    if (_listener.isMultiSelection || continueEditing) {
      editText()?.visibility = View.VISIBLE
    } else {
      editText()?.visibility = View.GONE
    }
  }

  /**
   * Replaces all tokens with plain text and puts the cursor in the EditText, either selecting all
   * of the text or placing the cursor at its end.
   */
  fun setContent(text: CharSequence, shouldTextBeFullySelected: Boolean) {
    removeAllTokens()
    editText()?.apply {
      setFreetext(text.toString())
      if (shouldTextBeFullySelected) {
        selectAll()
      } else {
        setSelection(length())
      }
      isCursorVisible = true
      visibility = View.VISIBLE
      requestFocus()
    }
  }

  fun removeAllTokens() {
    // Removes every child but the last, keeping the EditText.
    removeViews(0, childCount - 1)
  }

  fun tokenizeInput() {
    val freetext = _listener.freetext
    when {
      freetext.isEmpty() -> return
      else -> {
        val contentResult = _factory.createParsedTokens(freetext, true)
        // Unlike afterTextChanged, there is no single-selection limit here: any change to the text
        // adds the parsed tokens.
        if (freetext != contentResult.freetext) {
          resolveAndAddTokens(contentResult.tokens, true)
          setFreetext(contentResult.freetext)
          val hasTokens = children().any { it is TokenView }
          updateTokenSelectionAndFreeTextVisibility(!hasTokens, emptyList())
          notifyChange()
        }
      }
    }
  }

  val deepestFocusedChild: View?
    get() = focusedChild

  fun isPointInAnyToken(xInParentView: Int, yInParentView: Int): Boolean {
    // Converts parent coordinates into this view's own. For example, left 20 and x 50 give 30. The
    // bounds checks include the width and height themselves.
    val xInView = xInParentView - left
    val yInView = yInParentView - top
    if (xInView < 0 || xInView > width) return false
    if (yInView < 0 || yInView > height) return false

    return children().filterIsInstance<TokenView>().any { ViewUtil.isPointInChildView(it, xInView, yInView) }
  }

  fun setRawInputTypeOnChildren(inputType: Int) {
    children().filterIsInstance<TextView>().forEach { it.setRawInputType(inputType) }
  }

  /**
   * Usually lands on the EditText when it is visible, otherwise on the last token.
   */
  fun requestLastVisibleChildFocus() = children().filter { it.visibility == View.VISIBLE }.lastOrNull()?.requestFocus()

  private fun resolveAndAddTokens(tokens: List<Tokenizable>, resolveTokens: Boolean) {
    tokens.forEach {
      if (resolveTokens && !it.isResolved) {
        // Index childCount - 1 is read afresh for each token, so tokens keep their order and the
        // EditText stays last. For example, 2 tokens plus the EditText give childCount 3, so the
        // next token goes in at index 2.
        addToken(_listener.resolveTokenizable(it), childCount - 1)
      } else {
        addToken(it, childCount - 1)
      }
    }
  }

  private fun setFreetext(text: String) {
    _listener.freetext = text
  }

  private fun addToken(tokenizable: Tokenizable, index: Int) {
    val hasFocus = anyFocusedChild() != null
    val view: TokenView
    val typeface = editText()?.typeface
    val editText = editText()
    val textSize = editText?.textSize
    view = TokenView(context, tokenizable, _bitmapCache, textSize, typeface).apply {
      background = tokenBackground?.let { resources.getDrawable(tokenBackground!!, null) }
      // Any edit that reaches a token removes that token. Typed characters are appended to the
      // freetext, while an empty source, such as a deletion, only removes the token. While the
      // layout is disabled, returning "" rejects the input.
      filters = arrayOf(InputFilter { source, _, _, _, _, _ ->
        if (!this@TokenizedInputView.isEnabled) {
          return@InputFilter ""
        }

        var freetext = _listener.freetext
        val hasText = source.isNotEmpty()
        if (hasText) {
          // For example, freetext "ab" and typed "c" give "abc", which is written back once the
          // token is gone.
          freetext += source
        }
        editText()?.apply {
          visibility = View.VISIBLE
        }
        _listener.requestFreetextFocus()
        // Here this is the TokenView itself, the receiver of apply.
        removeView(this)
        if (hasText) {
          _listener.freetext = freetext
        }
        notifyChange()
        null
      })
      addClickListener(OnClickListener {
        if (!this@TokenizedInputView.isEnabled) {
          return@OnClickListener
        }
        // A second click on an already focused token in multi-selection sends focus back to the
        // freetext.
        if (it.hasFocus() && _listener.isMultiSelection) {
          _listener.requestFreetextFocus()
        }
      })
      onFocusChangeListener = OnFocusChangeListener { actualView, hasFocus ->
        if (!this@TokenizedInputView.isEnabled) {
          return@OnFocusChangeListener
        }
        _listener.onTokenFocusChanged(actualView, hasFocus)
        updateChildPillState(hasFocus)
      }
      setOnKeyListener { _, keyCode, event ->
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
          _listener.onReturnKeyPressedOnToken()
        }
        // Returning false lets Enter continue to default handling after the listener is told.
        false
      }
    }
    // A new token matches the current pill state: shown while any direct child has focus.
    view.setShowPillBackground(hasFocus)
    addView(view, index)
  }

  private fun notifyChange() = _listener.onValueChanged(content)

  private fun editText(): EditText? {
    // Returns null when there are no EditText children or more than one.
    return children().filterIsInstance<EditText>().singleOrNull()
  }

  /**
   * Checks only direct children, so focus held deeper inside a child does not count.
   */
  private fun anyFocusedChild() = children().firstOrNull { it.isFocused }

  private fun updateChildPillState(showPillBackground: Boolean) {
    children().filterIsInstance<TokenView>()
        .forEach { it.setShowPillBackground(showPillBackground) }
  }

  override fun dispatchKeyEventPreIme(event: KeyEvent?): Boolean {
    var handled = false

    if (event != null) {
      val keyCode = event.keyCode

      // Reacts to Back only on key up. If the listener consumes it, the normal pre-IME dispatch is
      // skipped.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
        handled = _listener.onBackPressedWhileFocused()
      }
    }

    if (!handled) {
      return super.dispatchKeyEventPreIme(event)
    }

    return true
  }

  interface Listener {
    var freetext: String
    val isMultiSelection: Boolean
    fun requestFreetextFocus()
    fun onValueChanged(parsedTokens: ParsedTokens<out Tokenizable>)
    fun onTokenFocusChanged(tokenView: View, hasFocus: Boolean)
    fun onReturnKeyPressedOnToken()
    // Returns TRUE if the event was consumed
    fun onBackPressedWhileFocused(): Boolean
    fun resolveTokenizable(tokenizable: Tokenizable): Tokenizable
    fun onEditTextFocusChanged(editText: EditText, hasFocus: Boolean)
  }
}
