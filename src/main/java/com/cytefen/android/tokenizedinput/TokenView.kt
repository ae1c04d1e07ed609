/*
 * Shows one token as a text view whose single span is drawn by TokenSpan, using a WrappedTextStyle
 * built here. In the constructor, a visitor over the token picks the span source, the style, the
 * image cache and the pill flag: contacts get the cache and no pill, and free-list tokens get no
 * cache and a pill. The style's getters read this view's focus, enabled state, showPillBackground
 * and isTokenTooLong at draw time, so a change to any of them shows after invalidate(). onMeasure
 * sets isTokenTooLong, and a cache callback redraws the view when one of its images loads. The
 * selection is kept over the whole text.
 */
package com.cytefen.android.tokenizedinput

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

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat

import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.framework.util.ScaleType
import com.cytefen.android.text.TokenSpan
import com.cytefen.android.text.WrappedTextStyle
import com.cytefen.android.util.FallibleResult
import com.cytefen.android.util.FontUtil
import com.cytefen.android.util.ListenerSet
import com.cytefen.android.util.SizedTextPaint

import java.lang.ref.WeakReference

@SuppressLint("ViewConstructor")
internal class TokenView(context: Context, val token: Tokenizable, bitmapCache: BitmapCache?, overrideTextSize: Float?, overrideTypeFace: Typeface?) : AppCompatTextView(context) {


    /**
     * Lets the constructor's visitor hand back four values at once, so init can assign the four
     * vals by destructuring.
     */
    private data class TokenInfo(val tokenSpan: TokenSpan, val textStyle: WrappedTextStyle, val bitmapCache: BitmapCache?, val showPillBackground: Boolean)

    /**
     * Movement method that ignores all key and motion input and keeps the selection at the start.
     */
    private inner class TokenMovementMethod : MovementMethod {

        /**
         * Puts the caret at 0; onSelectionChanged in the view then widens any selection that is
         * not the full text.
         */
        override fun initialize(widget: TextView?, text: Spannable?) {
            Selection.setSelection(text, 0)
        }

        override fun onKeyDown(widget: TextView?, text: Spannable?, keyCode: Int, event: KeyEvent?): Boolean {
            return false
        }

        override fun onKeyUp(widget: TextView?, text: Spannable?, keyCode: Int, event: KeyEvent?): Boolean {
            return false
        }

        override fun onKeyOther(view: TextView?, text: Spannable?, event: KeyEvent?): Boolean {
            return false
        }

        override fun onTakeFocus(widget: TextView?, text: Spannable?, direction: Int) {
            Selection.setSelection(text, 0)
        }

        override fun onTouchEvent(widget: TextView?, text: Spannable?, event: MotionEvent?): Boolean {
            return false
        }

        override fun onTrackballEvent(widget: TextView?, text: Spannable?, event: MotionEvent?): Boolean {
            return false
        }

        override fun onGenericMotionEvent(widget: TextView?, text: Spannable?, event: MotionEvent?): Boolean {
            return false
        }

        override fun canSelectArbitrarily(): Boolean {
            return false
        }
    }

    /**
     * Holds the view only weakly, so a registration left in the cache does not keep the view
     * reachable through this callback.
     */
    private class ImageLoadedCallback(token: TokenView) : BitmapCache.LoadCallback {

        private val tokenViewRef: WeakReference<TokenView> = WeakReference<TokenView>(token)

        override fun onLoaded(imageId: String, width: Int, height: Int, scaleType: ScaleType) {
            // The view has been collected, so there is nothing to redraw.
            val token = tokenViewRef.get() ?: return
            // The cache reports every image it loads, so only redraw when this token's span uses
            // the image id.
            if (!token.containsImage(imageId)) {
                return
            }

            token.invalidate()
        }
    }

    /**
     * Filled by addClickListener; the one OnClickListener set in init passes each click to every
     * listener here.
     */
    private val clickListenerSet: ListenerSet<View.OnClickListener> = ListenerSet<View.OnClickListener>()
    private val tokenSpan: TokenSpan
    val textStyle: WrappedTextStyle
    private val bitmapCache: BitmapCache?
    private val bitmapCallback: BitmapCache.LoadCallback = ImageLoadedCallback(this)
    /**
     * Set only in onMeasure with a bounded width, so it stays false until then; tokenGradientPaint
     * reads it to decide whether to draw the fade.
     */
    private var isTokenTooLong: Boolean = false

