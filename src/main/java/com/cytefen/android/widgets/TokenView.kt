/*
 * Shows one token (a contact or a free-list entry) as a TextView whose whole text is covered by a
 * single TokenSpan, which draws it using a WrappedTextStyle built during construction. The
 * constructor uses a visitor on the token to choose the span, style, bitmap cache and pill
 * setting, registers a load callback with the cache, and sets the spanned text. When the cache
 * reports a loaded image, the weakly held callback invalidates the view if its span uses that
 * image. onMeasure asks the span to truncate to the available width, and the style reads that flag
 * plus focus state each time it hands out paints. The selection is always forced to cover the
 * whole text, and the movement method handles no input.
 */
package com.cytefen.android.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.text.InputType
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.MovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.model.cellimage.BitmapCache
import com.cytefen.android.framework.util.ScaleType
import com.cytefen.android.text.TokenSpan
import com.cytefen.android.text.WrappedTextStyle
import com.cytefen.android.util.FallibleResult
import com.cytefen.android.util.FontUtil
import com.cytefen.android.util.ListenerSet
import com.cytefen.android.util.SizedTextPaint
import com.cytefen.android.widgets.token.ContactToken
import com.cytefen.android.widgets.token.FreeListToken
import com.cytefen.android.widgets.token.Tokenizable

import java.lang.ref.WeakReference

/**
 * The lint suppression is needed because the only constructor takes token-specific arguments
 * rather than the standard View constructor signatures.
 */
