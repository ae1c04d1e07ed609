/*
 * Keeps a stack of view controllers, each paired with the presenter that places its view and the
 * view it created, and drives their lifecycle as controllers are swapped, stacked and popped.
 * switchTo, addOnTop, removeTop and clearAll work through exitController and enterController.
 * Those two create, start, save and destroy controllers and ask the presenter to install or
 * uninstall views. After each stack change the host is asked to refresh its options menu and
 * action bar. Menu and permission callbacks reach only the top controller, through getController.
 * Each record remembers the configuration it last saw, so popping back can detect a change made
 * while it was covered.
 */
package com.cytefen.android.framework.legacymvc;

import android.animation.Animator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;

import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.util.Assume;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a helper object that acts as an implementation delegate for ViewSwitchers.
 * It does all of the packing and unpacking and stack juggling required to implement the presenter pattern so you don't have to.
 */
public class ViewControllerSwitcherBase implements ViewControllerDelegate, ViewControllerWithMenuDelegate, ViewControllerWithPermissionsDelegate {
    /**
     * Handed to each controller's onCreate, and told to refresh its options menu and action bar
     * after every stack change.
     */
    public final ViewControllerHost m_host;

    /**
     * The top of the stack is the first element: push adds there and peekFirst reads it, so
     * getTopController, getLastConfigForTop and reconfigureTopController all act on the most
     * recently entered record.
     */
    public final Deque<ControllerRecord> m_backStack = new ArrayDeque<>();

    /**
     * Filled by saveInstanceState whenever a controller leaves the stack, keyed by its persistence
     * id; a later save under the same id replaces the earlier bundle.
     */
    public final Map<String, Bundle> m_savedControllerStates = new HashMap<>();

    public final CytefenActivity m_activity;

    public ViewControllerSwitcherBase(CytefenActivity activity, ViewControllerHost host) {
        m_host = host;
        m_activity = activity;
    }

    public void switchTo(@NonNull ViewController controller, ViewPresenter presenter) {
        this.switchTo(controller, presenter, null);
    }

    /**
     * The current top is popped and destroyed at once, with no presenter uninstall, so it does not
     * stay on the stack. Its view is handed to the new controller's presenter as the view to
     * replace. On an empty stack nothing is exited and no view is replaced.
     */
    public void switchTo(@NonNull ViewController controller, ViewPresenter presenter, Bundle extras) {
        final ControllerRecord old = this.exitController(false, false);

        this.enterController(controller, presenter, old == null ? null : old.view, extras);

        // TODO should we invalidate Menu always?
        m_host.invalidateOptionsMenu();
        m_host.invalidateActionBar();
    }

    public void addOnTop(@NonNull ViewController controller, ViewPresenter presenter) {
        this.addOnTop(controller, presenter, null);
    }

    /**
     * No view to replace is passed, so the current top stays on the stack underneath with its view
     * untouched; removeTop later brings it back.
     */
    public void addOnTop(@NonNull ViewController controller, ViewPresenter presenter, Bundle extras) {
        this.enterController(controller, presenter, null, extras);

        // TODO should we invalidate Menu always?
        m_host.invalidateOptionsMenu();
        m_host.invalidateActionBar();
    }

    /**
     * Pops the top through the presenter's uninstall path, restarts the controller now on top, and
     * returns the popped controller, or null if the stack was empty.
     */
    public ViewController removeTop() {
        // Save off configs so that we may compare the old with the new to figure out if something
        // changed that we should pass onto our hosted fragment.
        final Configuration oldConfig = this.getLastConfigForTop();

        final ControllerRecord old = this.exitController(true, false);

        this.reconfigureTopController();

        final Configuration newConfig = this.getLastConfigForTop();
        // If the popped record's last config differs from the one stored for the new top, the
        // configuration-change path runs and re-records the current config for the new top. When
        // the pop empties the stack, newConfig is null, so this branch also runs and
        // recordConfigForTop does nothing.
        if (oldConfig != null && !oldConfig.equals(newConfig)) {
            this.onConfigurationChanged(oldConfig);
        }

        // TODO should we invalidate Menu always?
        m_host.invalidateOptionsMenu();
        m_host.invalidateActionBar();

        return old == null ? null : old.controller;
    }

    public void clearAll() {
        this.clearAll(false);
    }

    /**
     * Only the top goes through the presenter's uninstall, so its onDestroy may come later, when
     * onDone fires. Records underneath are destroyed directly here, and their views are never
     * passed to a presenter.
     */
    public void clearAll(boolean userNavigatedBack) {
        this.exitController(true, userNavigatedBack);
        for (ControllerRecord controllerRecord : m_backStack) {
            controllerRecord.controller.onDestroy(userNavigatedBack);
        }
        m_backStack.clear();

        m_host.invalidateOptionsMenu();
        m_host.invalidateActionBar();
    }

    public ViewController getActiveController() {
        return this.getTopController();
    }