    /**
     * Overwritten in init from the visitor's result (true for free-list tokens), since this
     * initializer runs before the init block.
     */
    private var showPillBackground: Boolean = false

    /**
     * Only contact tokens take the new value; for a free-list token the flag stays as init set it,
     * but the view is still invalidated.
     */
    fun setShowPillBackground(value: Boolean) {
        token.accept(object: Tokenizable.Visitor {
            override fun visit(token: ContactToken) {
                this@TokenView.showPillBackground = value
            }

            override fun visit(token: FreeListToken) {
            }
        })

        invalidate()
    }

    init {

        setLayerType(LAYER_TYPE_SOFTWARE, null)

        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        gravity = Gravity.LEFT
        // Goes through the setInputType override below, which also turns horizontal scrolling off.
        inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        // Together with onSelectionChanged, this keeps the whole token selected once it has focus.
        setSelectAllOnFocus(true)
        isCursorVisible = false
        highlightColor = Color.TRANSPARENT
        imeOptions = imeOptions or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        setContentDescription(token.text)



        // Calling setOnClickListener again would replace this forwarder, so extra handlers must go
        // through addClickListener.
        setOnClickListener { v -> clickListenerSet.forEachListener{l -> l.onClick(v)}
        }

        // accept returns the visitor itself, so .result reads the TokenInfo that the matching
        // visit set; both branches set it, so the lateinit is always filled.
        val (tokenSpan, textStyle, bitmapCache, showPillBackground) = token.accept(object : Tokenizable.Visitor {
            lateinit var result: TokenInfo

            override fun visit(contactToken: ContactToken) {
                // createTextStyle also applies overrideTextSize to this view, so textSize already
                // holds the override when initText sets the text.
                val textStyle = createTextStyle(context, bitmapCache, overrideTextSize, overrideTypeFace)
                result = TokenInfo(TokenSpan(contactToken.contact, textStyle), textStyle, bitmapCache, false)
            }

            override fun visit(freeListToken: FreeListToken) {
                val textStyle = createTextStyle(context, null, overrideTextSize, overrideTypeFace)
                result = TokenInfo(TokenSpan(freeListToken.text, textStyle), textStyle, null, true)
            }
        }).result

        this.tokenSpan = tokenSpan
        this.textStyle = textStyle
        this.bitmapCache = bitmapCache
        this.showPillBackground = showPillBackground

        // Registered at construction as well as on attach, so loads that finish before the view is
        // attached still reach the callback.
        if (this.bitmapCache != null) {
            this.bitmapCache.addLoadCallback(bitmapCallback)
        }

        // Must follow the tokenSpan assignment, since initText attaches that span to the text.
        initText()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (bitmapCache != null) {
            // Also registered in init, so drop any existing entry before adding it again.
            bitmapCache.removeLoadCallback(bitmapCallback)
            bitmapCache.addLoadCallback(bitmapCallback)
        }
    }

    /**
     * Stops the cache calling back while detached; onAttachedToWindow registers the callback
     * again.
     */
    override fun onDetachedFromWindow() {
        if (bitmapCache != null) {
            bitmapCache.removeLoadCallback(bitmapCallback)
        }

        super.onDetachedFromWindow()
    }

