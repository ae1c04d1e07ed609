/*
 * Shows one contact as a focusable, clickable TextView whose whole text is the contact's display
 * name, covered by a single ContactSpan that draws the token in place of the characters. The
 * constructor builds a WrappedTextStyle whose paint choices are re-read at draw time from focus,
 * enabled state, editMode and the truncation flag, so changing these and invalidating restyles the
 * token without rebuilding it. onMeasure hands the width limit to the span and records whether the
 * name was cut, which turns on the fade gradient. A weakly held callback registered with the
 * bitmap cache redraws the view when one of its images loads. A custom movement method and
 * onSelectionChanged keep the whole text selected.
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
import com.cytefen.android.text.ContactSpan
import com.cytefen.android.text.WrappedTextStyle
import com.cytefen.android.util.ContactUtil
import com.cytefen.android.util.FallibleResult
import com.cytefen.android.util.FontUtil
import com.cytefen.android.util.ListenerSet
import com.cytefen.android.util.SizedTextPaint
import com.cytefen.smsheet.Contact

import java.lang.ref.WeakReference

/**
 * Represents a text view for an individual contact.
 */

@SuppressLint("ViewConstructor")
class ContactTokenView(context: Context,
                        contact: Contact,
                        _bitmapCache: BitmapCache,
                        textSize: Float?,
                        typeface: Typeface?)
    : TextView(context) {

    val contact: Contact
    private val _bitmapCache: BitmapCache
    private val _clickListenerSet: ListenerSet<View.OnClickListener>
    /**
     * Kept as one instance so the very same object can be removed from and re-added to the cache
     * on attach and detach.
     */
    private val _bitmapCallback: BitmapCache.LoadCallback

    private var _contactSpan: ContactSpan
    private var _contactTextStyle: WrappedTextStyle
    private var _displayName: String
    /**
     * Written only by onMeasure and read by the style's tokenGradientPaint, so the gradient
     * appears only after a bounded measure pass found the name too wide.
     */
    private var _isTextTruncated: Boolean

    /**
     * Both tokenPaint and tokenGradientPaint read this on each draw; the setter invalidates so the
     * background change shows at once.
     */
    var editMode: Boolean = false
        get() = field
        set(editMode) {
            field = editMode
            invalidate()
        }

    init {
        this.contact = contact
        this._bitmapCache = _bitmapCache
        _clickListenerSet = ListenerSet()
        _bitmapCallback = ImageLoadedCallback(this)

        // Perform initial setup
        _contactTextStyle = createContactTextStyle(context, this._bitmapCache, textSize, typeface)
        // ContactSpan reads style.useSmallAvatar() in its constructor, so the style has to be
        // built first.
        _contactSpan = ContactSpan(this.contact, _contactTextStyle)
        _displayName = ContactUtil.makeDisplayNameWithoutEscaping(this.contact)
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // Starts false, so no gradient is drawn before the first width-limited measure.
        _isTextTruncated = false

        // Configure TextView
        setClickable(true)
        setFocusable(true)
        setFocusableInTouchMode(true)
        setGravity(Gravity.LEFT)

        // Registration starts in the constructor, not only on attach; onAttachedToWindow later
        // re-adds this same callback object.
        this._bitmapCache.addLoadCallback(_bitmapCallback)

        // Set the spannable text
        initText()
        // Goes through the overridden setInputType below, which also turns horizontal scrolling
        // off.
        setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        // Together with onSelectionChanged and the movement method, these make the token select as
        // one unit, with no visible cursor or highlight colour.
        setSelectAllOnFocus(true)
        setCursorVisible(false)
        setHighlightColor(Color.TRANSPARENT)

        // OR-ed in so existing IME options are kept while the full-screen extract editor is
        // suppressed.
        setImeOptions(getImeOptions() or EditorInfo.IME_FLAG_NO_EXTRACT_UI)

        // Forward clicks to the registered listeners
        setOnClickListener { view -> _clickListenerSet.forEachListener({ listener -> listener.onClick(view) }) }
    }

    /**
     * Every listener added here is called by the single forwarder set in init; calling
     * setOnClickListener directly would replace that forwarder.
     */
    fun addClickListener(listener: View.OnClickListener) {
        _clickListenerSet.addListener(listener)
    }

    /**
     * ImageLoadedCallback uses this to decide whether a finished load concerns this token.
     */
    fun containsImage(imageId: String): Boolean {
        return _contactSpan.containsImage(imageId)
    }

    /**
     * Sets the display name as the text, covered by the contact span.
     */
    private fun initText() {
        val spannable = SpannableStringBuilder(_displayName)
        // With flags 0 over the whole range, the ReplacementSpan's getSize and draw stand in for
        // every character of the name.
        spannable.setSpan(_contactSpan, 0, spannable.length, 0)

        setText(spannable, TextView.BufferType.SPANNABLE)
    }

    /**
     * Builds every paint and shader once, then returns an anonymous style whose methods choose
     * among them by the view's current state. When textSize is given, it also sets the text size
     * on this view; otherwise the TextView's default size is used.
     */
    private fun createContactTextStyle(context: Context, cache: BitmapCache, textSize: Float?, typeface: Typeface?): WrappedTextStyle {

        // Apply the explicit text size, if any
        if (textSize != null) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }

        // Read back the effective text size from the TextView
        val resolvedTextSize = getTextSize()


        // Select the proper colors from the theme definitions
        val theme = context.theme
        // Solid background colours for each state, plus fade colours that start each gradient.
        val focusedColor = ResourcesCompat.getColor(getResources(), R.color.selected_token_color, theme)
        val unfocusedColor = ResourcesCompat.getColor(getResources(), R.color.unselected_token_color, theme)
        val focusedFadeColor = ResourcesCompat.getColor(getResources(), R.color.selected_token_fade_color, theme)
        val unfocusedFadeColor = ResourcesCompat.getColor(getResources(), R.color.unselected_token_fade_color, theme)
        val focusedBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        focusedBgPaint.setColor(focusedColor)

        val unfocusedBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        unfocusedBgPaint.setColor(unfocusedColor)

        val avatarPaint = SizedTextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG or Paint.SUBPIXEL_TEXT_FLAG)
        avatarPaint.setTextAlign(Paint.Align.CENTER)
        avatarPaint.setStrokeWidth(1f)
        avatarPaint.setStyle(Paint.Style.FILL)

        // Calculate correct avatar text size
        FontUtil.setPaintTypeface(avatarPaint, Typeface.create("sans-serif", Typeface.BOLD),
                Color.WHITE or (0xff shl 24), 1, false, false)
        // Avatar initials use 90% of the name's size (40px text gives 36px), and the circle
        // diameter below is derived from this paint, so this must be set first.
        avatarPaint.setTextSize(resolvedTextSize * 0.9f)

        val resolvedCircleDiameter = WrappedTextStyle.calculateAvatarCircleDiameter(avatarPaint, true)

        // Create the text paints used by the final instance
        val focusedTextPaint = createContactPaint(resolvedTextSize, true, typeface)
        val unfocusedTextPaint = createContactPaint(resolvedTextSize, false, typeface)

        val cacheRequestResult = BitmapCache.RequestResult()
        val contactImageSize = getResources().getInteger(R.integer.profile_image_original_size)
        // Scales with the avatar circle: a 30px diameter gives a 51.3px gradient.
        val gradientWidth = (resolvedCircleDiameter * 1.71).toFloat()

        // Pre-create the token gradient paints
        val gradientPositions = floatArrayOf(0.0f, 0.8f)
        // Fade colour at 0 blends to the solid colour at 0.8 of the width; CLAMP then holds the
        // solid colour to the right.
        val focusedGradientColors = intArrayOf(focusedFadeColor, focusedColor)
        val unfocusedGradientColors = intArrayOf(unfocusedFadeColor, unfocusedColor)
        val focusedGradientShader = LinearGradient(0f, 0f, gradientWidth, 0f, focusedGradientColors, gradientPositions, Shader.TileMode.CLAMP)
        val unfocusedGradientShader = LinearGradient(0f, 0f, gradientWidth, 0f, unfocusedGradientColors, gradientPositions, Shader.TileMode.CLAMP)

        // Copying keeps the anti-alias flag; the shader then supplies the colours.
        val focusedTokenGradientPaint = Paint(focusedBgPaint)
        focusedTokenGradientPaint.setShader(focusedGradientShader)

        val unfocusedTokenGradientPaint = Paint(unfocusedBgPaint)
        unfocusedTokenGradientPaint.setShader(unfocusedGradientShader)

        // Create a style object which will be used by the internal ContactSpan
        return object : WrappedTextStyle() {
            override fun plainTextPaint(): SizedTextPaint {
                // The focused text colour is used only when the view is both focused and enabled,
                // so a disabled focused token gets the unfocused paint.
                return if (isFocused && isEnabled) focusedTextPaint else unfocusedTextPaint
            }

            override fun avatarTextPaint(): SizedTextPaint {
                return avatarPaint
            }

            override fun tokenPaint(): Paint? {
                // No background outside edit mode; unlike the text paint, the enabled state is not
                // checked here.
                return if (!editMode) null else if (isFocused) focusedBgPaint else unfocusedBgPaint
            }

            override fun tokenGradientPaint(): Paint? {
                // Don't display gradient if edit mode isn't enabled or if the text isn't truncated
                return if (!editMode || !_isTextTruncated) {
                    null
                } else if (isFocused) focusedTokenGradientPaint else unfocusedTokenGradientPaint

            }

            override fun getGradientWidth(): Float {
                return gradientWidth
            }

            override fun avatarCircleDiameter(): Float {
                return resolvedCircleDiameter
            }

            // cacheRequestResult is one shared object, so each call overwrites the previous result
            // and returns the same instance.
            override fun getContactImage(imageId: String, width: Int, height: Int, cacheEnabled: Boolean): FallibleResult<Bitmap> {
                cache.startRequestSet()
                cache.request(imageId, width, height, contactImageSize, contactImageSize, cacheEnabled, ScaleType.PreserveAspect,
                        cacheRequestResult)
                cache.endRequestSet()

                return cacheRequestResult
            }

            override fun getContactVerticalLineGapPercentage(): Double {
                return 0.0
            }

            override fun shouldTruncatePillForOversizedText(): Boolean {
                return false
            }
        }
    }

    /**
     * Only bounded widths (EXACTLY or AT_MOST) reach the span; under UNSPECIFIED the span keeps
     * its earlier limit, which starts at Integer.MAX_VALUE. For example, an AT_MOST 200 spec with
     * a 250px run truncates the run to 200 and sets _isTextTruncated true.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val mode = MeasureSpec.getMode(widthMeasureSpec)
        if (mode != MeasureSpec.UNSPECIFIED) {
            _isTextTruncated = _contactSpan.truncateOversizedText(MeasureSpec.getSize(widthMeasureSpec))
        }
    }

    /**
     * Replaces TextView's default. It consumes no keys or motion and only puts the caret at 0 on
     * initialize and focus.
     */
    override fun getDefaultMovementMethod(): MovementMethod {
        return ContactTokenMovementMethod()
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)

        // Force all selected text by default when focused
        if (selStart != 0 || selEnd != getText().length) {
            // The cast holds because initText sets the text as SPANNABLE. The resulting callback
            // with 0..length fails the check above, so this re-entry stops after one step.
            Selection.setSelection((getText() as Spannable), 0, getText().length)
        }
    }

    /**
     * Applied after every input type change, including the one in init, because super may change
     * the scrolling setting.
     */
    override fun setInputType(inputType: Int) {
        super.setInputType(inputType)
        setHorizontallyScrolling(false)
    }

    /**
     * Creates and configures a contact paint.
     *
     * @param textSize text size to configure the paint to use.
     * @param focused focused state to configure the paint to use.
     * @return the newly created contact paint.
     */
    private fun createContactPaint(textSize: Float, focused: Boolean, typeface: Typeface?): SizedTextPaint {
        // setPaintTypeface supplies the colour and the default typeface; a non-null typeface
        // argument replaces the typeface afterwards and leaves the colour as it is.
        val textPaint = SizedTextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG or Paint.SUBPIXEL_TEXT_FLAG)

        // Set the actual text styles

        val colorId = if (focused) R.color.selected_token_text_color else R.color.unselected_token_text_color

        FontUtil.setPaintTypeface(textPaint, AppController.getInstance().getDefaultTypeface(),
                ResourcesCompat.getColor(getResources(), colorId, getContext().theme), 0, false, false)
        textPaint.setTextAlign(Paint.Align.LEFT)
        textPaint.setStrokeWidth(1f)
        textPaint.setStyle(Paint.Style.FILL)

        textPaint.setTextSize(textSize)
        if (typeface != null) {
            textPaint.setTypeface(typeface)
        }

        return textPaint
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered again after a detach; removing first keeps a single registration.
        _bitmapCache.removeLoadCallback(_bitmapCallback)
        _bitmapCache.addLoadCallback(_bitmapCallback)
    }

    /**
     * Stops cache callbacks while the view is off screen; because of the weak reference inside the
     * callback, the registration alone does not keep the view alive.
     */
    override fun onDetachedFromWindow() {
        _bitmapCache.removeLoadCallback(_bitmapCallback)
        super.onDetachedFromWindow()
    }

    /**
     * Returns the display name set by initText, falling back to View's default only when the text
     * is null.
     */
    override fun toString(): String {
        val text = getText()
        return if (text != null) {
            text.toString()
        } else super.toString()

    }

    /* Simple reuseable listener which uses a weak reference */
    private class ImageLoadedCallback(token: ContactTokenView) : BitmapCache.LoadCallback {
        /**
         * A weak reference, so being registered with the cache does not keep the token reachable.
         */
        private val contactToken = WeakReference<ContactTokenView>(token)

        override fun onLoaded(idString: String?, measuredWidth: Int, measuredHeight: Int, scaleType: ScaleType?) {
            val token = contactToken.get()
            // Skips null ids and images of other contacts; a match only invalidates, it does not
            // remeasure.
            if (token != null && idString != null && token.containsImage(idString)) {
                token.invalidate()
            }
        }
    }

    inner class ContactTokenMovementMethod : MovementMethod {
        override fun initialize(widget: TextView?, text: Spannable?) {
            // Only a caret at 0; onSelectionChanged then widens it to the whole text.
            Selection.setSelection(text, 0)
        }

        override fun onKeyDown(widget: TextView?, text: Spannable?, keyCode: Int, event: KeyEvent?): Boolean {
            return false
        }

        override fun onKeyUp(widget: TextView?, text: Spannable?, keyCode: Int, event: KeyEvent?): Boolean {
            return false
        }

        override fun onKeyOther(widget: TextView?, buffer: Spannable?, event: KeyEvent?): Boolean {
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

        /**
         * Reporting false tells TextView this method does not support arbitrary selection, which
         * fits the all-or-nothing selection kept by onSelectionChanged.
         */
        override fun canSelectArbitrarily(): Boolean {
            return false
        }
    }
}
