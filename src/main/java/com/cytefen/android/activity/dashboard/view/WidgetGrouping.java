/*
 * Builds a tree of Node objects that groups dashboard widgets by their grid positions, so that
 * each widget sits under a widget above it that spans its horizontal range, or under a root node
 * that holds no widget. calculateWidgetGrouping must run before anything reads the tree. It
 * inserts each widget in list order through findNearestParentNode, which walks the tree built so
 * far. It then runs three passes: one lifts children out of false parents, one re-sorts wide
 * groups and one pairs image columns with matching text columns. Every Node's boundary grows up
 * its ancestor chain as children are added, and the lookup, sort and pairing steps read those
 * boundaries together with the half-width threshold taken from the rightmost widget edge.
 */
package com.cytefen.android.activity.dashboard.view;

import android.graphics.Rect;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.logger.Logger;
import com.cytefen.android.model.widgets.FreeTextWidget;
import com.cytefen.android.model.widgets.ImageWidget;
import com.cytefen.android.model.widgets.TitleWidget;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.util.TreeTraversal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

final class WidgetGrouping {
    /**
     * The root holds no widget; its boundary starts empty and grows as top-level children are
     * added.
     */
    private final Node m_root = new Node(null);
    /**
     * Largest x plus width over all widgets. Half of it is the width threshold used for title
     * pairing and for deciding which groups get re-sorted.
     */
    private final int m_maxRightInUnits;
    private final List<Widget> m_widgets;

    /**
     * The maximum right edge is computed once here, so later changes to widget widths in the
     * stored list do not change it.
     */
    WidgetGrouping(@NonNull List<Widget> widgets) {
        m_maxRightInUnits = getMaxRightInUnits(widgets);
        m_widgets = widgets;
    }

    /**
     * Nothing clears the tree, so calling this twice would add every widget a second time.
     */
    void calculateWidgetGrouping(boolean printTree) {
        // Each widget can only be placed under nodes already in the tree, so the list order shapes
        // the result.
        for (final Widget widget : m_widgets) {
            addWidget(widget);
        }
        postProcessing();
        if (printTree) {
            printTree();
        }
    }

    /**
     * Pre-order puts a group's head widget before the widgets under it, and a pair head before its
     * partner. The root adds nothing because its widget is null.
     */
    @NonNull
    List<Widget> getWidgetsInGroupOrder() {
        final List<Widget> result = new ArrayList<>();
        TreeTraversal.traversePreOrder(m_root, new TreeTraversal.Callback<Node>() {
            @Override
            public TreeTraversal.Callback.Result lookAt(Node item, int depth) {
                if (item.widget != null) {
                    result.add(item.widget);
                }
                return Result.Continue;
            }
        });
        return result;
    }

    /**
     * Hands each visited node's widget and depth to the callback; a false return skips that node's
     * subtree. The root's widget is null, so a callback that sees the root gets null. The callback
     * is returned so callers can read state it gathered.
     */
    @Keep
    <C extends Callback> C traverse(final C callback) {
        TreeTraversal.traversePreOrder(m_root, new TreeTraversal.Callback<Node>() {
            @Override
            public TreeTraversal.Callback.Result lookAt(Node item, int depth) {
                if (callback.process(item.widget, depth)) {
                    return Result.Continue;
                } else {
                    return Result.SkipChildren;
                }
            }
        });
        return callback;
    }

    /**
     * Example: widgets at x=0 with width 6 and at x=4 with width 8 give 12. A null or empty list
     * gives 0.
     */
    private int getMaxRightInUnits(@Nullable List<Widget> widgets) {
        int result = 0;
        if (widgets != null && !widgets.isEmpty()) {
            final int size = widgets.size();
            for (int i = 0; i < size; i++) {
                final Widget widget = widgets.get(i);
                int rightmost = widget.getXPosition() + widget.getWidth();
                if (rightmost > result) {
                    result = rightmost;
                }
            }
        }
        return result;
    }

    /**
     * The passes run in a fixed order: children are lifted before groups are sorted, and image
     * pairing runs last on the sorted lists, so the pair nodes it inserts are never re-sorted.
     */
    private void postProcessing() {
        moveChildrenFromFalseParentsToGrandParents();
        resortChildrenByVerticalRange();
        pairImageInColumnWithHorizontalPeers();
    }