    /**
     * With an AT_MOST or EXACTLY width, the span truncates its text to that width and its Boolean
     * result becomes isTokenTooLong; with UNSPECIFIED, the previous value is kept.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val specMode = MeasureSpec.getMode(widthMeasureSpec)
        if (specMode == MeasureSpec.UNSPECIFIED) {
            return
        }

        val maxWidth = MeasureSpec.getSize(widthMeasureSpec)
        isTokenTooLong = tokenSpan.truncateOversizedText(maxWidth)
    }

    /**
     * Replaces any selection other than [0, length]: for "abc", a caret at (3,3) becomes (0,3).
     * That reset calls this method again, which then matches and stops.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)

        if (selStart != 0 || selEnd != text.length) {
            // The cast holds because initText sets the text with BufferType.SPANNABLE.
            Selection.setSelection(text as Spannable, 0, text.length)
        }
    }

    // Keep horizontal scrolling off whenever the input type changes.
    override fun setInputType(type: Int) {
        super.setInputType(type)
        setHorizontallyScrolling(false)
    }

    /**
     * Returns the shown token text, or the default form when the text is null.
     */
    override fun toString(): String {
        return text?.toString() ?: super.toString()
    }

    /**
     * TextView uses this method when the text is set, so every token gets the input-ignoring
     * movement method; each call makes a new instance.
     */
    override fun getDefaultMovementMethod(): MovementMethod? {
        return TokenMovementMethod()
    }

    fun addClickListener(clickListener: View.OnClickListener) {
        clickListenerSet.addListener(clickListener)
    }

    /**
     * Lets ImageLoadedCallback ask whether a loaded image id belongs to this token.
     */
    fun containsImage(imageId: String): Boolean {
        return tokenSpan.containsImage(imageId)
    }

    /**
     * The span covers the whole text, e.g. [0, 3) for "Ann", so TokenSpan draws the entire token.
     */
    private fun initText() {
        val text = SpannableStringBuilder(token.text)
        text.setSpan(tokenSpan, 0, text.length, 0)
        setText(text, BufferType.SPANNABLE)
    }

