package com.cytefen.android.activity.sheet;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.legacymvc.PersistentViewController;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerDelegate;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenuDelegate;
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissionsDelegate;
import com.cytefen.android.util.Assume;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a stack of view controllers for one host. The top controller is the head of m_backStack:
 * push adds at the front and peekFirst reads it.
 */
public class ViewControllerSwitcherBase implements ViewControllerDelegate, ViewControllerWithMenuDelegate, ViewControllerWithPermissionsDelegate {
    protected final ViewControllerHost m_host;

    protected final CytefenActivity m_activity;

    // A stack containing information about each controller that currently
    // is active within the activity's main activity area.
    protected final Deque<ControllerRecord> m_backStack = new ArrayDeque<>();

    /**
     * Keyed by persistence id and filled when a controller exits. A later save under the same id
     * replaces the earlier one.
     */
    private final Map<String, Bundle> m_savedControllerStates = new HashMap<>();

    //
    // Public Static Interfaces
    //
    public interface ViewPresenter {
        // Returns the view group that controller views are installed into
        ViewGroup getParentViewGroup();

        /**
         * optionalCurrentView may be null, or the same view as the one being installed.
         */
        void installView(View view, View optionalCurrentView);

        /**
         * Called to let presenters know that accessory views may want to be refreshed
         * (e.g., reload the state of the navigation menu or overflow menu)
         */
        default void invalidateAccessoryViews() {
        }

        /**
         * Implementations must call final_listener.onDone() at some point, because an animated
         * exit runs the controller's onDestroy there.
         */
        void uninstallView(final View viewToRemove, View optionalNewView, UninstallViewListener final_listener);
    }

    public interface Reloadable {
        void reloadData();
    }

    /**
     * A ViewPresenter implementation that doesn't try to retain the view hierarchy of any controller (in its target viewgroup) that isn't currently active.
     * Views of controllers that are no longer on top are removed from the hierarchy so they aren't retained by the given view group.
     */
    public static class RegenerativeViewPresenter implements ViewPresenter {
        private final ViewGroup m_parentViewGroup;

        public RegenerativeViewPresenter(ViewGroup parentViewGroup) {
            m_parentViewGroup = parentViewGroup;
        }

        @Override
        public ViewGroup getParentViewGroup() {
            return m_parentViewGroup;
        }

