/*
 * Feeds an overflow menu list by showing each OverflowMenuItem as a row, with an optional header
 * view before the items and an optional footer view after them. Positions count those extra views,
 * so getCount, getItemViewType, isEnabled and getView all share one mapping: the header is
 * position 0 and the footer is the last position. Each item row keeps a holder in its view tag.
 * The holder's click and switch listeners read the item that holder last showed and pass it to
 * Callback.
 */
package com.cytefen.android.ux.overflowmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.cytefen.android.util.Assume;
import com.cytefen.android.ux.R;

import java.util.List;

public final class OverflowMenuListAdapter extends ArrayAdapter<OverflowMenuItem> {
    /**
     * Receives row events; both methods get the item the row was last bound to, not a list
     * position.
     */
    public interface Callback {
        void onItemClicked(@NonNull OverflowMenuItem overflowMenuItem);

        void onItemChecked(@NonNull OverflowMenuItem overflowMenuItem, boolean isChecked);
    }

    public final Callback m_callback;

    @Nullable
    public View m_header;

    @Nullable
    public View m_footer;

    public OverflowMenuListAdapter(@NonNull Context context, @NonNull List<OverflowMenuItem> items,
            @NonNull Callback callback) {
        // The layout id passed here does not build rows, because getView inflates each row itself
        // and never calls the superclass version.
        super(context, R.layout.overflow_menu_item, items);
        m_callback = callback;
    }

    /**
     * Setting or clearing the header shifts every item position by one, so the list is told to
     * rebuild.
     */
    public void setHeader(@Nullable View header) {
        m_header = header;
        notifyDataSetChanged();
    }

