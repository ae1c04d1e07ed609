/*
 * Helpers shared by the view models: counting the filter-matching leaves under a container,
 * turning such a count into a pluralised subtitle, and building a slash-separated location string
 * for an item. The path is built back to front: each ancestor's name is prepended while walking up
 * the parents, and then a label for the kind of the top-level object is prepended. The item's own
 * name is not included.
 */
package com.cytefen.android.activity.homenew.home.viewmodel;

import android.content.Context;

import com.cytefen.android.R;
import com.cytefen.android.model.AttachmentItem;
import com.cytefen.android.model.DashboardItem;
import com.cytefen.android.model.Folder;
import com.cytefen.android.model.Form;
import com.cytefen.android.model.Home;
import com.cytefen.android.model.HomeContainer;
import com.cytefen.android.model.HomeDisplayItem;
import com.cytefen.android.model.HomeItem;
import com.cytefen.android.model.ProofItem;
import com.cytefen.android.model.Report;
import com.cytefen.android.model.Sheet;
import com.cytefen.android.model.UserTemplate;
import com.cytefen.android.model.WorkAppHomeItem;
import com.cytefen.android.model.Workspace;
import com.cytefen.android.util.Assume;

final class ViewModelUtils {

    /**
     * Both location labels come from string resources. They are fetched once per call and then
     * passed down through the recursion.
     */
    static String buildPathString(final Context context,
                                  final HomeDisplayItem item) {
        final String sheetsLocation = context.getString(2131821650);
        final String wsLocation = context.getString(2131821651);

        final StringBuilder result = new StringBuilder();
        buildPath(result, item, sheetsLocation, wsLocation);
        return result.toString();
    }

    private static void buildPath(final StringBuilder result,
                                  final HomeDisplayItem node,
                                  final String sheetsLocation,
                                  final String wsLocation) {
        // Each recursive step prepends a separator before the next name is added, so names end up
        // joined by "/" and the top label sits directly before the first slash.
        if (result.length() > 0) {
            result.insert(0, "/");
        }
        if (node instanceof HomeItem) {
            final HomeItem n = (HomeItem) node;
            // Parents are compared by reference with the item's home, and reaching the home ends
            // the upward walk. For example, for a sheet in folder A directly under the home: the
            // sheet step prepends A, then the folder step prepends "/" and, finding the home,
            // prepends the sheets label, giving the label followed by "/A".
            if (n.getParent() != node.getHome()) {
                result.insert(0, n.getParent().getName());
                buildPath(result, n.getParent(), sheetsLocation, wsLocation);
                return;
            }
        }

        // Top level object, use the parent type
        final String parentType = node.accept(new HomeDisplayItem.Visitor() {
            String parentType;

            @Override
            public void visit(Home home) {
                throw new IllegalStateException();
            }

            @Override
            public void visit(Folder folder) {
                parentType = sheetsLocation;
            }

            @Override
            public void visit(Workspace workspace) {
                parentType = wsLocation;
            }

            @Override
            public void visit(Sheet sheet) {
                parentType = sheetsLocation;
            }

            @Override
            public void visit(Report report) {
                parentType = sheetsLocation;
            }

            @Override
            public void visit(UserTemplate template) {
                parentType = sheetsLocation;
            }

            @Override
            public void visit(DashboardItem sight) {
                parentType = sheetsLocation;
            }

            @Override
            public void visit(Form form) {
                parentType = sheetsLocation;
            }

            @Override
            public void visit(AttachmentItem file) {
                // An attachment is located through its sheet. The sheet's own path is built first,
                // then "/" and the sheet's name are appended, and the empty parentType leaves the
                // front unchanged. For example, an attachment on a top-level sheet S gives the
                // sheets label followed by "/S".
                final Sheet sheet = file.getSheet();
                Assume.notNull(sheet);
                buildPath(result, sheet, sheetsLocation, wsLocation);
                result.append("/");
                result.append(sheet.getName());
                parentType = "";
            }

            @Override
            public void visit(WorkAppHomeItem workApp) {
                parentType = wsLocation;
            }

            @Override
            public void visit(ProofItem proof) {
                // Proofs are placed the same way as attachments, through their owning sheet.
                final Sheet sheet = proof.getSheet();
                Assume.notNull(sheet);
                buildPath(result, sheet, sheetsLocation, wsLocation);
                result.append("/");
                result.append(sheet.getName());
                parentType = "";
            }
        }).parentType;

        result.insert(0, parentType);
    }

    static String getChildCountSubtitle(final Context context,
                                        final int count) {
        // count is passed both as the plural quantity and as the format argument.
        return context.getResources().getQuantityString(R.plurals.new_home_filtered_count, count, count);
    }

    static int childCount(final HomeContainer home,
                          final ViewModelFilter filter) {
        // A null container adds nothing to the count instead of failing.
        if (home == null) {
            return 0;
        }
        int result = 0;
        for (HomeItem item : home.getChildren()) {
            // Nested containers add their own matching totals, so the count covers every depth,
            // while only leaves are tested against the filter. With a zero mask no leaf is visible
            // and the result is 0.
            if (item instanceof HomeContainer) {
                result += childCount((HomeContainer) item, filter);
            } else if (filter.isVisible(item)) {
                result++;
            }
        }
        return result;
    }

}