        @Override
        public void installView(View viewToInstall, View optionalCurrentView) {
            m_parentViewGroup.addView(viewToInstall);
            m_parentViewGroup.setVisibility(View.VISIBLE);

            // regenerative switcher doesn't care about whether the current view is gone, it's throwing everything away
            if (optionalCurrentView == null || optionalCurrentView == viewToInstall) {
                return;
            }

            optionalCurrentView.setVisibility(View.GONE);

            ViewGroup currentParent = (ViewGroup) optionalCurrentView.getParent();

            if (currentParent != null) {
                ((ViewGroup) optionalCurrentView.getParent()).removeView(optionalCurrentView);

                // if the currently active controller's host viewgroup is different from the one we're installing, then
                // let's make sure it's set to be gone.
                if (currentParent != m_parentViewGroup) {
                    currentParent.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void uninstallView(View currentTopView, View nextTopView, UninstallViewListener final_listener) {
            // make sure this view won't be showing anymore
            currentTopView.setVisibility(View.GONE);
            m_parentViewGroup.removeView(currentTopView);

            // if the new top view lives in a different host viewgroup, hide ourselves
            if (nextTopView != null && nextTopView.getParent() != m_parentViewGroup) {
                m_parentViewGroup.setVisibility(View.GONE);
            }

            final_listener.onDone();
        }
    }

    /**
     * A viewpresenter that slides a new view in from the right edge of the parent to X = 0,
     * and slides a removed view back out to the right edge.
     */
    public static class RegenerativeSlidingViewPresenter extends RegenerativeViewPresenter {

        private final PresenterAnimationListener m_animationListener;

        public RegenerativeSlidingViewPresenter(ViewGroup parentViewGroup, PresenterAnimationListener animationListener) {
            super(parentViewGroup);
            m_animationListener = animationListener;
        }

        @Override
        public final void installView(View viewToInstall, View optionalCurrentView) {
            super.installView(viewToInstall, optionalCurrentView);

            // move this off into the distance so we can slide it in
            viewToInstall.setX(getParentViewGroup().getWidth());
            // begin animation to bring it into place
            ViewPropertyAnimator thisAnim = viewToInstall.animate();
            thisAnim.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (m_animationListener != null) {
                        m_animationListener.onAnimationStart();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (m_animationListener != null) {
                        m_animationListener.onAnimationEnd();
                    }
                }

                // A cancel also reports an end, so the listener sees one end for each start.
                @Override
                public void onAnimationCancel(Animator animation) {
                    if (m_animationListener != null) {
                        m_animationListener.onAnimationEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).setInterpolator(new AccelerateDecelerateInterpolator()).translationX(0F);
        }

        @Override
        public final void uninstallView(final View currentTopView, View nextTopView, final UninstallViewListener final_listener) {
            // let the controller know that we're about to start our cleanup
            final_listener.onCleanupBeforeDoneAnimation();

            // now we can start the animation
            ViewPropertyAnimator thisAnim = currentTopView.animate();
            // when the animation is complete, we can actually clean up
            thisAnim.setInterpolator(new AccelerateDecelerateInterpolator()).translationX(getParentViewGroup().getWidth()).withEndAction(() -> {
                // The base class removes the view and calls onDone, so the controller's onDestroy
                // runs after the slide-out.
                super.uninstallView(currentTopView, nextTopView, final_listener);
            });
        }
    }

    public interface PresenterAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    public interface UninstallViewListener {
        void onCleanupBeforeDoneAnimation();

        void onDone();
    }

    public ViewControllerSwitcherBase(CytefenActivity activity, ViewControllerHost host) {
        m_host = host;
        m_activity = activity;
    }

    //
    // Public Interfaces
    //

    /**
     * Switches to the given controller, discarding the current top controller.
     * <p/>
     * The given view presenter is used to install the new controller's view.
     */
    public void switchTo(ViewController controller, ViewPresenter viewPresenter) {
        switchTo(controller, viewPresenter, null);
    }

    /**
     * Switches to the given controller, discarding the current top controller and restoring the given saved state.
     * <p/>
     * The given view presenter is used to install the new controller's view.
     */
    public void switchTo(ViewController controller, ViewPresenter viewPresenter, Bundle savedInstanceState) {
        // start the process of removing the current controller
        ControllerRecord currentRecord = exitController(false, false);
        // actually set up this controller
        enterController(controller, viewPresenter, (currentRecord == null ? null : currentRecord.view), savedInstanceState);

        // Notify any ui components that they should update their state
        m_host.invalidateOptionsMenu();
        m_host.invalidateActionBar();
    }

    /**
     * Adds the given controller to the top of the stack.
     * <p/>
     * The given view presenter is used to install the new controller's view.
     */
    public void addOnTop(ViewController controller, ViewPresenter viewPresenter) {
        addOnTop(controller, viewPresenter, null);
    }

    /**
     * Adds a new controller to the top of the stack, restoring the given saved state.
     * <p/>
     * The given view presenter is used to install the new controller's view.
     */
    public void addOnTop(ViewController controller, ViewPresenter viewPresenter, Bundle savedInstanceState) {
        // No current view is passed, so the covered controller keeps its view and is neither
        // destroyed nor stopped.
        enterController(controller, viewPresenter, null, savedInstanceState);

        // Notify any ui components that they should update their state
        m_host.invalidateOptionsMenu();
        m_host.invalidateActionBar();
    }

    /**
     * Removes the top controller from the stack and returns it, or null if the stack was empty.
     */
    public ViewController removeTop() {
        // The controller is popped at once, but with a sliding presenter its onDestroy waits for
        // the animation. The revealed controller's onStart can therefore run before the old one's
        // onDestroy.
        final ControllerRecord currentTop = exitController(true, false);
        // the controller underneath the one that was popped off needs to be reconfigured.
        reconfigureTopController();

        // Notify any ui components that they should update their state
        m_host.invalidateOptionsMenu();
        m_host.invalidateActionBar();

        return (currentTop == null) ? null : currentTop.controller;
    }

    /**
     * Removes all controller from the stack.
     */
    public void clearAll() {
        clearAll(false);
    }

    public void clearAll(boolean useCache) {
        // Only the top controller has its state saved here. The others get onDestroy alone, and
        // this method does not remove their views.
        exitController(true, useCache);

        // Then also destroy all other controllers in the stack
        for (ControllerRecord record : m_backStack) {
            record.controller.onDestroy(useCache);
        }

        // now clear the stack so we start fresh
        m_backStack.clear();

        // Notify any ui components that they should update their state
        m_host.invalidateOptionsMenu();
        m_host.invalidateActionBar();
    }

    /**
     * Returns the currently active controller of this switcher
     */
    public ViewController getActiveController() {
        return getTopController();
    }

    /**
     * Saves the state of the top controller of this switcher in the provided bundle.
     */
    public void onSaveInstanceState(Bundle bundle) {
        // let the top controller know that it should save state, if available
        ViewController topController = getTopController();

        // Only the top controller is saved. Its class is stored next to its state so it can be
        // rebuilt. An empty stack or a non-persistent top leaves the bundle unchanged.
        if (topController instanceof PersistentViewController) {
            Bundle childState = new Bundle();

            PersistentViewController persistentTopController = (PersistentViewController) topController;
            persistentTopController.onSaveInstanceState(childState);

            bundle.putBundle(persistentTopController.getPersistenceId(), childState);
            bundle.putSerializable("CHILD_CONTROLLER_CLASS", persistentTopController.getClass());
        }
    }

    //
    // ViewControllerDelegate
    //

    @Override
    public ViewController getController() {
        return getTopController();
    }

    //
    // Protected Transition Methods
    //
    public static final class ControllerRecord {
        // The view controller that owns this record. Never null.
        public final ViewController controller;
        // The view presenter for the contorller
        public final ViewPresenter viewPresenter;
        // The view that is currently rendering this controller. Never null for records on
        // the back stack.
        public final View view;

        ControllerRecord(ViewController controller, ViewPresenter viewPresenter, View view) {
            this.controller = controller;
            this.viewPresenter = viewPresenter;
            this.view = view;
        }
    }

    /**
     * This handles removing the current top controller, if any. Executes:
     * - removes the current top view
     * - calls onDestroy on the current top controller
     */
    private ControllerRecord exitController(boolean animateExit, boolean useCache) {
        // Callers handle this null: switchTo then passes no current view, and removeTop returns
        // null.
        if (m_backStack.isEmpty()) {
            // there are no current controllers, so no-op
            return null;
        }

        // get and remove the top controller
        ControllerRecord currentTop = m_backStack.pop();

        final ViewController controller = currentTop.controller;

        // save this controller's state before it goes away
        saveInstanceState(controller);

        if (animateExit) {
            // determine which controller might be remaining when this one is done (e.g., does this new top exist, and if so is it different?)
            final ControllerRecord finalNewTop = m_backStack.isEmpty() ? null : m_backStack.peekFirst();

            // Delegate this call to the view presenter
            // pass finalNewTop in as it's quite possible that the incoming view presenter is different from the existing
            currentTop.viewPresenter.uninstallView(currentTop.view, ((finalNewTop == null) ? null : finalNewTop.view), new UninstallViewListener() {
                @Override
                public void onCleanupBeforeDoneAnimation() {
                    // if this is called, then we've started this current view leaving the ui. Now is the time to have the current top
                    // controller run `onDestroyPreAnimation`
                    controller.onDestroyPreAnimation();
                }

                @Override
                public void onDone() {
                    controller.onDestroy(useCache);
                }
            });
        } else {
            controller.onDestroy(useCache);
        }

        return currentTop;
    }

    private void saveInstanceState(ViewController controller) {
        if (!(controller instanceof PersistentViewController)) {
            return; // ignore
        }

        PersistentViewController persistentController = (PersistentViewController) controller;

        Bundle childState = new Bundle();
        persistentController.onSaveInstanceState(childState);

        m_savedControllerStates.put(persistentController.getPersistenceId(), childState);
    }

    /**
     * This handles executing:
     * - onCreate on the given controller
     * - creates its view (via createView) and gives it to the view presenter to be installed
     * - called onStart.
     */
    private void enterController(ViewController controller, ViewPresenter viewPresenter, View currentTopView, Bundle savedInstanceState) {
        // Order matters. onCreate runs before createView, and the record is pushed before
        // installView so getTopController already returns the new controller. Saved state is
        // restored after the view exists, then onStart runs, then metrics are reported.
        controller.onCreate(m_activity, m_host);

        ViewGroup host = viewPresenter.getParentViewGroup();

        Assume.notNull(host);

        // set up its view
        View enterView = controller.createView(host);

        // add to our stack
        m_backStack.push(new ControllerRecord(controller, viewPresenter, enterView));

        // Delegate this call to the view presenter
        viewPresenter.installView(enterView, currentTopView);

        // Since this controller is now on top, have the view presenter know that it should take this opportunity to update the accessory views that are set up
        // There is a default noop implementation on the interface to remove the need for someone creating one from implementing
        viewPresenter.invalidateAccessoryViews();

        // State is restored only when the caller supplies a bundle.
        if (controller instanceof PersistentViewController && savedInstanceState != null) {
            // restore cache data if we have any
            ((PersistentViewController) controller).onRestoreInstanceState(savedInstanceState);
        }

        // go through onStart
        controller.onStart();

        controller.reportMetricsScreen();
    }

    private ViewController getTopController() {
        // Null on an empty stack.
        return m_backStack.isEmpty() ? null : m_backStack.peekFirst().controller;
    }

    /**
     * Reconfigures the top controller, if any, by refreshing its presenter's
     * accessory views and then invoking onStart again.
     * <p/>
     * This is used for a controller in the stack that was covered by another
     * controller and has since been revealed.
     */
    private void reconfigureTopController() {
        if (m_backStack.isEmpty()) {
            return;
        }
        ControllerRecord top = m_backStack.peekFirst();

        // Since this controller is now on top, have the view presenter know that it should take this opportunity to update the accessory views that are set up
        // (e.g., the overflow menu and navigation menu may now have different data that wants reloading)
        top.viewPresenter.invalidateAccessoryViews();

        // onStart runs again without another onCreate, so controllers must accept repeated onStart
        // calls.
        top.controller.onStart();
    }
}