    /**
     * The color comes from the selected or unselected token text color. The last typeface
     * assignment replaces the one FontUtil set, even when overrideTypeFace is null.
     */
    private fun createTokenTextPaint(baseTextSize: Float, selected: Boolean, overrideTypeFace: Typeface?): SizedTextPaint {
        val paint = SizedTextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG or Paint.SUBPIXEL_TEXT_FLAG)
        FontUtil.setPaintTypeface(paint, Typeface.DEFAULT, ResourcesCompat.getColor(resources, if (selected) R.color.token_selected_text_color else R.color.token_unselected_text_color, context.theme), 0, false, false)
        paint.textAlign = Paint.Align.LEFT
        paint.strokeWidth = 1.0f
        paint.style = Paint.Style.FILL
        paint.textSize = baseTextSize
        paint.typeface = overrideTypeFace
        return paint
    }

    /**
     * Builds every paint, shader and size once, then returns a style whose getters only choose
     * among them by the view's current state. It applies the override size to the view first, so
     * that textSize reads it back as the base size.
     */
    private fun createTextStyle(context: Context, bitmapCache: BitmapCache?, overrideTextSizePx: Float?, overrideTypeFace: Typeface?): WrappedTextStyle {

        if (overrideTextSizePx != null) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, overrideTextSizePx)
        }
        val baseTextSize = textSize

        val theme = context.theme
        val colorSelected = ResourcesCompat.getColor(resources, R.color.token_selected_color, theme)
        val colorUnselected = ResourcesCompat.getColor(resources, R.color.token_unselected_color, theme)
        val colorSelectedFade = ResourcesCompat.getColor(resources, R.color.token_selected_fade_color, theme)
        val colorUnselectedFade = ResourcesCompat.getColor(resources, R.color.token_unselected_fade_color, theme)
        val tokenGradientSelected = intArrayOf(colorSelectedFade, colorSelected)
        val tokenGradientUnselected = intArrayOf(colorUnselectedFade, colorUnselected)

        val backgroundTokenPaintSelected = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundTokenPaintSelected.color = colorSelected
        val backgroundTokenPaintUnselected = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundTokenPaintUnselected.color = colorUnselected

        val avatarTextPaint = SizedTextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG or Paint.SUBPIXEL_TEXT_FLAG)
        avatarTextPaint.textAlign = Paint.Align.CENTER
        avatarTextPaint.strokeWidth = 1.0f
        avatarTextPaint.style = Paint.Style.FILL
        val typeface = Typeface.create("sans-serif", Typeface.BOLD)
        FontUtil.setPaintTypeface(avatarTextPaint, typeface, Color.WHITE, 1, false, false)

        // Avatar letters are 90% of the base size, e.g. 36px text for a 40px base.
        avatarTextPaint.textSize = 0.9f * baseTextSize

        val actualAvatarCircleDiameter = WrappedTextStyle.calculateAvatarCircleDiameter(avatarTextPaint, true)

        val regularTextPaintSelected = createTokenTextPaint(baseTextSize, true, overrideTypeFace)
        val regularTextPaintUnselected = createTokenTextPaint(baseTextSize, false, overrideTypeFace)

        // Every getTokenImage call reuses this single RequestResult and returns it, so all calls
        // hand back the same object.
        val requestResult = BitmapCache.RequestResult()
        // Passed to the cache as both the original width and height of token images.
        val originalSize = resources.getInteger(R.integer.token_image_original_size)
        // The fade spans 1.71 avatar diameters, e.g. 85.5px for a 50px circle.
        val gradientWidth = (actualAvatarCircleDiameter * 1.71).toFloat()
        // The gradient runs from the fade color at 0 to the solid color at 80% of its width,
        // 68.4px for an 85.5px width; CLAMP keeps the solid color past that point.
        val positions = floatArrayOf(0.0f, 0.8f)
        val backgroundTokenGradientPaintSelected = LinearGradient(0f, 0f, gradientWidth, 0f, tokenGradientSelected, positions, Shader.TileMode.CLAMP)
        val backgroundTokenGradientPaintUnselected = LinearGradient(0f, 0f, gradientWidth, 0f, tokenGradientUnselected, positions, Shader.TileMode.CLAMP)

        // Copies the solid paint's flags and color, then draws with the gradient shader.
        val backgroundTokenGradientPaintSelected2 = Paint(backgroundTokenPaintSelected)
        backgroundTokenGradientPaintSelected2.shader = backgroundTokenGradientPaintSelected
        val backgroundTokenGradientPaintUnselected2 = Paint(backgroundTokenPaintUnselected)
        backgroundTokenGradientPaintUnselected2.shader = backgroundTokenGradientPaintUnselected

        return object : WrappedTextStyle {
            override fun plainTextPaint(): SizedTextPaint {
                // The text counts as selected only when the view is both focused and enabled; the
                // background paints check focus alone.
                if (isFocused && isEnabled) {
                    return regularTextPaintSelected
                }

                return regularTextPaintUnselected
            }

            override fun avatarTextPaint(): SizedTextPaint {
                return avatarTextPaint
            }

            override fun tokenPaint(): Paint? {
                if (!showPillBackground) {
                    return null
                }

                return if (isFocused) {
                    backgroundTokenPaintSelected
                } else backgroundTokenPaintUnselected
            }

            override fun tokenGradientPaint(): Paint? {
                // The fade is drawn only on a pill whose text overflowed at the last bounded
                // measure.
                if (!showPillBackground || !isTokenTooLong) {
                    return null
                }

                return if (isFocused) {
                    backgroundTokenGradientPaintSelected2
                } else backgroundTokenGradientPaintUnselected2
            }

            override fun avatarCircleDiameter(): Float {
                return actualAvatarCircleDiameter
            }

            override fun getGradientWidth(): Float {
                return gradientWidth
            }

            override fun getTokenImage(imageId: String, width: Int, height: Int, rescale: Boolean): FallibleResult<Bitmap?> {
                // Free-list tokens have no cache, so they fall back to the interface's default
                // image lookup.
                if (bitmapCache == null) return super.getTokenImage(imageId, width, height, rescale)
                // The single request is wrapped in its own request set.
                bitmapCache.startRequestSet()
                bitmapCache.request(imageId, width, height, originalSize, originalSize, rescale, ScaleType.PreserveAspect, requestResult)
                bitmapCache.endRequestSet()
                return requestResult
            }

            override fun shouldTruncatePillForOversizedText(): Boolean {
                return false
            }

            override fun shouldKeepRightMargin(): Boolean {
                return false
            }

            override fun getTokenImageVerticalLineGapPercentage(): Double {
                return 0.0
            }
        }

    }
}