    /**
     * Logs one line per node, indented three spaces per depth level.
     */
    private void printTree() {
        TreeTraversal.traversePreOrder(m_root, new TreeTraversal.Callback<Node>() {
            @Override
            public TreeTraversal.Callback.Result lookAt(Node item, int depth) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < depth; i++) {
                    sb.append("   ");
                }
                Logger.d(sb.append(item).toString());
                return Result.Continue;
            }
        });
    }

    /**
     * Adds the widget as a child of its nearest suitable parent node, or of the root node.
     */
    private void addWidget(final Widget widget) {
        // Edges follow the same position-plus-size rule as every Node boundary, so a widget whose
        // bottom equals another's top touches it.
        final int left = widget.getXPosition();
        final int right = widget.getXPosition() + widget.getWidth();
        final int top = widget.getYPosition();
        final int bottom = widget.getYPosition() + widget.getHeight();
        // A first-row image is paired with its title just before a widget at x=0 opens the next
        // row, so this widget's parent lookup already sees the paired node.
        final boolean shouldPairNodeToNearest2ndRowNode = doesWidgetStartSecondRow(left, top);
        if (shouldPairNodeToNearest2ndRowNode) {
            pairFirstRowImageWithTitle();
        }
        // Only a TitleWidget counts as a parent widget here. Long, thin free text or images do
        // not, unlike in isTitleOrTitleLikeWidget.
        final boolean isParentWidget = isTitleByWidgetType(widget);
        final Node child = new Node(widget);
        // The new node is passed in before it is attached so the lookup can record its
        // siblingAbove and read its widget.
        final Node parent = findNearestParentNode(widget, left, right, top, bottom, isParentWidget, child);
        // addChild sets the parent link and widens the boundaries of the parent and all its
        // ancestors.
        parent.addChild(child);
        Logger.d("Sight add child %s to parent %s", child.toString(), parent.toString());
    }

    /**
     * Returns a nearest node as this widget's parent. If it finds no suitable parent, then the root node will be
     * returned.
     */
    private Node findNearestParentNode(final Widget targetWidget,
                                       final int targetLeft, final int targetRight,
                                       final int targetTop, final int targetBottom,
                                       final boolean isTargetParentWidget, final Node newSightNode) {
        // Keeps the last node it accepts as the parent, so the traversal order decides which
        // accepted node wins. Its checks can move nodes and set newSightNode.siblingAbove during
        // the walk, so a later visit can see the effect of an earlier one.
        final class ParentLookup implements TreeTraversal.Callback<Node> {
            // Assume that root is the initial parent. We need to search down the tree of the current
            // parent to see if it contains a widget suitable to assign as the parent.
            Node currentSuitableParent = m_root;

            @Override
            public Result lookAt(Node sibling, int depth) {
                // The root has no widget and is already the default parent.
                if (sibling == m_root) {
                    return Result.Continue;
                } else if (sibling.parent.isPaired(sibling)) {
                    // A node that is its parent's paired partner is never a candidate; the pair
                    // head stands for both.
                    return Result.Continue;
                }
                final Widget siblingWidget = sibling.widget;
                // Now see if the current sibling's widget can be your parent widget.
                final int siblingWidgetBottom = siblingWidget.getYPosition() + siblingWidget.getHeight();
                // Three gates: the candidate must span the target horizontally, its group must
                // have no gap below it, and its own widget must end at or above the target's top.
                // Failing any gate skips the candidate's whole subtree.
                if (!coversTargetWidth(sibling)) {
                    return Result.SkipChildren;
                } else if (existsVerticalGap(sibling, newSightNode)) {
                    return Result.SkipChildren;
                } else if (!isWidgetAboveOrOnTopOfTarget(siblingWidgetBottom)) {
                    return Result.SkipChildren;
                }

                // Leaving this block by break adopts the candidate, possibly swapped for its
                // parent; returning inside it rejects the candidate.
                SCHILL:
                {
                    // A leaf candidate must touch the target exactly, with its bottom equal to the
                    // target's top.
                    if (!sibling.hasChildren()) {
                        if (!isWidgetRightOnTopOfTarget(siblingWidgetBottom)) {
                            return Result.SkipChildren;
                        } else if (!isWidgetOfSameWidth(siblingWidget)) {
                            // The record stays even when the candidate is then rejected, and
                            // existsVerticalGap and row grouping read it later in this same walk.
                            newSightNode.siblingAbove = sibling;
                            // Find a group of widgets that should together in a row, instead of being forced
                            // into a column as children of this sibling node.
                            if (isRightAligned(sibling)
                                    && collectWidgetsInRowWithSameSiblingAbove(sibling, currentSuitableParent, targetTop, targetBottom, false)) {
                                break SCHILL;
                            } else {
                                return Result.SkipChildren;
                            }
                        } else if (!isTitleOrTitleLikeWidget(sibling.widget) && isParentOneColumn(sibling.parent)) {
                            // Use the one-column parent instead of the sibling itself.
                            sibling = sibling.parent;
                            // The candidate's one-column parent is adopted in place of the
                            // candidate, so the target joins that column rather than nesting under
                            // one entry.
                            break SCHILL;
                        } else if (!isTitleOrTitleLikeWidget(sibling.widget) && isTitleOrTitleLikeWidget(targetWidget)) {
                            // A non-title sibling does not become the parent of a title-like widget.
                            return Result.Continue;
                        } else {
                            // checkChangeParent may lift the candidate to its grandparent first,
                            // so the candidate and the new widget added under it end up one level
                            // higher.
                            checkChangeParent(sibling);
                            break SCHILL;
                        }
                    }
                    // See if target widget is a parent, with its children of same width.
                    if (isTargetParentWidget && isWidgetWithChildrenOfSameWidth(targetLeft, targetRight, siblingWidget, sibling)) {
                        return Result.SkipChildren;
                    } else if (isWidgetAboveWithGapAndGroupBottomHigher(siblingWidgetBottom, sibling)) {
                        // if sibling alignment doesn't match, remember it as the sibling above and keep looking.
                        if (!isRightAligned(sibling)) {
                            // A group that ends above the target with a gap but has a different
                            // right edge is only remembered; the current parent stays as it is.
                            newSightNode.siblingAbove = sibling;
                            return Result.Continue;
                        }
                        // Otherwise the candidate is adopted when it starts at the target's left,
                        // or when earlier row peers of the target's height can be moved under it.
                        if (!(targetLeft == sibling.widget.getXPosition() || attemptToGroupSiblings(sibling, currentSuitableParent, targetLeft, targetTop, targetBottom))) {
                            return Result.Continue;
                        }
                        Logger.d("Attempt to group siblings %d %s %s", sibling.children.size(), sibling, newSightNode);
                    }
                }

                // Either of these siblings found can be the parent widget of the new sight.
                Logger.d("Considering %s to replace parent %s", sibling.toString(), currentSuitableParent == null ? "null" : currentSuitableParent.toString());
                // We continue iterate all siblings to find a potential parent widget that's closest to the
                // new sight, keeping the current sibling as the parent found so far.
                currentSuitableParent = sibling;
                // Continuing instead of stopping lets a node accepted later replace this one.
                return Result.Continue;
            }

            /**
             * Compares group right edges, which getGroupRight derives from the widget and first
             * child only.
             */
            private boolean isRightAligned(Node sibling) {
                return sibling.getGroupRight() == targetRight;
            }

            /**
             * The widget ends strictly above the target's top, and the whole group ends above the
             * target's bottom.
             */
            private boolean isWidgetAboveWithGapAndGroupBottomHigher(int siblingWidgetBottom, Node sibling) {
                return siblingWidgetBottom < targetTop && sibling.boundaryInUnits.bottom < targetBottom;
            }

            private boolean isWidgetWithChildrenOfSameWidth(int targetLeft, int targetRight, Widget siblingWidget, Node sibling) {
                return !sibling.children.isEmpty() && siblingWidget.getWidth() == targetRight - targetLeft;
            }

            /**
             * The left edge comes from the widget alone and the right edge from the group.
             * Example: a widget at x=0 with width 4 whose first child ends at 12 covers a target
             * spanning 2 to 10.
             */
            private boolean coversTargetWidth(Node sibling) {
                return sibling.widget.getXPosition() <= targetLeft && sibling.getGroupRight() >= targetRight;
            }

            private boolean isWidgetAboveOrOnTopOfTarget(int siblingWidgetBottom) {
                return siblingWidgetBottom <= targetTop;
            }

            /**
             * True when the group ends above the target's top, or when the recorded siblingAbove
             * touches the target's top and lies outside this candidate's boundary. With no
             * siblingAbove, only the first test applies.
             */
            private boolean existsVerticalGap(Node sibling, Node newSightNode) {
                return sibling.boundaryInUnits.bottom < targetTop || !(newSightNode.siblingAbove == null || newSightNode.siblingAbove.widget.getHeight() + newSightNode.siblingAbove.widget.getYPosition() != newSightNode.widget.getYPosition() || sibling.boundaryInUnits.contains(newSightNode.siblingAbove.boundaryInUnits));
            }

            /**
             * Moves the node up to its grandparent when its parent starts at the same left and ends at the
             * same right as the node.
             */
            private void checkChangeParent(Node sibling) {
                // A non-null parent widget rules out the root, so parent.parent exists for the
                // move. The old parent's boundary is recomputed, while the grandparent's is only
                // widened by addChild.
                if (sibling.parent.getGroupRight() == sibling.getWidgetRight() && sibling.parent.widget != null && sibling.parent.widget.getXPosition() == sibling.widget.getXPosition()) {
                    sibling.parent.children.remove(sibling);
                    sibling.parent.resetBoundary();
                    sibling.parent.parent.addChild(sibling);
                }
            }

            /**
             * Exact touch only; a gap of one unit fails.
             */
            private boolean isWidgetRightOnTopOfTarget(int siblingWidgetBottom) {
                return siblingWidgetBottom == targetTop;
            }

            /**
             * Needs the same left edge as well as the same width.
             */
            private boolean isWidgetOfSameWidth(Widget siblingWidget) {
                return siblingWidget.getWidth() == targetRight - targetLeft && siblingWidget.getXPosition() == targetLeft;
            }

        }
        final ParentLookup lookupCallback = new ParentLookup();

        // The root is returned when no node is accepted.
        TreeTraversal.traverseBreadthFirstReverse(m_root, lookupCallback);
        return lookupCallback.currentSuitableParent;
    }

    /**
     * @return -1 node0 should be in front of node1, 1 node1 should be in front of node0,
     * 0 when both are the same widget or start at the same position.
     */
    private int compareNodeGroups(final Node node0, final Node node1) {
        final Widget sight0 = node0.widget;
        final Widget sight1 = node1.widget;
        final int right0 = node0.getGroupRight();
        final int bottom0 = node0.getGroupBottom();
        final int right1 = node1.getGroupRight();
        final int bottom1 = node1.getGroupBottom();

        if (sight0 == sight1) {
            return 0;
        } else if (sight0.getYPosition() < sight1.getYPosition()) {
            // The node starting higher goes first unless it lies wholly to the right of the other
            // group and reaches at least as low. The lower branch applies the same test with the
            // roles swapped.
            return sight0.getXPosition() >= right1 && bottom0 >= bottom1 ? 1 : -1;
        } else if (sight0.getYPosition() > sight1.getYPosition()) {
            return sight1.getXPosition() >= right0 && bottom1 >= bottom0 ? -1 : 1;
        } else if (sight0.getXPosition() < sight1.getXPosition()) {
            // Same top: plain left-to-right order.
            return -1;
        } else if (sight0.getXPosition() > sight1.getXPosition()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Reorders the direct children in place: for each slot i, later nodes that start above the
     * slot's group bottom are pulled forward when compareNodeGroups ranks them first.
     */
    private void sortChildrenByBounds(Node root) {
        final List<Node> children = root.children;
        final int size = children.size();

        for (int i = 0; i < size; i++) {
            Node parentNode = children.get(i);
            int bottom = parentNode.getGroupBottom();
            // Check to see the sight behind the current sight vertically doesn't overlap with current sight
            // horizontally. If they are in the same row or intersect horizontally, try to move the whole column
            // of the sight down.
            for (int j = i; j < size; j++) {
                // Because j starts at i, the first comparison is the node against itself, which
                // gives 0.
                final Node nextNode = children.get(j);
                // The scan stops at the first node starting at or below the current group's
                // bottom.
                if (nextNode.widget.getYPosition() >= bottom) {
                    break; // not in row of parent node, so no need to adjust further.
                }
                // Keep looking. See if the nextSight should be before the parentSight.
                if (compareNodeGroups(parentNode, nextNode) > 0) {
                    // insert this nextSight before the parentSight
                    for (int k = (j - 1); k >= i; --k) {
                        // Example: A at x=20, y=0 with height 10 comes before B at x=0, y=2 with
                        // width 20 and height 4. B starts above 10, and A starts at B's right edge
                        // 20 and reaches lower, so the comparison gives 1 and B takes slot i while
                        // the run up to it shifts right.
                        children.set((k + 1), children.get(k));
                    }
                    children.set(i, nextNode);
                    // update parentSight for next inner loop.
                    parentNode = nextNode;
                    // The pulled-forward node becomes the reference, so its own bottom limits the
                    // rest of the scan.
                    bottom = parentNode.getGroupBottom();
                }
            }
        }
    }

    /**
     * True only for a widget at x=0 whose top lies within 4 units below the first root child's
     * bottom. Example: a first child at y=0 with height 6 accepts tops 6 through 10. With no root
     * children, the result is false.
     */
    private boolean doesWidgetStartSecondRow(int x, int y) {
        if (!m_root.hasChildren()) {
            return false;
        }
        // The root's first child is the top left widget.
        final Widget topLeftSight = m_root.children.get(0).widget;
        final int topLeftSightBottom = topLeftSight.getYPosition() + topLeftSight.getHeight();
        if (x == 0 && y >= topLeftSightBottom && y <= (topLeftSightBottom + 4)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans the root children in list order and pairs the first image that has a matching
     * neighbor, checking left before right. At most one pairing is attempted per call.
     */
    private void pairFirstRowImageWithTitle() {
        for (int i = 0; i < m_root.children.size(); i++) {
            final Node widget = m_root.children.get(i);
            final Widget freshSight = widget.widget;
            if (!isImageWidget(freshSight)) {
                continue; // not enough, look at the next image widget.
            }
            // With the title on the left, the pair starts at the title's index and the title heads
            // it.
            if (i > 0 && isTitlePairedWithImage(freshSight, m_root.children.get(i - 1).widget)) { // check left
                final int previousIdx = i - 1;
                pairImageWithItsSiblingWidget(m_root.children, widget, m_root.children.get(previousIdx), previousIdx, false);
                break; // all done, won't need to look at other widgets.
            }
            // With the title on the right, the pair starts at the image's index and the image
            // heads it, so the left-hand node always heads the pair.
            if (i < (m_root.children.size() - 1) && isTitlePairedWithImage(freshSight, m_root.children.get(i + 1).widget)) { // check right
                final int nextIdx = i + 1;
                pairImageWithItsSiblingWidget(m_root.children, widget, m_root.children.get(nextIdx), i, true);
                break; // all done, won't need to look at other widgets.
            }
        }
    }

    /**
     * The two widgets must share top and height, touch side by side, and together span at least
     * half the maximum right edge. Example: with a maximum right of 25 the threshold is 12, so
     * widths 8 and 4 pass and 8 and 3 fail.
     */
    private boolean isTitlePairedWithImage(final Widget imgSight, final Widget withOtherSight) {
        final int sight0Height = imgSight.getHeight();
        final int sight0Right = imgSight.getXPosition() + imgSight.getWidth();
        final int sight0Top = imgSight.getYPosition();
        return withOtherSight.getHeight() == sight0Height
                && withOtherSight.getYPosition() == sight0Top
                && (withOtherSight.getXPosition() + withOtherSight.getWidth() == imgSight.getXPosition() || withOtherSight.getXPosition() == sight0Right)
                && (isFreeTextWidget(withOtherSight) || isTitleWidget(withOtherSight))
                && ((withOtherSight.getWidth() + imgSight.getWidth()) >= (m_maxRightInUnits / 2));
    }

    /**
     * Only TitleWidget counts here.
     */
    private static boolean isTitleByWidgetType(final Widget widget) {
        return isTitleWidget(widget);
    }

    private static boolean isTitleWidget(@NonNull Widget widget) {
        return widget instanceof TitleWidget;
    }

    private static boolean isFreeTextWidget(@NonNull Widget widget) {
        return widget instanceof FreeTextWidget;
    }

    private static boolean isImageWidget(@NonNull Widget widget) {
        return widget instanceof ImageWidget;
    }

    private boolean isLongAndThinWidget(@NonNull final Widget targetSight) {
        // The height test runs before the integer ratio, so a zero height never reaches the
        // division. For example, width 31 and height 2 give 15, which is not above 15, but height <= 4
        // still matches.
        return (isFreeTextWidget(targetSight) || isImageWidget(targetSight)) && (targetSight.getHeight() <= 4 || targetSight.getWidth() / targetSight.getHeight() > 15);
    }

    /**
     * Covers real titles plus free text or image widgets that are long and thin.
     */
    private boolean isTitleOrTitleLikeWidget(Widget targetSight) {
        return isTitleWidget(targetSight) || isLongAndThinWidget(targetSight);
    }

    /**
     * True if all the children widgets in the bounds of parentNode are arranged in one column.
     */
    private boolean isParentOneColumn(final Node parentNode) {
        // A single child counts as one column without checking its width or its children.
        if (parentNode.children.size() == 1) {
            return true;
        }
        for (final Node child : parentNode.children) {
            // If there is one child widget that is not stacking vertically with others, then the parent is not one column.
            if (child.widget.getWidth() < parentNode.boundaryInUnits.width()) {
                // Every child's widget must be at least as wide as the parent's whole boundary,
                // and nested groups must also be one column.
                return false;
            } else if (child.hasChildren() && !isParentOneColumn(child)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Succeeds at once when the target starts at the sibling's left; otherwise it tries to gather
     * row peers of the target's height under the sibling.
     */
    private boolean attemptToGroupSiblings(final Node sibling, final Node suitableParent, final int targetLeft, final int targetTop, final int targetBottom) {
        return targetLeft == sibling.widget.getXPosition() || collectWidgetsInRowWithSameSiblingAbove(sibling, suitableParent, targetTop, targetBottom, true);
    }

    /**
     * Picks the children of suitableParent that record this siblingAbove and start at the target's
     * top. With matchHeight set, any height mismatch returns false before anything moves. At least
     * one picked node must share the sibling's left edge, or nothing moves. The target is not in
     * the tree yet, so only earlier widgets move.
     */
    private boolean collectWidgetsInRowWithSameSiblingAbove(final Node siblingNode, final Node suitableParent, final int targetTop, final int targetBottom, final boolean matchHeight) {
        // Group nodes that have the same sibling directly above in row, and move them under the sibling.
        // Assume down the line the suitableParent node will be replaced with the sibling node.
        boolean isSameXPosAsSight = false;
        // Nodes are gathered first and moved afterwards, so suitableParent.children is not changed
        // while it is being iterated.
        final Collection<Node> children = new ArrayList<>();
        for (final Node child : suitableParent.children) {
            if (child.siblingAbove == siblingNode && child.widget.getYPosition() == targetTop) {
                if (matchHeight && (child.widget.getHeight() != (targetBottom - targetTop))) {
                    return false;
                }
                if (child.widget.getXPosition() == siblingNode.widget.getXPosition()) {
                    isSameXPosAsSight = true;
                }
                children.add(child);
            }
        }
        if (!isSameXPosAsSight) {
            return false;
        }
        for (Node child : children) {
            siblingNode.addChild(child);
            suitableParent.children.remove(child);
        }
        // Recomputes only suitableParent's own boundary from what remains; siblingNode and its
        // ancestors were widened by addChild.
        suitableParent.resetBoundary();
        return true;
    }

    /**
     * Sorts children only for groups at least half the maximum right edge wide; a narrower group's
     * subtree is skipped entirely. Example: with a maximum right of 24, a group 11 units wide is
     * left unsorted along with its descendants.
     */
    private void resortChildrenByVerticalRange() {
        TreeTraversal.traversePreOrder(m_root, new TreeTraversal.Callback<Node>() {
            @Override
            public Result lookAt(Node item, int depth) {
                if (!item.hasChildren()) {
                    return Result.Continue;
                } else if (item.boundaryInUnits.width() >= (m_maxRightInUnits / 2)) {
                    sortChildrenByBounds(item);
                    return Result.Continue;
                } else {
                    return Result.SkipChildren;
                }
            }
        });
    }

    /**
     * For each node, a child that is an image column is paired row by row with an adjacent
     * non-image column of matching heights, trying the previous sibling first.
     */
    private void pairImageInColumnWithHorizontalPeers() {
        TreeTraversal.traversePreOrder(m_root, new TreeTraversal.Callback<Node>() {
            @Override
            public Result lookAt(Node item, int depth) {
                if (!item.hasChildren()) {
                    return Result.Continue;
                }
                for (int i = 0; i < item.children.size(); i++) {
                    final Node child = item.children.get(i);
                    if (isOneColumnImageWidgetGroup(child)) {
                        Node nextMater = null;
                        Node previousMater = (i > 0) ? item.children.get(i - 1) : null;
                        // delta moves i past the inserted pairs. With a previous peer the pairs
                        // start at i-1 and fill size+1 slots. Example: for size 2 and a previous
                        // peer at 3, pairs fill 3 to 5, i goes from 4 to 5, and the loop's step
                        // reaches 6. With a next peer the pairs start at i, so 1 more is added.
                        int delta = 0;
                        if (previousMater != null && hasAlignedNonImageWidgets(child, previousMater)) {
                            delta += pairImageWithItsSiblingWidget(item.children, child, previousMater, i - 1, false);
                        } else {
                            if (i < item.children.size() - 1) {
                                nextMater = item.children.get(i + 1);
                            }
                            if (nextMater != null && hasAlignedNonImageWidgets(child, nextMater)) {
                                delta += 1;
                                delta += pairImageWithItsSiblingWidget(item.children, child, nextMater, i, true);
                            }
                        }
                        i += delta;
                    }
                }
                return Result.Continue;
            }
        });
    }

    /**
     * A non-root node counts as a false parent when none of its non-paired children shares its
     * group right edge. All its non-paired children then move to its parent, while a paired child
     * stays. Example: a widget ending at 20 whose children end at 12 and 15 loses both.
     */
    private void moveChildrenFromFalseParentsToGrandParents() {
        TreeTraversal.traverseBreadthFirstReverse(m_root, new TreeTraversal.Callback<Node>() {
            @Override
            public Result lookAt(Node item, int depth) {
                if (!item.hasChildren()) {
                    return Result.Continue;
                } else if (item == m_root) {
                    return Result.Continue;
                }
                // One non-paired child with the same group right edge is enough to keep the node
                // as a parent.
                final int bottom = item.getGroupRight();
                for (final Node child : item.children) {
                    if (item.isPaired(child) || child.getGroupRight() != bottom) {
                        continue;
                    }
                    return Result.Continue;
                }
                item.moveChildrenToTheirGrandParent();
                return Result.Continue;
            }
        });
    }

    /**
     * An image with no children is a one-column group; otherwise every child must be an image at
     * least as wide as the node's boundary.
     */
    private boolean isOneColumnImageWidgetGroup(@NonNull Node node) {
        if (!isImageWidget(node.widget)) {
            return false;
        } else if (!node.hasChildren()) {
            return true;
        }
        for (final Node child : node.children) {
            final Widget childWidget = child.widget;
            if (childWidget.getWidth() < node.boundaryInUnits.width() || !isImageWidget(childWidget)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the two columns position by position in addChild order. The peer head and each peer
     * child must be non-images with the same height as their image counterparts.
     */
    private boolean hasAlignedNonImageWidgets(final Node imageWidgets, final Node nonImageSiblings) {
        if (imageWidgets.children.size() != nonImageSiblings.children.size()) {
            return false;
        }
        if (imageWidgets.widget.getHeight() != nonImageSiblings.widget.getHeight() || isImageWidget(nonImageSiblings.widget)) {
            return false;
        }
        for (int i = 0; i < imageWidgets.children.size(); i++) {
            final Node leftAtI = imageWidgets.children.get(i);
            final Node rightAtI = nonImageSiblings.children.get(i);
            if (leftAtI.widget.getHeight() != rightAtI.widget.getHeight() || isImageWidget(rightAtI.widget)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Expects the two nodes to be adjacent at imageWidgetsIdx, left one first. It replaces them
     * with a pair of the two heads followed by one pair per child row, all in the same list. When
     * the child counts differ it changes nothing and returns 0.
     */
    private int pairImageWithItsSiblingWidget(final List<Node> nodes, final Node imageWidgets, final Node nonImageSiblings, final int imageWidgetsIdx, final boolean nonImageOnLeft) {
        if (imageWidgets.children.size() != nonImageSiblings.children.size()) {
            return 0;
        }
        // Removing twice at the same index takes out both adjacent nodes, because the second one
        // shifts down.
        nodes.remove(imageWidgetsIdx);
        nodes.remove(imageWidgetsIdx);
        final int size = imageWidgets.children.size();
        for (int i = 0; i < size; i++) {
            final Node imageAtI = imageWidgets.children.get(i);
            final Node siblingAtI = nonImageSiblings.children.get(i);
            // Each row pair goes in at imageWidgetsIdx+i, so rows keep their order; the head pair
            // inserted later at imageWidgetsIdx pushes them all down one slot.
            pairWithSibling(nodes, imageAtI, siblingAtI, (imageWidgetsIdx + i), nonImageOnLeft);
            // The row pair sits in the column's parent list, not under the column head, so its
            // parent is reset to match.
            nodes.get(imageWidgetsIdx + i).parent = imageWidgets.parent;
        }
        // After clearing, each head holds only its existing paired partner, if any, and the rows
        // now live only in the flattened pairs.
        imageWidgets.clearChildren();
        nonImageSiblings.clearChildren();

        pairWithSibling(nodes, imageWidgets, nonImageSiblings, imageWidgetsIdx, nonImageOnLeft);
        // Two nodes were removed and size + 1 paired nodes were inserted.
        return size - 1;
    }

    /**
     * Builds a new node for the base widget, the image when nonImageOnLeft is true and otherwise
     * the non-image, and adds the other node as its paired child. The parent is set after
     * setPaired, so the boundary union in addChild stays inside the new node.
     */
    private void pairWithSibling(List<Node> nodes, final Node imageWidget, final Node nonImageSiblings, final int widgetsIdx, final boolean nonImageOnLeft) {
        final Node base;
        if (nonImageOnLeft) {
            base = imageWidget;
        } else {
            base = nonImageSiblings;
        }
        final Node paired = new Node(base.widget);
        paired.setPaired(nonImageOnLeft ? nonImageSiblings : imageWidget);
        paired.parent = base.parent;
        nodes.add(widgetsIdx, paired);
    }

    /**
     * process returns true to descend into the node's children and false to skip them; level is
     * the depth reported by the traversal.
     */
    @Keep
    interface Callback {
        @Keep
        boolean process(Widget widget, int level);
    }

    /**
     * A node holds one widget, or none for the root. boundaryInUnits covers the widget and
     * whatever was merged into it, siblingAbove is only set during parent lookup, and paired names
     * the one child that forms a side-by-side pair with this node.
     */
    static final class Node implements TreeTraversal.Container<Node> {
        final Rect boundaryInUnits;
        final List<Node> children;
        Node parent;
        Node siblingAbove;
        Node paired;
        Widget widget;

        Node(@Nullable Widget aWidget) {
            this.widget = aWidget;
            this.children = new LinkedList<>();
            // The root starts with an empty Rect; any other node starts at its widget's rectangle.
            this.boundaryInUnits = (aWidget == null) ? new Rect() : new Rect(aWidget.getXPosition(), aWidget.getYPosition(), aWidget.getXPosition() + aWidget.getWidth(), aWidget.getYPosition() + aWidget.getHeight());
        }

        @Override
        public String toString() {
            if (isRoot()) {
                return "root";
            }
            String text = (widget.getTitle() == null) ? "null" : widget.getTitle().text;
            String className = widget.getClass().getName();
            className = className.substring(className.lastIndexOf('.') + 1);
            // The last two numbers in the bounds text are width and height, not right and bottom.
            return String.format(Locale.US, "bounds(%d,%d-%d,%d)-id(%d):title(%s),type(%s)",
                    widget.getXPosition(), widget.getYPosition(),
                    widget.getWidth(), widget.getHeight(),
                    widget.getId(), text, className);
        }

        @Nullable
        @Override
        public Iterable<Node> getChildren() {
            return children;
        }

        boolean hasChildren() {
            return !children.isEmpty();
        }

        /**
         * Inserts before the first child that starts lower, or at the same top further right,
         * keeping children ordered by top then left; a child at an existing position goes after
         * it. Only the child's own widget rectangle is merged upward, not its descendants.
         */
        void addChild(final Node toBeChild) {
            final Widget toBeChildWidget = toBeChild.widget;
            int idx = children.size();
            for (int i = 0; i < children.size(); i++) {
                final Widget widget = children.get(i).widget;
                if ((toBeChildWidget.getYPosition() < widget.getYPosition())) {
                    idx = i;
                    break;
                } else if ((toBeChildWidget.getYPosition() == widget.getYPosition() && toBeChildWidget.getXPosition() < widget.getXPosition())) {
                    idx = i;
                    break;
                }
            }
            children.add(idx, toBeChild);
            toBeChild.parent = this;
            // All lower level children automatically contribute to their parents' width and height.
            unionBoundary(toBeChildWidget.getXPosition(), toBeChildWidget.getYPosition(), toBeChildWidget.getXPosition() + toBeChildWidget.getWidth(), toBeChildWidget.getYPosition() + toBeChildWidget.getHeight());
        }

        /**
         * Recomputes from this node's widget and its direct children's group boundaries. The root
         * starts empty, and Rect.union takes the first non-empty range as is.
         */
        void resetBoundary() {
            if (isRoot()) {
                boundaryInUnits.set(0, 0, 0, 0);
            } else {
                boundaryInUnits.set(widget.getXPosition(), widget.getYPosition(), widget.getXPosition() + widget.getWidth(), widget.getYPosition() + widget.getHeight());
            }
            // Only this node changes; ancestors keep their wider boundaries.
            for (final Node childSight : children) {
                boundaryInUnits.union(childSight.boundaryInUnits);
            }
        }

        /**
         * The partner becomes a real child through addChild, so traversals visit it and it counts
         * toward the boundary.
         */
        void setPaired(@Nullable Node pairedWidget) {
            if (pairedWidget != null) {
                addChild(pairedWidget);
            }
            this.paired = pairedWidget;
        }

        /**
         * Needs a parent, so it is not for the root. Each non-paired child is re-inserted into the
         * grandparent in position order, then clearChildren leaves only the paired partner.
         */
        void moveChildrenToTheirGrandParent() {
            for (final Node child : children) {
                if (!isPaired(child)) {
                    this.parent.addChild(child);
                }
            }
            clearChildren();
        }

        boolean isPaired(Node child) {
            return this.paired == child;
        }

        /**
         * Reads widget, so it expects a non-root node. It resets the boundary to the widget alone,
         * then restores the paired partner as the only child; ancestor boundaries are not shrunk.
         */
        void clearChildren() {
            children.clear();
            boundaryInUnits.set(widget.getXPosition(), widget.getYPosition(), widget.getXPosition() + this.widget.getWidth(), widget.getYPosition() + widget.getHeight());
            if (paired != null) {
                children.add(paired);
                Widget others = paired.widget;
                unionBoundary(others.getXPosition(), others.getYPosition(), others.getXPosition() + others.getWidth(), others.getYPosition() + others.getHeight());
            }
        }

        /**
         * Widens this node and every ancestor up to the root by the given rectangle and never
         * shrinks anything.
         */
        void unionBoundary(int left, int top, int right, int bottom) {
            boundaryInUnits.union(left, top, right, bottom);
            if (parent != null) {
                parent.unionBoundary(left, top, right, bottom);
            }
        }

        /**
         * Example: a widget ending at 8 whose first child's group ends at 12 gives 12, even if a
         * later child ends at 20.
         */
        int getGroupRight() {
            if (!hasChildren()) {
                return getWidgetRight();
            }
            // Only the first child's group is compared with this widget's right edge.
            return Math.max(getWidgetRight(), children.get(0).getGroupRight());
        }

        /**
         * The root reports 0 for both its right and bottom edges.
         */
        int getWidgetRight() {
            return isRoot() ? 0 : (widget.getXPosition() + widget.getWidth());
        }

        int getWidgetBottom() {
            return isRoot() ? 0 : (widget.getYPosition() + widget.getHeight());
        }

        /**
         * With children this is the boundary bottom, which includes merged descendants; a leaf
         * uses its widget's bottom.
         */
        int getGroupBottom() {
            return hasChildren() ? boundaryInUnits.bottom : getWidgetBottom();
        }

        private boolean isRoot() {
            return widget == null;
        }
    }
}
