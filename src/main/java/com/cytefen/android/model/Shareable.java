package com.cytefen.android.model;

import com.cytefen.smsheet.AccessLevel;

/**
 * A home object that can be shared with other users.
 */
public interface Shareable extends Locatable {
    /**
     * Implemented by objects interested in differentiating objects implementing the {@link Shareable} interface.
     */
    interface Visitor {
        /**
         * The identified object implements the {@link Shareable} interface as a {@link Sheet}.
         *
         * @param sheet the identified sheet.
         */
        void visit(Sheet sheet);

        /**
         * The identified object implements the {@link Shareable} interface as a {@link Workspace}.
         *
         * @param workspace the identified workspace.
         */
        void visit(Workspace workspace);

        /**
         * The identified object implements the {@link Shareable} interface as a {@link DashboardItem}.
         *
         * @param dashboard the identified dashboard.
         */
        void visit(DashboardItem dashboard);

        /**
         * The identified object implements the {@link Shareable} interface as a {@link Report}.
         *
         * @param report the identified report.
         */
        void visit(Report report);

        /**
         * The identified object implements the {@link Shareable} interface as a {@link UserTemplate}.
         *
         * @param template the identified template.
         */
        void visit(UserTemplate template);
    }

    /**
     * Gets the fully qualified locator for the object.
     *
     * @return the object locator.
     */
    Locator<? extends Shareable> getLocator();

    /**
     * Returns the workspace containing the <code>Shareable</code> object.
     *
     * @return The workspace of the object, or <code>null</code> if it is not in a workspace.
     */
    Workspace getWorkspace();

    /**
     * Gets the name of the <code>Shareable</code> object.
     *
     * @return The name of the object.
     */
    String getName();

    /**
     * Accepts a {@link Shareable.Visitor} to process the <code>Shareable</code> instance.
     *
     * @param visitor visitor construct receiving notification.
     * @return round trip visitor instance.
     */
    <T extends Visitor> T accept(T visitor);

    /**
     * Gets the current access level to the object.
     *
     * @return the access level of the shared object.
     */
    AccessLevel getAccessLevel();

    /**
     * Returns <code>true</code> if the object can be shared.
     *
     * @return <code>true</code> if the shared access to the object is allowed; <code>false</code> otherwise.
     */
    boolean canShare();

    /**
     * Returns the <code>Sharing</code> object of the instance.
     *
     * @return the {@link Sharing} instance.
     */
    Sharing getSharing();
}
