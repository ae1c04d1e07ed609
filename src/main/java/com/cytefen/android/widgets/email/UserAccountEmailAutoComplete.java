package com.cytefen.android.widgets.email;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.autofill.AutofillManager;
import android.view.autofill.AutofillValue;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ScaleUtils;
import com.cytefen.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Email field whose drop-down lists device account emails, leaving out the names of accounts of
 * type "cytefen.com". The list is only rebuilt while the platform autofill service is disabled.
 */
public class UserAccountEmailAutoComplete extends AppCompatAutoCompleteTextView
{
    public interface UserAccountListener
    {
        void onUserAccountSelected();
    }

    private UserAccountListener m_userAccountListener;

    /** Filtered list of user account email addresses available for auto complete */
    private final List<String> m_emailList = new ArrayList<>();

    /** Adapter for auto complete user email */
    private ArrayAdapter<String> m_userEmailAddressAdapter;

    /** A lock that is used to protect the email list */
    private final Object mLock = new Object();

    public UserAccountEmailAutoComplete(final Context context)
    {
        super(context);
    }

    public UserAccountEmailAutoComplete(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public UserAccountEmailAutoComplete(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /** Sets the user email selected listener to receive callback when selected an user account from the drop down */
    public void setUserAccountSelectedListener(final UserAccountListener listener)
    {
        m_userAccountListener = listener;
    }

    /**
     * Reloads the list, keeping only addresses that start with the given text. Only valid once
     * init has created the adapter, i.e. after inflation outside edit mode.
     */
    public void refreshUserAccounts(final CharSequence text)
    {
        updateAccountsDropDown(text);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Layout previews run in edit mode, where the account manager lookup and adapter setup are
        // skipped.
        if (!isInEditMode())
        {
            init();
        }
    }

    private void init()
    {
        // The adapter wraps m_emailList itself, so refilling that list and notifying the adapter
        // is how the drop-down contents change.
        m_userEmailAddressAdapter = new DropDownListAdapter(getContext(), R.layout.email_account_dropdown, R.id.text1, m_emailList);
        setAdapter(m_userEmailAddressAdapter);
        setThreshold(0);

        // A click opens the list even before any text is typed. It is skipped for an empty list,
        // which would show an empty drop-down.
        setOnClickListener(view -> {
            if (!m_emailList.isEmpty())
            {
                showDropDown();
            }
        });

        setOnItemClickListener((adapterView, view, i, l) -> {
            if (m_userAccountListener != null)
            {
                m_userAccountListener.onUserAccountSelected();
            }
        });

        updateAccountsDropDown(null);
    }

    @Override
    @TargetApi(26)
    public void autofill(AutofillValue value)
    {
        // Super runs first so the filled text is in place before the listener reacts to it.
        super.autofill(value);

        // If the value put in place by autofill looks like an email, treat it as though it has been selected.
        if (value.isText() && m_userAccountListener != null && EMailAddress.isValidAddress(value.getTextValue().toString()))
        {
            m_userAccountListener.onUserAccountSelected();
        }
    }

    private void updateAccountsDropDown(final CharSequence filterText)
    {
        // Order matters: the adapter is notified and the height sized only after the list has been
        // rebuilt.
        loadEmailsFromAccounts(filterText);
        m_userEmailAddressAdapter.notifyDataSetChanged();
        adjustDropdownHeight();
    }

    private void loadEmailsFromAccounts(final CharSequence filterText)
    {
        Account[] accounts = null;
        Account[] cytefenAccounts = null;

        // Only do the AutoComplete dropdown if the autofill service is disabled.
        AutofillManager autofillManager = getContext().getSystemService(AutofillManager.class);
        // Returns before the list is cleared, so whatever it held is kept as it was.
        if ((autofillManager != null) && autofillManager.isEnabled()) {
            return;
        }

        CytefenAccountManager accountManager = AppController.getInstance().getAccountManager(getContext());

        try
        {
            accounts = accountManager.getAccounts();
        }
        catch (SecurityException ex)
        {
            // Access to the account list may be denied; treat as no accounts
        }

        try
        {
            cytefenAccounts = accountManager.getAccountsByType("cytefen.com");
        }
        catch (SecurityException ex)
        {
            // Access to the account list may be denied; treat as no accounts
        }

        // Filtering reads this list on a background thread, so the rebuild happens under mLock.
        synchronized (mLock)
        {
            m_emailList.clear();

            // No readable accounts, whether there are none or access was denied, leaves the list
            // empty.
            if ((accounts == null) || (accounts.length == 0))
            {
                return;
            }

            String filter = null;
            if (!StringUtil.isBlank(filterText))
            {
                filter = toLowerCase(filterText.toString());
            }

            for (Account account: accounts)
            {
                String email = toLowerCase(account.name);
                if ((email != null) &&
                    EMailAddress.isValidAddress(email) &&
                    !m_emailList.contains(email))
                {
                    if (filter != null)
                    {
                        if (email.startsWith(filter))
                        {
                            m_emailList.add(email);
                        }
                    }
                    else
                    {
                        m_emailList.add(email);
                    }
                }
            }

            if ((cytefenAccounts == null) || (cytefenAccounts.length == 0))
            {
                return;
            }

            // Drops addresses that already name an account of type "cytefen.com". The list
            // holds no duplicates, so one remove clears each of them.
            for (Account account:cytefenAccounts)
            {
                String email = toLowerCase(account.name);
                if (email != null)
                {
                    m_emailList.remove(email);
                }
            }
        }
    }

    private String toLowerCase(String account)
    {
        return (account == null) ? null : account.toLowerCase();
    }

    /**
     * Each row counts as 40dp, capped at 4 rows and never below 60dp: 0 or 1 item gives 60dp, 3
     * give 120dp, 7 give 160dp.
     */
    private void adjustDropdownHeight()
    {
        int size = m_emailList.size();
        int maxSize = 4;
        if (size > maxSize)
        {
            setDropDownHeight(ScaleUtils.pixelsFromDips(getContext(), maxSize * 40));
        }
        else
        {
            setDropDownHeight(ScaleUtils.pixelsFromDips(getContext(), Math.max(size * 40, 60)));
        }
    }

    /** Custom list adapter for drop-down list of possible auto complete user account emails */
    private final class DropDownListAdapter extends ArrayAdapter<String>
    {
        private ArrayFilter m_arrayFilter;
        private ArrayList<String> mOriginalValues;

        private DropDownListAdapter(final Context context, final int layoutResourceId, final int textViewResourceId, final List<String> objects)
        {
            super(context, layoutResourceId, textViewResourceId, objects);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (view == null)
            {
                // Inflated without a parent, so layout params on the row's root view are not
                // applied.
                view = Assume.notNull(LayoutInflater.from(getContext()).inflate(R.layout.email_account_dropdown, null));
            }

            TextView text = view.findViewById(R.id.text1);
            text.setText(getItem(position));

            return view;
        }

        @Override
        public Filter getFilter()
        {
            // A single filter is created lazily and reused.
            if (m_arrayFilter == null)
            {
                m_arrayFilter = new ArrayFilter();
            }
            return m_arrayFilter;
        }

        /**
         * <p>An array filter that shows all original values, or none once the
         * supplied prefix is already a valid email address.</p>
         */
        private class ArrayFilter extends Filter
        {
            @Override
            protected FilterResults performFiltering(CharSequence prefix)
            {
                // Snapshot of m_emailList taken on the first filtering pass only; every later pass
                // reuses it.
                if (mOriginalValues == null)
                {
                    synchronized (mLock)
                    {
                        mOriginalValues = new ArrayList<>(m_emailList);
                    }
                }

                synchronized (mLock)
                {
                    List<String> values;

                    // The typed text is not matched as a prefix here. A complete valid address
                    // gives no results, so the drop-down closes; anything else gives the whole
                    // snapshot.
                    if ((prefix != null) && (EMailAddress.isValidAddress(prefix.toString())))
                    {
                        values = Collections.<String>emptyList();
                    }
                    else
                    {
                        values = new ArrayList<>(mOriginalValues);
                    }

                    FilterResults results = new FilterResults();
                    results.values = values;
                    results.count = values.size();

                    return results;
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // results.values is never put into the adapter, which keeps showing m_emailList.
                // Only the count decides between refreshing and closing.
                boolean hasFilterResult = results.count > 0;
                if (hasFilterResult)
                {
                    notifyDataSetChanged();
                    adjustDropdownHeight();
                }
                else  // Post to the main looper to update the auto complete GUI
                {
                    // Posted so the invalidate and dismiss run after the current filter-completion
                    // callback has returned.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        notifyDataSetInvalidated();
                        dismissDropDown();
                    });
                }
            }
        }
    }
}
