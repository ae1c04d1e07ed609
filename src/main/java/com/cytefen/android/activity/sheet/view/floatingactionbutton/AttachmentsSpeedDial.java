/*
 * Hosts a floating action button that opens and closes a small vertical menu of up to three
 * attachment actions: take a photo, add a file and add a link. Construction inflates the layout
 * and checks once whether the device has a camera. setListener then makes the FAB toggle the dial,
 * and makes each action button close the dial before calling back. openSpeedDial places each shown
 * button over the FAB and animates it upward into a stack; closeSpeedDial turns the FAB back and
 * hides the buttons at once. m_fabOpen guards both methods, so a repeated open or close does
 * nothing.
 */
package com.cytefen.android.activity.sheet.view.floatingactionbutton;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cytefen.android.R;
import com.cytefen.android.util.DeviceUtil;

public class AttachmentsSpeedDial extends LinearLayout
{
    ///////////////////////////////////////////////////////////////////////////
    // Member Variables
    ///////////////////////////////////////////////////////////////////////////

    private boolean m_fabOpen;
    /**
     * Receives the three action callbacks. It may be null, in which case tapping an action only
     * closes the dial.
     */
    private AttachmentsSpeedDialClickListener m_listener;
    /**
     * Set once in init. When false, the photo button is never shown.
     */
    private boolean m_hasCamera;
    /**
     * When true, openSpeedDial skips the link button, so the remaining buttons stack one slot
     * lower.
     */
    private boolean m_disableAddLink;
    /**
     * Holds the FAB's content description, saved on each open and given back to the FAB on close.
     * It stays null until the first open.
     */
    private CharSequence m_fabDescription;


    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////

    public AttachmentsSpeedDial(Context context)
    {
        super(context);
        init(context);
    }