    /**
     * Writes the top controller's state into the bundle under its persistence id, plus its class
     * under a fixed key; a non-persistent top contributes nothing.
     */
    public void onSaveInstanceState(Bundle bundle) {
        // We ONLY save state for the top of stack.
        final ViewController controller = this.getTopController();

        if (controller instanceof PersistentViewController) {
            final Bundle controllerState = new Bundle();
            final PersistentViewController pvc = (PersistentViewController)controller;
            pvc.onSaveInstanceState(controllerState);
            bundle.putBundle(pvc.getPersistenceId(), controllerState);
            bundle.putSerializable("CHILD_CONTROLLER_CLASS", pvc.getClass());
        }
    }

    /**
     * Feeds the menu and permission delegate defaults; on an empty stack this is null, so those
     * defaults return false or do nothing.
     */
    @Override
    public ViewController getController() {
        return this.getTopController();
    }

    /**
     * Runs the inherited delegate handling first, then snapshots the application configuration
     * into the top record, so later comparisons in removeTop start from it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ViewControllerDelegate.super.onConfigurationChanged(newConfig);

        this.recordConfigForTop();
    }


    /**
     * Null when the stack is empty; otherwise the copy taken when the top record was entered or
     * last updated.
     */
    public final Configuration getLastConfigForTop() {
        final ControllerRecord record = m_backStack.peekFirst();
        return record == null ? null : record.mostRecentConfig;
    }
    public final void recordConfigForTop() {
        final ControllerRecord record = m_backStack.peekFirst();
        if (record != null) {
            record.updateConfig();
        }
    }


    /**
     * Returns the popped record, or null if the stack was empty. State is cached before any
     * destroy call, so the controller is still intact while saving. With clearing, the presenter
     * uninstalls the view, given the view of the record now on top, and the destroy hooks run from
     * the listener callbacks, possibly after an animation. Without clearing, onDestroy runs
     * immediately and the view is left for the caller to replace.
     */
    public final ControllerRecord exitController(boolean clearing, boolean userNavigatedBack) {
        if (m_backStack.isEmpty()) {
            return null;
        }

        final ControllerRecord record = m_backStack.pop();
        final ViewController controller = record.controller;

        // Cache off the state of the active controller first.
        this.saveInstanceState(controller);

        if (clearing) {
            ControllerRecord next = m_backStack.isEmpty() ? null : m_backStack.peekFirst();

            final View currentView = record.view;
            final View nextView = next == null ? null : next.view;
            record.viewPresenter.uninstallView(currentView, nextView, new UninstallViewListener() {
                @Override
                public void onCleanupBeforeDoneAnimation() {
                    controller.onDestroyPreAnimation();
                }
                @Override
                public void onDone() {
                    controller.onDestroy(userNavigatedBack);
                }
            });
        } else {
            controller.onDestroy(userNavigatedBack);
        }

        return record;
    }

    /**
     * Only PersistentViewController instances are saved; any other controller is ignored.
     */
    public final void saveInstanceState(ViewController controller) {
        if (controller instanceof PersistentViewController) {
            final PersistentViewController pvc = (PersistentViewController)controller;
            final Bundle controllerState = new Bundle();
            pvc.onSaveInstanceState(controllerState);
            m_savedControllerStates.put(pvc.getPersistenceId(), controllerState);
        }
    }

    /**
     * Order matters: onCreate runs before createView, and the record is pushed before
     * recordConfigForTop so that call reads the new record. The view is installed and accessory
     * views refreshed before extras are restored and onStart runs. Extras are applied only when
     * non-null and the controller is a PersistentViewController.
     */
    public final void enterController(@NonNull ViewController controller, ViewPresenter presenter, View viewToReplace, Bundle extras) {
        controller.onCreate(m_activity, m_host);

        View controllerView = controller.createView(Assume.notNull(presenter.getParentViewGroup()));
        m_backStack.push(new ControllerRecord(controller, presenter, controllerView));

        // Save off the config that we entered with. This is necessary because we may stack controllers
        // down and then bring them back later. We need to know what the last config the controller was
        // in to compare against any new config it may enter with.
        this.recordConfigForTop();

        presenter.installView(controllerView, viewToReplace);

        presenter.invalidateAccessoryViews();
        if (controller instanceof PersistentViewController && extras != null) {
            ((PersistentViewController)controller).onRestoreInstanceState(extras);
        }
        controller.onStart();
    }


    public final ViewController getTopController() {
        return m_backStack.isEmpty() ? null : m_backStack.peekFirst().controller;
    }

    /**
     * Used after a pop: refreshes the new top's accessory views and calls onStart again on an
     * already created controller, without onCreate or createView; does nothing on an empty stack.
     */
    public final void reconfigureTopController() {
        if (m_backStack.isEmpty()) {
            return;
        }

        final ControllerRecord left = m_backStack.peekFirst();

        left.viewPresenter.invalidateAccessoryViews();
        left.controller.onStart();
    }




    /**
     * One stack entry. mostRecentConfig is a copy of the application resources' configuration, so
     * later changes to the live configuration do not alter it until updateConfig replaces it.
     */
    public static final class ControllerRecord {
        public final ViewController controller;
        public final ViewPresenter viewPresenter;
        public final View view;
        public Configuration mostRecentConfig;

