/*
 * Base for serializable launch links that name a server region and resolve either locally or
 * remotely through a session. getId returns null unless a subclass overrides it.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.model.ServerRegion;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.smsheet.async.CallbackFuture;

import java.io.Serializable;

public abstract class BaseLaunchLink implements Serializable
{
    public CytefenItemId getId()
    {
        return null;
    }

    public abstract ServerRegion getServerRegion();

    public abstract LinkResolver.Result resolveLocal();

    public abstract CallbackFuture<LinkResolver.Result> resolveRemote(Session session);
}