    public AttachmentsSpeedDial(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public AttachmentsSpeedDial(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////

    public void setListener(AttachmentsSpeedDialClickListener listener)
    {
        // The dial only works after this call: until then the FAB has no click listener, so
        // tapping it neither opens nor closes the dial. A null listener still wires up the
        // toggling.
        m_listener = listener;
        ((FloatingActionButton)findViewById(R.id.speedDialFab)).setListener(new FloatingActionButton.FloatingActionButtonClickListener() {
            @Override
            public void onFloatingActionButtonClicked()
            {
                if (m_fabOpen)
                {
                    closeSpeedDial();
                }
                else
                {
                    openSpeedDial();
                }
            }
        });

        ((SpeedDialButton)findViewById(R.id.speedDialTakePhoto)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each action closes the dial before the callback, so isOpen() already returns
                // false inside the callback.
                closeSpeedDial();
                if (m_listener != null)
                {
                    m_listener.onTakePictureButtonClicked();
                }
            }
        });

        ((SpeedDialButton)findViewById(R.id.speedDialAddFile)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeSpeedDial();
                if (m_listener != null)
                {
                    m_listener.onAddFileButtonClicked();
                }
            }
        });

        ((SpeedDialButton)findViewById(R.id.speedDialAddLink)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeSpeedDial();
                if (m_listener != null)
                {
                    m_listener.onAddLinkButtonClicked();
                }
            }
        });
    }

    public void setDisableAddLink(boolean disableAddLink)
    {
        // Passing false only clears the flag; the link button becomes visible again through
        // initSpeedDialButton on the next open.
        m_disableAddLink = disableAddLink;
        if (disableAddLink)
        {
            findViewById(R.id.speedDialAddLink).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing if the dial is already closed.
     */
    public void close()
    {
        closeSpeedDial();
    }


    ///////////////////////////////////////////////////////////////////////////
    // Public Properties
    ///////////////////////////////////////////////////////////////////////////

    public boolean isOpen() { return m_fabOpen; }


    ///////////////////////////////////////////////////////////////////////////
    // Private methods
    ///////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("deprecation")
    private void openSpeedDial()
    {
        // This guard stops a second open from rerunning the animations and from overwriting
        // m_fabDescription with the null that setTooltip(null) leaves below.
        if (m_fabOpen)
        {
            return;
        }

        Resources resources = getResources();
        int fabDiameter = resources.getDimensionPixelSize(R.dimen.fab_diameter);
        int baseOffsetX = fabDiameter / 2;
        int buttonRadius = resources.getDimensionPixelSize(R.dimen.speed_dial_button_diameter) / 2;
        // This shift centres a button horizontally on the FAB. For example, with a 56 px FAB and
        // 40 px buttons, 28 - 20 puts the button's left edge 8 px right of the FAB's left edge.
        int buttonOffsetX = baseOffsetX - buttonRadius;
        int spacing = resources.getDimensionPixelSize(R.dimen.speed_dial_bottom_margin);

        FloatingActionButton fabView = (FloatingActionButton)findViewById(R.id.speedDialFab);
        float originX = fabView.getX();
        float originY = fabView.getY();
        // The FAB turns 45 degrees over 180 ms while the dial is open; closeSpeedDial turns it
        // back to 0.
        fabView.animate().setDuration(180).rotation(45);

        // buttons start centered above the FAB and slide up one FAB diameter apart
        float startXPos = originX + buttonOffsetX;
        // The starting Y puts each button's top edge spacing plus half a button above the FAB's
        // top edge.
        float startYPos = originY - spacing - buttonRadius;
        // yMod is how far the next button travels upward, and it grows by one FAB diameter per
        // button shown. With a 20 px radius and a 56 px FAB, the link moves -20, the file -76 and
        // the photo -132. With the link disabled, the file moves -20 and the photo -76.
        float yMod = -buttonRadius;

        if (!m_disableAddLink)
        {
            initSpeedDialButton(R.id.speedDialAddLink, startXPos, startYPos).animate().setDuration(200).alpha(1f).scaleX(1f).scaleY(1f).yBy(yMod);
            yMod -= fabDiameter;
        }

        initSpeedDialButton(R.id.speedDialAddFile, startXPos, startYPos).animate().setDuration(200).alpha(1f).scaleX(1f).scaleY(1f).yBy(yMod);
        if (m_hasCamera)
        {
            // Without a camera the photo button stays hidden, and closeSpeedDial leaves it alone.
            initSpeedDialButton(R.id.speedDialTakePhoto, startXPos, startYPos).animate().setDuration(200).alpha(1f).scaleX(1f).scaleY(1f).yBy(yMod-fabDiameter);
        }
        else
        {
            ((SpeedDialButton)findViewById(R.id.speedDialTakePhoto)).setVisibility(View.INVISIBLE);
        }

        // While the dial is open the FAB has no tooltip and no content description. closeSpeedDial
        // restores both from the content description saved here.
        m_fabDescription = fabView.getContentDescription();
        fabView.setTooltip(null);
        m_fabOpen = true;
    }

    /**
     * Resets a button to the same start state on every open: visible, above the FAB, faint and
     * half size. The reset matters because yBy moves relative to the current Y; without it, each
     * open would push the buttons further up. It also copies the button's content description into
     * its long-press tooltip.
     */
    private SpeedDialButton initSpeedDialButton(int buttonId, float startXPos, float startYPos)
    {
        SpeedDialButton button = (SpeedDialButton)findViewById(buttonId);
        button.setVisibility(View.VISIBLE);
        button.setX(startXPos);
        button.setY(startYPos);
        button.setAlpha(0.1f);
        button.setScaleX(0.5f);
        button.setScaleY(0.5f);
        button.setTooltip(button.getContentDescription());
        return button;
    }

    private void closeSpeedDial()
    {
        // The early return also stops a close before any open from giving the FAB the still-null
        // m_fabDescription.
        if (!m_fabOpen) return;

        FloatingActionButton fabButton = (FloatingActionButton)findViewById(R.id.speedDialFab);
        ImageButton addImage = (SpeedDialButton)findViewById(R.id.speedDialTakePhoto);
        ImageButton addFile = (SpeedDialButton)findViewById(R.id.speedDialAddFile);
        ImageButton addLink = (SpeedDialButton)findViewById(R.id.speedDialAddLink);

        fabButton.animate().setDuration(70).rotation(0);
        fabButton.setTooltip(m_fabDescription);
        // The buttons vanish at once instead of animating back. The next open puts them in place
        // again.
        addFile.setVisibility(View.INVISIBLE);
        addLink.setVisibility(View.INVISIBLE);

        if (m_hasCamera)
        {
            addImage.setVisibility(View.INVISIBLE);
        }


        m_fabOpen = false;
    }


    private void init(Context context)
    {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children here, so every
        // findViewById in this class finds them.
        inflater.inflate(R.layout.view_attachments_speed_dial, this);

        // Checked only here, once per instance.
        m_hasCamera = DeviceUtil.deviceHasCamera(context);
    }


    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Gives the FAB a long-press tooltip that matches the content description from the layout.
        // Android runs this after the view is inflated from XML.
        FloatingActionButton fabView = findViewById(R.id.speedDialFab);
        fabView.setTooltip(fabView.getContentDescription());
    }


    ///////////////////////////////////////////////////////////////////////////
    // Listener stuff
    ///////////////////////////////////////////////////////////////////////////

    public interface AttachmentsSpeedDialClickListener {
        /**
         * Each method is called after the dial has closed, one method per action button.
         */
        void onTakePictureButtonClicked();
        void onAddFileButtonClicked();
        void onAddLinkButtonClicked();
    }
}
