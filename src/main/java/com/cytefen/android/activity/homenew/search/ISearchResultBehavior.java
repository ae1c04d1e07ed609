/*
 * Lets each kind of search result plug its own handling into the screen lifecycle: creation,
 * loading a result, action mode and destruction.
 */
package com.cytefen.android.activity.homenew.search;

import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.model.Search;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;

interface ISearchResultBehavior
{
    void onCreate(CytefenActivity activity, ViewControllerHost host);

    void loadResult(Search.Result result);

    boolean onEnterActionModeForSearchResult(Search.Result result);

    void onDestroy();
}
