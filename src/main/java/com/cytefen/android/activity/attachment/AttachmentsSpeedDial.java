/*
 * A floating action button that expands into up to three mini buttons stacked above it: take
 * picture, add file and add link. init inflates the child buttons, and setListener wires all
 * clicks, so nothing responds until setListener is called. openSpeedDial places and animates the
 * enabled mini buttons and rotates the main button, and closeSpeedDial hides them again. m_fabOpen
 * makes both calls idempotent, and the enable flags decide which buttons open shows.
 */
package com.cytefen.android.activity.attachment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cytefen.android.R;
import com.cytefen.android.util.DeviceUtil;
import com.cytefen.android.ux.CytefenFloatingActionButton;

public class AttachmentsSpeedDial extends LinearLayout {
    public boolean m_fabOpen;
    public AttachmentsSpeedDialClickListener m_listener;
    /**
     * Read once in init; when it is false, openSpeedDial never shows the take-picture button.
     */
    public boolean m_hasCamera;
    public boolean m_disableAddLink;
    public boolean m_disableAddFile;
    private CharSequence m_fabDescription;

    public AttachmentsSpeedDial(Context context) {
        super(context);
        init(context);
    }

    public AttachmentsSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AttachmentsSpeedDial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public interface AttachmentsSpeedDialClickListener {
        void onTakePictureButtonClicked();
        void onAddFileButtonClicked();
        void onAddLinkButtonClicked();
    }