@SuppressLint("ViewConstructor")
class TokenView(
    context: Context,
    val token: Tokenizable,
    bitmapCache: BitmapCache?,
    overrideTextSize: Float?,
    overrideTypeface: Typeface?
) : TextView(context) {

    /**
     * Bundles the four values the constructor's visitor picks for each token kind, so they can be
     * assigned to the view's fields in one place after the visitor returns.
     */
    private class TokenInfo(
        val tokenSpan: TokenSpan,
        val textStyle: WrappedTextStyle,
        val bitmapCache: BitmapCache?,
        val showPillBackground: Boolean
    ) {
        override fun equals(other: Any?): Boolean {
            return this === other ||
                    (other is TokenInfo &&
                            tokenSpan == other.tokenSpan &&
                            textStyle == other.textStyle &&
                            bitmapCache == other.bitmapCache &&
                            showPillBackground == other.showPillBackground)
        }

        /**
         * Hashes the same four fields that equals compares, so equal instances hash equally; a
         * null cache contributes 0 and the boolean contributes 1 or 0.
         */
        override fun hashCode(): Int {
            var result = tokenSpan.hashCode()
            result = 31 * result + textStyle.hashCode()
            result = 31 * result + (bitmapCache?.hashCode() ?: 0)
            result = 31 * result + (if (showPillBackground) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "TokenInfo(tokenSpan=" + tokenSpan + ", textStyle=" + textStyle + ", bitmapCache=" + bitmapCache +
                    ", showPillBackground=" + showPillBackground + ")"
        }
    }

    /**
     * Returns false for every key, trackball, touch and generic motion event, so this method
     * handles none of them. On initialization and on taking focus it only puts a caret at 0, which
     * onSelectionChanged then widens to the whole text.
     */
    inner class TokenMovementMethod : MovementMethod {
        override fun canSelectArbitrarily(): Boolean {
            return false
        }

        override fun onKeyDown(widget: TextView, text: Spannable, keyCode: Int, event: KeyEvent): Boolean {
            return false
        }

        override fun onKeyUp(widget: TextView, text: Spannable, keyCode: Int, event: KeyEvent): Boolean {
            return false
        }

        override fun onKeyOther(view: TextView, text: Spannable, event: KeyEvent): Boolean {
            return false
        }

        override fun onTouchEvent(widget: TextView, text: Spannable, event: MotionEvent): Boolean {
            return false
        }

        override fun onTrackballEvent(widget: TextView, text: Spannable, event: MotionEvent): Boolean {
            return false
        }

        override fun onGenericMotionEvent(widget: TextView, text: Spannable, event: MotionEvent): Boolean {
            return false
        }

        override fun onTakeFocus(widget: TextView, text: Spannable, direction: Int) {
            Selection.setSelection(text, 0)
        }

        override fun initialize(widget: TextView, text: Spannable) {
            Selection.setSelection(text, 0)
        }
    }

    /**
     * Holds the view through a WeakReference so a callback still registered with the cache does
     * not keep the view reachable. A null image id is ignored, and the view is redrawn only when
     * its own span contains the loaded image.
     */
    private class ImageLoadedCallback constructor(token: TokenView) : BitmapCache.LoadCallback {
        private val tokenViewRef: WeakReference<TokenView> = WeakReference<TokenView>(token)

        override fun onLoaded(imageId: String?, width: Int, height: Int, scaleType: ScaleType?) {
            val tokenView: TokenView? = tokenViewRef.get()
            if (tokenView != null && imageId != null) {
                if (tokenView.containsImage(imageId)) {
                    tokenView.invalidate()
                }
            }
        }
    }

    /**
     * A single instance is created, so the add and remove calls in init, onAttachedToWindow and
     * onDetachedFromWindow all refer to the same callback object.
     */
    private val _bitmapCallback: BitmapCache.LoadCallback = ImageLoadedCallback(this)

    private val _tokenSpan: TokenSpan

    private val _bitmapCache: BitmapCache?

    private val _clickListenerSet: ListenerSet<OnClickListener> = ListenerSet<OnClickListener>()

    val textStyle: WrappedTextStyle

    /**
     * Written by onMeasure from the span's truncation result and read by the style's
     * tokenGradientPaint, so the fade is drawn only when the text was cut to fit.
     */
    private var _isTokenTooLong = false

    /**
     * Mutable because setShowPillBackground can change it for contact tokens; tokenPaint and
     * tokenGradientPaint read it each time they are called rather than capturing it.
     */
    private var _showPillBackground = false

    /**
     * createTextStyle is called from the visitor and may change this view's text size, so it runs
     * inside init. The visitor must finish before initText, because initText attaches _tokenSpan.
     */
    init {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        setClickable(true)
        setFocusable(true)
        setFocusableInTouchMode(true)
        gravity = Gravity.LEFT
        // Setting the input type goes through the overridden setInputType below, which turns
        // horizontal scrolling back off afterwards.
        inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        // Together with onSelectionChanged this keeps the token selected as a single unit rather
        // than letting the user place a caret inside it.
        setSelectAllOnFocus(true)
        setCursorVisible(false)
        highlightColor = Color.TRANSPARENT
        imeOptions = imeOptions or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        setContentDescription(token.text)
        // The view has one OnClickListener, which passes each click on to every listener added
        // through addClickListener.
        setOnClickListener { view -> _clickListenerSet.forEachListener { it.onClick(view) } }

        // Contact tokens get a span built from the contact, the bitmap cache and no pill.
        // Free-list tokens get a span built from the text, no cache and a pill. Reading result
        // after accept depends on accept calling one of the visit methods; if neither runs, the
        // lateinit read throws.
        val tokenInfo = token.accept(object : Tokenizable.Visitor {
            lateinit var result: TokenInfo
            override fun visit(token: ContactToken) {
                val textStyle = createTextStyle(context, bitmapCache, overrideTextSize, overrideTypeface)
                result = TokenInfo(TokenSpan(token.contact, textStyle), textStyle, bitmapCache, false)
            }

            override fun visit(token: FreeListToken) {
                val textStyle = createTextStyle(context, null, overrideTextSize, overrideTypeface)
                result =TokenInfo(TokenSpan(token.text, textStyle), textStyle, null, true)
            }
        }).result
        _tokenSpan = tokenInfo.tokenSpan
        textStyle = tokenInfo.textStyle
        _bitmapCache = tokenInfo.bitmapCache
        _showPillBackground = tokenInfo.showPillBackground
        // The callback is registered during construction, before any attach, so image loads that
        // finish early can still trigger a redraw.
        _bitmapCache?.addLoadCallback(_bitmapCallback)

        initText()
    }

    /**
     * Only contact tokens change the flag; free-list tokens keep the pill they got at
     * construction. The view is invalidated either way so the style's paint choices are read
     * again.
     */
    fun setShowPillBackground(showPillBackground: Boolean) {
        token.accept(object : Tokenizable.Visitor {
            override fun visit(token: ContactToken) {
                _showPillBackground = showPillBackground
            }
            override fun visit(token: FreeListToken) {
                // empty
            }
        })
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Removing before adding means that attaching after construction, or re-attaching, does
        // not add the same callback on top of an existing registration.
        _bitmapCache?.removeLoadCallback(_bitmapCallback)
        _bitmapCache?.addLoadCallback(_bitmapCallback)
    }

    /**
     * This undoes the addLoadCallback made during construction or attach.
     */
    override fun onDetachedFromWindow() {
        _bitmapCache?.removeLoadCallback(_bitmapCallback)

        super.onDetachedFromWindow()
    }

    /**
     * Once the normal measure has run, a constrained width spec (EXACTLY or AT_MOST) gives the
     * span its size to truncate against. For example, AT_MOST 300 gives an availableWidth of 300.
     * An UNSPECIFIED spec leaves the previous _isTokenTooLong value unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        if (widthSpecMode != MeasureSpec.UNSPECIFIED) {
            val availableWidth = MeasureSpec.getSize(widthMeasureSpec)
            _isTokenTooLong = _tokenSpan.truncateOversizedText(availableWidth)
        }
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)

        // Any range other than 0 to length, such as the caret at 0 set by the movement method, is
        // widened to the full text. That call reports a full-range selection back here, which
        // passes this check, so the method does not recurse further.
        if (selStart != 0 || selEnd != this.text!!.length) {
            Selection.setSelection((text as Spannable), 0, text!!.length)
        }
    }

    override fun setInputType(type: Int) {
        super.setInputType(type)

        // Disable multi-lines here once we've set the input type because it overrides the horizontal scrolling value.
        setHorizontallyScrolling(false)
    }

    /**
     * Returns the displayed token text, falling back to the TextView description only when the
     * text is null.
     */
    override fun toString(): String {
        return text?.toString() ?: super.toString()
    }

    /**
     * TextView installs this method by default, so the view does not get TextView's usual cursor
     * or scrolling movement.
     */
    override fun getDefaultMovementMethod(): MovementMethod {
        return TokenMovementMethod()
    }

    fun addClickListener(listener: OnClickListener) {
        _clickListenerSet.addListener(listener)
    }

    fun containsImage(imageId: String): Boolean {
        return _tokenSpan.containsImage(imageId)
    }

    /**
     * Wraps the entire text in a single span with flags 0. An empty token text gives a zero-length
     * span from 0 to 0.
     */
    private fun initText() {
        val ssb = SpannableStringBuilder(token.text)
        ssb.setSpan(_tokenSpan, 0, ssb.length, 0)

        setText(ssb, BufferType.SPANNABLE)
    }

    /**
     * When isEnabled is true the paint uses the selected text color, otherwise the unselected one.
     * The app's default typeface is applied first, and the override typeface, if given, replaces
     * it afterwards.
     */
    private fun createTokenTextPaint(
        baseTextSize: Float,
        isEnabled: Boolean,
        overrideTypeface: Typeface?
    ): SizedTextPaint {
        val tokenTextPaint = SizedTextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG or Paint.SUBPIXEL_TEXT_FLAG)

        val textColor = if (isEnabled) R.color.selected_token_text_color
        else R.color.unselected_token_text_color

        val appController = AppController.getInstance()

        FontUtil.setPaintTypeface(
            tokenTextPaint, appController.getDefaultTypeface(),
            ResourcesCompat.getColor(resources, textColor, getContext().theme),
            0,
            false,
            false
        )

        tokenTextPaint.textAlign = Paint.Align.LEFT
        tokenTextPaint.strokeWidth = 1f
        tokenTextPaint.style = Paint.Style.FILL
        tokenTextPaint.textSize = baseTextSize
        if (overrideTypeface != null) tokenTextPaint.typeface = overrideTypeface

        return tokenTextPaint
    }

    /**
     * Runs during init, before the view's own style fields are assigned. When an override size is
     * given it resizes this view's text, and it then takes the view's textSize as the base for
     * every paint. The returned style reads focus, _showPillBackground and _isTokenTooLong on each
     * call, so it reflects the current state without being rebuilt.
     */
    private fun createTextStyle(
        context: Context, bitmapCache: BitmapCache?, overrideTextSizePx: Float?,
        overrideTypeface: Typeface?
    ): WrappedTextStyle {

        if (overrideTextSizePx != null) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, overrideTextSizePx)
        }

        val baseTextSize = textSize

        val theme = context.theme

        val selectedTokenColor = ResourcesCompat.getColor(resources, R.color.selected_token_color, theme)
        val unselectedTokenColor = ResourcesCompat.getColor(resources, R.color.unselected_token_color, theme)
        val fadeSelectedTokenColor = ResourcesCompat.getColor(resources, R.color.selected_token_fade_color, theme)
        val fadeUnselectedTokenColor = ResourcesCompat.getColor(resources, R.color.unselected_token_fade_color, theme)

        val selectedTokenPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        selectedTokenPaint.setColor(selectedTokenColor)

        val unselectedTokenPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        unselectedTokenPaint.setColor(unselectedTokenColor)

        val avatarTextPaint = SizedTextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG or Paint.SUBPIXEL_TEXT_FLAG)
        avatarTextPaint.textAlign = Paint.Align.CENTER
        avatarTextPaint.strokeWidth = 1f
        avatarTextPaint.style = Paint.Style.FILL
        FontUtil.setPaintTypeface(
            avatarTextPaint,
            Typeface.create("sans-serif", Typeface.BOLD),
            Color.WHITE,
            Typeface.BOLD,
            false,
            false
        )
        // The avatar initials are drawn at 90% of the base size, so a 40px base gives 36px.
        avatarTextPaint.textSize = baseTextSize * .90f

        val avatarCircleSize = WrappedTextStyle.calculateAvatarCircleDiameter(avatarTextPaint, true)

        val unselectedPlainTextPaint = createTokenTextPaint(baseTextSize, false, overrideTypeface)
        val selectedPlainTextPaint = createTokenTextPaint(baseTextSize, true, overrideTypeface)

        // create the request result once and share it across image requests
        val sharedRequestResult: BitmapCache.RequestResult = BitmapCache.RequestResult()
        // The same resource value is passed to each image request as both the original width and
        // the original height.
        val origSize = resources.getInteger(R.integer.profile_image_original_size)

        // The fade spans 1.71 avatar diameters; a diameter of 40 gives a gradient 68.4 wide.
        val gradientWidth = (avatarCircleSize * 1.71).toFloat()

        // The fade color sits at 0, the full token color is reached at 80% of gradientWidth, and
        // CLAMP holds the edge colors beyond both ends.
        val positions = floatArrayOf(0f, 0.8f)
        val selectedColors = intArrayOf(fadeSelectedTokenColor, selectedTokenColor)
        val unselectedColors = intArrayOf(fadeUnselectedTokenColor, unselectedTokenColor)
        val selectedLinearGradient = LinearGradient(0f, 0f, gradientWidth, 0f, selectedColors, positions, Shader.TileMode.CLAMP)
        val unselectedLinearGradient = LinearGradient(0f, 0f, gradientWidth, 0f, unselectedColors, positions, Shader.TileMode.CLAMP)
        // The gradient paints are copies of the solid paints, so they keep the color and
        // anti-aliasing and only add the shader.
        val selectedTokenGradientPaint = Paint(selectedTokenPaint)
        selectedTokenGradientPaint.shader = selectedLinearGradient
        val unselectedTokenGradientPaint = Paint(unselectedTokenPaint)
        unselectedTokenGradientPaint.shader = unselectedLinearGradient

        return object : WrappedTextStyle {
            override fun plainTextPaint(): SizedTextPaint {
                // The selected text paint requires both focus and enabled state, while tokenPaint
                // switches on focus alone.
                return if (isFocused() && isEnabled()) {
                    selectedPlainTextPaint
                } else {
                    unselectedPlainTextPaint
                }
            }

            override fun avatarTextPaint(): SizedTextPaint {
                return avatarTextPaint
            }

            override fun tokenPaint(): Paint? {
                // If we're not showing a pill then we don't need a paint.
                if (!_showPillBackground) {
                    return null
                }

                return if (isFocused()) {
                    selectedTokenPaint
                } else {
                    unselectedTokenPaint
                }
            }

            /**
             * Returns a gradient only when a pill is shown and the last measure truncated the
             * text.
             */
            override fun tokenGradientPaint(): Paint? {
                if (!_showPillBackground) {
                    return null
                }

                if (_isTokenTooLong) {
                    return if (isFocused()) {
                        selectedTokenGradientPaint
                    } else {
                        unselectedTokenGradientPaint
                    }
                } else {
                    return null
                }
            }

            override fun getGradientWidth(): Float {
                return gradientWidth
            }

            override fun shouldKeepRightMargin(): Boolean {
                return false
            }

            override fun avatarCircleDiameter(): Float {
                return avatarCircleSize
            }

            /**
             * Without a cache, as for free-list tokens, the interface's default is used. With a
             * cache, one request is wrapped in a request set, and every call returns the same
             * shared RequestResult instance, so later requests reuse the object that earlier
             * callers got back.
             */
            override fun getTokenImage(
                imageId: String, width: Int, height: Int, rescale: Boolean
            ): FallibleResult<Bitmap> {
                if (bitmapCache == null) {
                    return super.getTokenImage(imageId, width, height, rescale)
                }

                bitmapCache.startRequestSet()
                bitmapCache.request(
                    imageId, width, height, origSize, origSize, rescale,
                    ScaleType.PreserveAspect, sharedRequestResult
                )
                bitmapCache.endRequestSet()

                return sharedRequestResult
            }

            override fun getTokenImageVerticalLineGapPercentage(): Double {
                return 0.0
            }

            override fun shouldTruncatePillForOversizedText(): Boolean {
                return false
            }
        }
    }
}
