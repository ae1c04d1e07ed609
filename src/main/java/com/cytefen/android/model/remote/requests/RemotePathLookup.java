/*
 * Maps local object-type names to the plural path segments used in server URIs.
 */
package com.cytefen.android.model.remote.requests;

public enum RemotePathLookup
{
    sheet("sheets"),
    report("reports"),
    sight("sights"),
    workspace("workspaces"),
    folder("folders"),
    row("rows"),
    comment("comments"),
    template("templates");

    public final String m_remotePath;

    RemotePathLookup(String remotePath)
    {
        this.m_remotePath = remotePath;
    }

    public static String getRemotePath(String localPath)
    {
        if (localPath == null)
        {
            return null;
        }

        // valueOf needs an exact constant name: "sight" yields "sights", while "Sight" or an
        // unknown name throws IllegalArgumentException.
        return RemotePathLookup.valueOf(localPath).m_remotePath;
    }
}
