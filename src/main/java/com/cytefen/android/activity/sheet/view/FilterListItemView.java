/*
 * A list row for one sheet filter, or for the "no filter" entry. Its checked state lives in a
 * child CheckedTextView, so a list can treat the whole row as Checkable. setFilter fills in the
 * name, the info button and the shared icon, and stores the filter id as the info button's tag.
 * m_infoClickListener reads that tag back and passes it, along with this row, to the
 * OnInfoClickListener. Children are looked up by id on every call, so the inflated layout must
 * contain checkbox, name, info and share_image.
 */
package com.cytefen.android.activity.sheet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cytefen.android.R;
import com.cytefen.android.framework.sheetengine.filter.SheetFilter;
import com.cytefen.android.util.StringUtil;

public final class FilterListItemView extends LinearLayout implements Checkable
{
    public interface OnInfoClickListener
    {
        void onClick(final FilterListItemView v, long filterId);
    }

    @Nullable
    public OnInfoClickListener m_onInfoClickListener;

    public FilterListItemView(final Context context)
    {
        super(context);
    }

    public FilterListItemView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FilterListItemView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(final boolean b)
    {
        // Each Checkable method looks up the child again and delegates to it; the row keeps no
        // checked state of its own.
        CheckedTextView checkedTextView = findViewById(R.id.checkbox);
        checkedTextView.setChecked(b);
    }

    @Override
    public boolean isChecked()
    {
        CheckedTextView checkedTextView = findViewById(R.id.checkbox);
        return checkedTextView.isChecked();
    }

    @Override
    public void toggle()
    {
        CheckedTextView checkedTextView = findViewById(R.id.checkbox);
        checkedTextView.toggle();
    }

    public void setOnInfoClickListener(@Nullable OnInfoClickListener onInfoClickListener)
    {
        // The listener is read only when a click happens, so replacing it affects clicks on rows
        // that are already bound.
        m_onInfoClickListener = onInfoClickListener;
    }

    public void setFilter(@Nullable final SheetFilter filter)
    {
        TextView nameTextView = findViewById(R.id.name);
        View infoView = findViewById(R.id.info);
        ImageView shareImageView = findViewById(R.id.share_image);

        if (filter == null)
        {
            nameTextView.setText(getResources().getString(R.string.filter_no_filter));
            // INVISIBLE keeps the layout space. Clearing the click listener stops a recycled row
            // from firing with the previous filter's id.
            infoView.setVisibility(INVISIBLE);
            infoView.setOnClickListener(null);
            shareImageView.setVisibility(INVISIBLE);
        }
        else
        {
            String name = filter.getName();
            // A blank name falls back to the unnamed-filter string.
            if (StringUtil.isBlank(name))
            {
                name = getResources().getString(R.string.filter_unnamed_filter);
            }
            nameTextView.setText(name);

            infoView.setVisibility(VISIBLE);
            // The tag is cast back to long on click, so it must hold a boxed Long.
            infoView.setTag(filter.getId());
            infoView.setOnClickListener(m_infoClickListener);

            shareImageView.setVisibility(filter.isShared() ? VISIBLE : INVISIBLE);
        }
    }

    public final View.OnClickListener m_infoClickListener = new OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            final long filterId = (long) v.getTag();
            // With no listener set, an info click is ignored.
            if (m_onInfoClickListener != null)
            {
                m_onInfoClickListener.onClick(FilterListItemView.this, filterId);
            }
        }
    };
}
