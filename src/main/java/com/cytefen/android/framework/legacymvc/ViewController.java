package com.cytefen.android.framework.legacymvc;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.cytefen.android.framework.activity.CytefenActivity;

/**
 * Every callback except onActivityResult is annotated to run on the main thread.
 */
public interface ViewController {
    @MainThread
    void onCreate(CytefenActivity activity, ViewControllerHost host);

    @MainThread
    View createView(final ViewGroup container);

    /**
     * Called before corresponding view is removed from view hierarchy and before {@link #onDestroy}. <br/>
     * Only called in case of orientation change when there will be another {@link #createView} call later on <br/>
     * Should be used when preparing view to be destroyed
     */
    @MainThread
    default void onDestroyPreAnimation() {
    }

    /**
     * One of the callbacks after views associated with it were removed from view hierarchy. <br/>
     * Can also be called when corresponding BaseFragment is removed from its state, check {@code isFinishing}
     * to determine fragment's state. <br/>
     * If you need to execute something right before {@link #onDestroy} or before view is removed - override
     * another callback {@link #onDestroyPreAnimation}
     * @param isFinishing currently associated activity or fragment is finishing. standard hook for fragment.onDestroy callback
     */
    @MainThread
    void onDestroy(boolean isFinishing);

    /**
     * Can also be called when corresponding BaseFragment is resumed, starting its lifecycle <br/>
     * If you need to handle fragment's creation, please use {@link #onCreate}
     */
    @MainThread
    default void onStart() {}

    /**
     * Controllers that report no screen of their own leave this empty.
     */
    @MainThread
    default void reportMetricsScreen() {}

    /**
     * Return true to consume the back press. ViewControllerDelegate reports false when there is no
     * controller.
     */
    @MainThread
    boolean onBackPressed();

    /**
     * Describes how the action bar should look. ViewControllerDelegate passes null up when there
     * is no controller, so callers of the delegate must accept null.
     */
    @MainThread
    ActionBarState onActionBarUpdate();

    /**
     * Carries no thread annotation, unlike the other callbacks.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
