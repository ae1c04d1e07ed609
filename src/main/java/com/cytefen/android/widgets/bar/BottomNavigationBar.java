/*
 * Hosts a bottom navigation bar as a FrameLayout that centres one BottomNavigationMenuView driven
 * by a BottomNavigationMenu. The constructor creates both and links them to each other. It then
 * applies the styled item background and optional menu resource, and installs the menu callback
 * that forwards selections to the public listener. Items come from inflateMenu or getMenu, and
 * setCurrent and getCurrent delegate to the menu view.
 */
package com.cytefen.android.widgets.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.R;

public final class BottomNavigationBar extends FrameLayout
{
    /**
     * Listener for handling selection events on bottom navigation items.
     */
    public interface OnNavigationItemSelectedListener
    {
        boolean onNavigationItemSelected(@NonNull MenuItem item);
    }

    private final BottomNavigationMenu m_menu;
    private final BottomNavigationMenuView m_menuView;

    private OnNavigationItemSelectedListener m_listener;

    public BottomNavigationBar(@NonNull Context context)
    {
        this (context, null);
    }

    public BottomNavigationBar(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this (context, attrs, 0);
    }

    public BottomNavigationBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
        m_menu = new BottomNavigationMenu (context);
        m_menuView = new BottomNavigationMenuView (context);
        LayoutParams params = new LayoutParams (
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        m_menuView.setLayoutParams (params);

        // Both links must exist before inflateMenu below runs, because adds dispatch to the view
        // through the menu and buildMenuView reads the menu.
        m_menu.setMenuView (m_menuView);
        m_menuView.initialize (m_menu);

        TypedArray typedArray = getContext().obtainStyledAttributes (
            attrs, R.styleable.BottomNavigationBar, defStyleAttr, 0);
        try
        {
            // Index 0 of the styleable supplies the item background and index 2 the menu resource.
            // Each is applied only when present, and the array is recycled even if inflation
            // throws.
            if (typedArray.hasValue (0))
            {
                m_menuView.setItemBackgroundRes (typedArray.getResourceId (0, 0));
            }

            if (typedArray.hasValue (2))
            {
                inflateMenu (typedArray.getResourceId (2, 0));
            }
        }
        finally
        {
            typedArray.recycle();
        }

        addView (m_menuView, params);

        // This is set after inflation, so selections fired while inflating see a null callback and
        // dispatchMenuItemSelected returns false for them.
        m_menu.setCallback (new BottomNavigationMenu.Callback()
        {
            @Override
            public boolean onMenuItemSelected (MenuItem item)
            {
                // Yields true only when a listener is set and it returns false for the item; with
                // no listener the result is false.
                return m_listener != null && !m_listener.onNavigationItemSelected (item);
            }
        });
    }

    public void setOnNavigationItemSelectedListener (@Nullable OnNavigationItemSelectedListener listener)
    {
        m_listener = listener;
    }

    @NonNull
    public Menu getMenu()
    {
        return m_menu;
    }

    public void inflateMenu (int resId)
    {
        // Suspending updates makes the dispatch from each add during inflation return without
        // touching the view, so the view is built once afterwards by buildMenuView.
        m_menu.setUpdateSuspended (true);
        MenuInflater inflater = new MenuInflater (getContext());
        inflater.inflate (resId, m_menu);
        m_menu.setUpdateSuspended (false);
        m_menuView.buildMenuView();
    }

    public void setCurrent (int menuId)
    {
        m_menuView.setCurrent (menuId);
    }

    public MenuItem getCurrent()
    {
        return m_menuView.getCurrent();
    }
}
