package com.cytefen.android.util;

import android.widget.CompoundButton;

/**
 * emulate RadioGroup behavior for compound buttons that aren't radio buttons
 */
public final class CompoundButtonRadioGroup
{
  /**
   * One listener shared by every added button. It replaces any listener the button had before.
   */
  private final CompoundButton.OnCheckedChangeListener m_listener = new CompoundButton.OnCheckedChangeListener()
  {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
      // Unchecking the current selection re-checks it, so once a button is selected, one always
      // stays selected.
      if (m_selection != null && m_selection == buttonView)
      {
        // cannot set selection to off, always one option selected
        if (!isChecked)
        {
          m_selection.setChecked(true);
        }
      }
      else if (isChecked)
      {
        select(buttonView);
      }
    }
  };
  private CompoundButton m_selection;
  private OnSelectionChangedListener m_selectionChangedListener;

  public void setSelectionChangedListener(OnSelectionChangedListener listener)
  {
    m_selectionChangedListener = listener;
  }

  public void add(CompoundButton button)
  {
    // if the button begins checked, then clear the others
    if (button.isChecked())
    {
      select(button);
    }

    // listen for check changes
    button.setOnCheckedChangeListener(m_listener);
  }

  private void select(CompoundButton button)
  {
    final CompoundButton prevSelection = m_selection;
    // The selection is updated before the old button is unchecked. The resulting callback then
    // sees a non-selected button being unchecked and does nothing, instead of re-checking it.
    m_selection = button;

    // selection changing, uncheck the old button before checking the new one
    if (prevSelection != null)
    {
      prevSelection.setChecked(false);
    }

    // select the new button and notify listener
    if (m_selection != null)
    {
      // Checking an already-checked button raises no change event, so this does not re-enter the
      // listener.
      m_selection.setChecked(true);

      if (m_selectionChangedListener != null)
      {
        m_selectionChangedListener.onSelectionChanged(m_selection);
      }
    }
  }

  public interface OnSelectionChangedListener
  {
    void onSelectionChanged(CompoundButton selection);
  }
}