        public ControllerRecord(ViewController controller, ViewPresenter viewPresenter, View view) {
            this.controller = controller;
            this.viewPresenter = viewPresenter;
            this.view = view;
            this.mostRecentConfig = new Configuration(view.getContext().getApplicationContext().getResources().getConfiguration());
        }

        public final void updateConfig() {
            this.mostRecentConfig = new Configuration(this.view.getContext().getApplicationContext().getResources().getConfiguration());
        }
    }

    /**
     * Places controller views into a parent group. installView receives an outgoing view only from
     * switchTo, and uninstallView must end by calling the listener's onDone, which is where
     * exitController destroys the controller.
     */
    public interface ViewPresenter {
        ViewGroup getParentViewGroup();

        void installView(View newView, View viewToReplace);
        void uninstallView(View viewToUninstall, View newerView, UninstallViewListener listener);
        default void invalidateAccessoryViews() {}
    }

    /**
     * exitController maps onCleanupBeforeDoneAnimation to the controller's onDestroyPreAnimation
     * and onDone to its onDestroy.
     */
    public interface UninstallViewListener {
        void onCleanupBeforeDoneAnimation();
        void onDone();
    }

    /**
     * Adds and removes views directly in one parent group, with no animation.
     */
    public static class RegenerativeViewPresenter implements ViewPresenter {
        public final ViewGroup m_parentViewGroup;

        public RegenerativeViewPresenter(ViewGroup parentViewGroup) {
            m_parentViewGroup = parentViewGroup;
        }

        @Override
        public ViewGroup getParentViewGroup() {
            return m_parentViewGroup;
        }

        /**
         * The new view is added before the old one is removed, and the old one is removed from
         * whatever parent holds it. If that parent is a different group it is hidden too, so only
         * this presenter's group stays visible.
         */
        @Override
        public void installView(View newView, View viewToReplace) {
            m_parentViewGroup.addView(newView);
            m_parentViewGroup.setVisibility(View.VISIBLE);

            if (viewToReplace != null && viewToReplace != newView) {
                viewToReplace.setVisibility(View.GONE);
                final ViewGroup oldParent = (ViewGroup)viewToReplace.getParent();
                if (oldParent != null) {
                    ((ViewGroup)viewToReplace.getParent()).removeView(viewToReplace);
                    if (oldParent != m_parentViewGroup) {
                        oldParent.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Hides this group when the view about to be uncovered lives in another parent. onDone is
         * called synchronously and onCleanupBeforeDoneAnimation is never called, so with this
         * presenter the controller's onDestroyPreAnimation does not run.
         */
        @Override
        public void uninstallView(View viewToUninstall, View newerView, UninstallViewListener listener) {
            viewToUninstall.setVisibility(View.GONE);
            m_parentViewGroup.removeView(viewToUninstall);
            if (newerView != null && newerView.getParent() != m_parentViewGroup) {
                m_parentViewGroup.setVisibility(View.GONE);
            }

            listener.onDone();
        }
    }

    /**
     * Behaves like the base presenter, except that views slide in from the right edge and slide
     * back out to it.
     */
    public static class RegenerativeSlidingViewPresenter extends RegenerativeViewPresenter {
        public final PresenterAnimationListener m_animationListener;

        public RegenerativeSlidingViewPresenter(ViewGroup parentViewGroup, PresenterAnimationListener listener) {
            super(parentViewGroup);
            m_animationListener = listener;
        }

        /**
         * After adding, the view is moved so its x equals the parent width, then translationX is
         * animated to 0. With a 1080-pixel-wide parent it starts at x 1080 and slides to its
         * layout position. A cancelled slide is reported as onAnimationEnd, just like a finished
         * one.
         */
        @Override
        public final void installView(final View newView, View viewToReplace) {
            super.installView(newView, viewToReplace);

            newView.setX(getParentViewGroup().getWidth());
            newView.animate().setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if(m_animationListener != null) {
                        m_animationListener.onAnimationStart();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(m_animationListener != null) {
                        m_animationListener.onAnimationEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if(m_animationListener != null) {
                        m_animationListener.onAnimationEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Do Nothing
                }
            }).setInterpolator(new AccelerateDecelerateInterpolator()).translationX(0);
        }

        /**
         * The pre-animation cleanup runs first. The view then slides right by the parent's width,
         * and only at the end is it removed through the base presenter, which then calls onDone.
         */
        @Override
        public final void uninstallView(final View viewToUninstall, final View newerView, final UninstallViewListener listener) {
            listener.onCleanupBeforeDoneAnimation();
            viewToUninstall.animate()
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .translationX(getParentViewGroup().getWidth())
                .withEndAction(() -> RegenerativeSlidingViewPresenter.super.uninstallView(viewToUninstall, newerView, listener));
        }
    }

    /**
     * Told when a sliding install starts and ends; a cancelled slide also counts as an end.
     */
    public interface PresenterAnimationListener {
        void onAnimationStart();
        void onAnimationEnd();
    }

    public interface Reloadable {
        void reloadData();
    }
}