    public void setFooter(@Nullable View footer) {
        m_footer = footer;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Header and footer rows are never enabled as list items, and every item row is enabled
        // here whatever its own enabled flag; that flag only goes to the row view in update.
        return !isHeaderPosition(position) && !isFooterPosition(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 0 marks an item row; any other type is the header or the footer.
        if (getItemViewType(position) == 0) {
            // A header occupies position 0, so item indices are shifted by one.
            OverflowMenuItem item = Assume.notNull(getItem(position - (m_header != null ? 1 : 0)));
            // The layout and holder are chosen by subtype when a new view is inflated. A
            // recycled view is reused only when its holder matches the item's subtype.
            boolean withBadge = item.getSubType() == OverflowMenuItem.SubType.SUBTYPE_WITH_BADGE;
            // A null tag or a ViewHolder tag makes instanceof false, so such a recycled view is
            // kept only for an item without a badge.
            if (convertView == null || (convertView.getTag() instanceof ViewHolderWithBadge) != withBadge) {
                if (withBadge) {
                    convertView = View.inflate(getContext(), R.layout.overflow_menu_with_badge, null);
                    convertView.setTag(new ViewHolderWithBadge(convertView));
                } else {
                    convertView = View.inflate(getContext(), R.layout.overflow_menu_item, null);
                    convertView.setTag(new ViewHolder(convertView));
                }
            }
            // Both holder kinds extend ViewHolderBase, so update runs the override of the holder
            // chosen above.
            ViewHolderBase holder = (ViewHolderBase) convertView.getTag();
            holder.update(item);
            return convertView;
        }

        if (isFooterPosition(position)) {
            return Assume.notNull(m_footer);
        } else if (isHeaderPosition(position)) {
            return Assume.notNull(m_header);
        }

        // getItemViewType returns non-zero only for header or footer positions, so the mapping
        // above never leads here.
        throw new IllegalStateException();
    }

    @Override
    public int getCount() {
        // Example: 3 items with both header and footer give 5; with only a footer they give 4.
        int headCount = 0;
        if (m_footer != null) {
            ++headCount;
        }
        if (m_header != null) {
            ++headCount;
        }
        return super.getCount() + headCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with header, footer and 3 items: position 0 gives 1, positions 1 to 3 give 0 and
        // position 4 gives 2. With only a footer, the footer at position 3 gives 1, so the type
        // numbers depend on which extra views are set.
        if (isHeaderPosition(position)) {
            return 1;
        } else if (isFooterPosition(position)) {
            return m_header != null ? 2 : 1;
        }

        return 0;
    }

    public final boolean isHeaderPosition(int position) {
        return m_header != null && position == 0;
    }

    public final boolean isFooterPosition(int position) {
        // Uses the count with the extra views included, so with 3 items and a footer the footer is
        // position 3, or 4 when a header is also set.
        return m_footer != null && position == getCount() - 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay above the largest type getItemViewType returns, which is 2.
        return 3;
    }

    /**
     * Holds one row's views and the item the row was last bound to; listeners find the holder
     * again through view tags.
     */
    public class ViewHolderBase {
        public final View root;
        public final TextView title;
        public final ImageView image;

        public OverflowMenuItem holdingItem;

        public ViewHolderBase(@NonNull View root) {
            this.root = root;
            this.image = (ImageView) root.findViewById(R.id.image);
            this.title = (TextView) root.findViewById(R.id.text);

            // This listener is shared by all rows and reads the holder from the root's tag, which
            // getView sets right after construction.
            root.setOnClickListener(m_onClickListener);
        }

        public void update(@NonNull OverflowMenuItem item) {
            root.setContentDescription(item.getContentDescription());
            root.setId(item.getItemId());
            root.setEnabled(item.isEnabled());
            title.setText(item.getTitle());
            image.setImageDrawable(item.getIcon());
            // Set last, so once update returns the listeners act on the item now shown.
            holdingItem = item;
        }

        /**
         * Null or empty text hides the whole container view, not just the text view.
         */
        public void displayTextOrHideView(@Nullable String text, TextView textView, View view) {
            if (text == null || text.isEmpty()) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
        }
    }

    public final class ViewHolderWithBadge extends ViewHolderBase {
        public final TextView badgeText;
        public final View badge;

        public ViewHolderWithBadge(@NonNull View root) {
            super(root);
            badgeText = root.findViewById(R.id.new_badge);
            badge = root.findViewById(R.id.new_badge_container);
        }

        @Override
        public void update(@NonNull OverflowMenuItem item) {
            // The badge shows only when the item has badge text; otherwise its container is gone.
            displayTextOrHideView(item.getBadgeText(), badgeText, badge);
            super.update(item);
        }
    }

    public final class ViewHolder extends ViewHolderBase {
        public final SwitchCompat checkable;

        public ViewHolder(View root) {
            super(root);
            checkable = (SwitchCompat) root.findViewById(R.id.checkbox);
            // Tagging the switch with its holder lets the shared checked listener map a toggle
            // back to the row's item.
            checkable.setTag(this);
        }

        @Override
        public void update(@NonNull OverflowMenuItem item) {
            if (item.isCheckable()) {
                checkable.setVisibility(View.VISIBLE);
                // The listener is removed while the state is set, so binding a recycled row to a
                // new item does not report a check change to Callback.
                checkable.setOnCheckedChangeListener(null);
                checkable.setChecked(item.isChecked());
                checkable.setOnCheckedChangeListener(m_checkedChangedListener);
            } else {
                checkable.setVisibility(View.GONE);
            }

            super.update(item);
        }
    }

    public final CompoundButton.OnCheckedChangeListener m_checkedChangedListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This listener is attached only in ViewHolder.update, and that switch is
                    // tagged with its ViewHolder, so the cast holds.
                    ViewHolderBase holder = (ViewHolder) buttonView.getTag();
                    m_callback.onItemChecked(Assume.notNull(holder.holdingItem), isChecked);
                }
            };

    public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(@NonNull View v) {
            // v is a row root, whose tag is the holder set in getView.
            ViewHolderBase holder = (ViewHolderBase) v.getTag();
            m_callback.onItemClicked(Assume.notNull(holder.holdingItem));
        }
    };
}
