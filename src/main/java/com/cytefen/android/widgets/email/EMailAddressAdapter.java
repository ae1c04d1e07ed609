/*
 * Gives ResourceMergedContactAdapter a distinct email type, passing null, null and zero to its
 * parent constructor.
 */
package com.cytefen.android.widgets.email;

import com.cytefen.android.contacts.model.ResourceMergedContactAdapter;

/** {@link ResourceMergedContactAdapter} derivative used for EMails */
public final class EMailAddressAdapter extends ResourceMergedContactAdapter
{
    protected EMailAddressAdapter()
    {
        super(null, null, 0);
    }
}
