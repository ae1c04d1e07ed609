package com.cytefen.android.auth.ui;

import android.app.Fragment;

/**
 * Base fragment for the authentication flow screens.
 */
abstract class BaseFragment extends Fragment
{
    /**
     * Interface for operations to the supported authentication screens.
     */
    public interface Visitor
    {
        /**
         * One overload per concrete screen. A new screen needs an overload here and its own accept
         * calling it.
         */
        void visit(AccountFragment fragment);
        void visit(PasswordFragment fragment);
        void visit(SignUpFragment fragment);
    }

    /**
     * Dispatches this fragment to the matching visit method of the visitor.
     *
     * @param visitor a visitor implementing the target operation
     * @return the same instance of the visitor
     */
    public abstract Visitor accept(Visitor visitor);
}