    /**
     * Click handlers are attached only here, so the main button does not toggle until this runs,
     * and calling it again replaces them. Each mini button closes the dial before notifying the
     * listener, so with a null listener a tap only closes the dial.
     */
    public void setListener(AttachmentsSpeedDialClickListener listener) {
        m_listener = listener;

        CytefenFloatingActionButton fab = (CytefenFloatingActionButton) findViewById(R.id.fab_main);
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_fabOpen) {
                    closeSpeedDial();
                } else {
                    openSpeedDial();
                }
            }
        });

        fab = (CytefenFloatingActionButton) findViewById(R.id.fab_take_picture);
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSpeedDial();

                if (m_listener != null) {
                    m_listener.onTakePictureButtonClicked();
                }
            }
        });

        fab = (CytefenFloatingActionButton) findViewById(R.id.fab_add_file);
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSpeedDial();

                if (m_listener != null) {
                    m_listener.onAddFileButtonClicked();
                }
            }
        });

        fab = (CytefenFloatingActionButton) findViewById(R.id.fab_add_link);
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSpeedDial();

                if (m_listener != null) {
                    m_listener.onAddLinkButtonClicked();
                }
            }
        });
    }

    /**
     * Disabling hides the view at once and makes openSpeedDial skip it. Re-enabling only clears
     * the flag, and openSpeedDial makes the view visible again on its next open.
     */
    public void setAddLinkEnabled(boolean enabled) {
        m_disableAddLink = !enabled;
        if (!enabled) findViewById(R.id.fab_add_link).setVisibility(View.GONE);
    }

    /**
     * The take-picture button is hidden as well, because openSpeedDial shows it only while files
     * are enabled.
     */
    public void setAddFileEnabled(boolean enabled) {
        m_disableAddFile = !enabled;
        if (!enabled) {
            findViewById(R.id.fab_add_file).setVisibility(View.GONE);
            findViewById(R.id.fab_take_picture).setVisibility(View.GONE);
        }
    }

    public void close() {
        closeSpeedDial();
    }

    public boolean isOpen() {
        return m_fabOpen;
    }


    public final void openSpeedDial() {
        if (m_fabOpen) return;

        Resources res = getResources();

        // Example with a 56 px main diameter, a 40 px mini diameter and a 16 px margin: fabRadius
        // is 28 and the mini radius is 20. So x = fabX + 8 centres the minis on the main button,
        // and y = fabY - 36 puts them just above it.
        int fabDiameter = res.getDimensionPixelSize(R.dimen.fab_diameter);
        int fabRadius = fabDiameter/2;
        int speedDialMiniFabRadius = res.getDimensionPixelSize(R.dimen.speed_dial_button_diameter)/2;
        int speedDialMiniFabRightMargin = res.getDimensionPixelSize(R.dimen.speed_dial_bottom_margin);

        CytefenFloatingActionButton fab = (CytefenFloatingActionButton) findViewById(R.id.fab_main);
        float fabX = fab.getX();
        float fabY = fab.getY();

        // The main button stays turned 45 degrees while the dial is open; closeSpeedDial turns it
        // back to 0.
        fab.animate().setDuration(180L).rotation(45.0f);

        //align add link with add file
        float x = fabX + (fabRadius - speedDialMiniFabRadius);
        float y = fabY - speedDialMiniFabRightMargin - speedDialMiniFabRadius;
        // Each shown button climbs one main diameter further than the one before it. With the
        // numbers above, link moves by -20, file by -76 and camera by -132. If link is disabled,
        // file moves by -20 and camera by -76, so no gap is left.
        int offsetY = -speedDialMiniFabRadius;

        if (!m_disableAddLink) {
            initSpeedDialButton(R.id.fab_add_link, x, y)
                    .animate()
                    .setDuration(200L)
                    .alpha(1.0f)
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .yBy(offsetY);
            offsetY -= fabDiameter;
        }

        if (!m_disableAddFile) {
            initSpeedDialButton(R.id.fab_add_file, x, y)
                    .animate()
                    .setDuration(200L)
                    .alpha(1.0f)
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .yBy(offsetY);
        }

        if (m_hasCamera && !m_disableAddFile) {
            initSpeedDialButton(R.id.fab_take_picture, x, y)
                    .animate()
                    .setDuration(200L)
                    .alpha(1.0f)
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .yBy(offsetY - fabDiameter);
        } else {
            // With no camera, or with files disabled, the take-picture button stays hidden while
            // the dial is open.
            fab = (CytefenFloatingActionButton) findViewById(R.id.fab_take_picture);
            fab.setVisibility(View.INVISIBLE);
        }


        fab = (CytefenFloatingActionButton) findViewById(R.id.fab_main);
        // The tooltip is cleared while open and restored in closeSpeedDial from the description saved here.
        m_fabDescription = fab.getContentDescription();
        fab.setTooltip(null);

        m_fabOpen = true;
    }

    /**
     * Resets a mini button to its start pose: visible at the given position, 10% opacity and half
     * scale, so the caller's animation grows it to full size. It also gives the button a tooltip
     * from its content description, and returns the button for chaining.
     */
    public final CytefenFloatingActionButton initSpeedDialButton(int res, float x, float y) {
        CytefenFloatingActionButton fab = (CytefenFloatingActionButton) findViewById(res);
        fab.setVisibility(View.VISIBLE);
        fab.setX(x);
        fab.setY(y);
        fab.setAlpha(0.1f);
        fab.setScaleX(0.5f);
        fab.setScaleY(0.5f);
        fab.setTooltip(fab.getContentDescription());
        return fab;
    }


    /**
     * Hides the mini buttons without animation while the main button spins back over 70 ms. The
     * take-picture button is hidden here only when a camera exists, because openSpeedDial already
     * hid it otherwise.
     */
    public final void closeSpeedDial() {
        if (!m_fabOpen) return;

        CytefenFloatingActionButton fabMain = (CytefenFloatingActionButton) findViewById(R.id.fab_main);
        CytefenFloatingActionButton fabTakePicture = (CytefenFloatingActionButton) findViewById(R.id.fab_take_picture);
        CytefenFloatingActionButton fabAddFile = (CytefenFloatingActionButton) findViewById(R.id.fab_add_file);
        CytefenFloatingActionButton fabAddLink= (CytefenFloatingActionButton) findViewById(R.id.fab_add_link);

        fabMain.animate().setDuration(70L).rotation(0.0f);
        fabMain.setTooltip(m_fabDescription);

        fabAddFile.setVisibility(View.INVISIBLE);
        fabAddLink.setVisibility(View.INVISIBLE);
        if (m_hasCamera) fabTakePicture.setVisibility(View.INVISIBLE);

        m_fabOpen = false;
    }

    /**
     * Every constructor runs this. It inflates the child buttons into this layout, which is why
     * findViewById finds them in the other methods, and it caches whether the device has a camera.
     */
    public final void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_attachments_speed_dial, this);

        m_hasCamera = DeviceUtil.deviceHasCamera(context);
    }

    @Override
    public void onFinishInflate () {
        super.onFinishInflate();

        CytefenFloatingActionButton fab = (CytefenFloatingActionButton) findViewById(R.id.fab_main);
        fab.setTooltip(fab.getContentDescription());
    }
}
