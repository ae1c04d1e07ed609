package com.cytefen.android.dashboards.view;

import android.graphics.Rect;

import androidx.annotation.Keep;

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

/**
 * {@link WidgetGrouping} converts a group of widgets into a tree structure by figuring out their
 * visual relationship of spatial overlaps and containing, then it can determine a top/left/down line order of
 * widgets.
 *
 * There are rules which determine the visual relationship of two widgets and adjust the order and grouping
 * accordingly.
 *
 * When adding a new widget one by one in {@link #addWidget(Widget)}, we figure out which parent and sibling it should
 * belong to in {@link #findNearestParentNode(Widget, int, int, int, int, boolean, Node)}, we adjust the position and
 * grouping of widgets
 * and remove false groups (groups which doesn't have significant visual relation by our definition) after all widgets
 * are added in
 * {@link #postProcessing()}
 */
final class WidgetGrouping {
    @Keep
    public interface Callback {
        /**
         * Process the node in WidgetMapping tree
         * @param widget one widget being processed
         * @param nodeLevel level or depth this node is in tree
         * @return true for continuing to process children nodes; false for skipping children nodes
         */
        @Keep
        boolean process(Widget widget, int nodeLevel);
    }

    /**
     * Right-most edge over all widgets, used as the dashboard width. Half of it is the threshold
     * for pairing and resorting. E.g. rights 12 and 24 give 24.
     */
    public final int m_maxRightInUnits;

    /**
     * m_root is just a virtual container, its 'widget' will be null and it has no parent.
     */
    public final Node m_root = new Node(null);
    public final List<Widget> m_widgets;

    /**
     * @param widgets list of widgets need to be processed
     */
    public WidgetGrouping(List<Widget> widgets) {
        // A null or empty list yields 0.
        m_maxRightInUnits = getMaxRightInUnits(widgets);
        m_widgets = widgets;
    }

    /**
     * Go through all widgets and put each of them in proper position of WidgetMapping tree
     * post process the on ones which may be merged into another and calculate visual
     * boundaries of each node in MobileMapping tree.
     */
    public void calculateWidgetGrouping(boolean shouldPrintTree) {

        // Placement depends on list order, since each widget only sees nodes already added.
        for (final Widget widget : m_widgets) {
            addWidget(widget);
        }

        postProcessing();

        if (shouldPrintTree) {
            printTree();
        }
    }

    /**
     * Output widgets in left, top, down order
     */
    public List<Widget> getWidgetsInGroupOrder() {
        final List<Widget> result = new ArrayList<>();
        TreeTraversal.traversePreOrder(m_root, new TreeTraversal.Callback<Node>() {
            @Override
            public TreeTraversal.Callback.Result lookAt(Node node, int level) {
                if (node.widget != null) {
                    result.add(node.widget);
                }
                return TreeTraversal.Callback.Result.Continue;
            }
        });

        return result;
    }

    /**
     * Traverse all widgets in left, top, down order
     * @param callback called for each node in MobileMapping
     * @return the callback instance so caller can get result from it
     */
    @Keep
    public <C extends Callback> C traverse(final C callback) {
        TreeTraversal.traversePreOrder(m_root, new TreeTraversal.Callback<Node>() {
            @Override
            public TreeTraversal.Callback.Result lookAt(Node node, int level) {
                // The root is passed too, with a null widget. Returning false for any node skips
                // its children.
                if (callback.process(node.widget, level)) {
                    return TreeTraversal.Callback.Result.Continue;
                }
                return TreeTraversal.Callback.Result.SkipChildren;
            }
        });
        return callback;
    }

    public final int getMaxRightInUnits(List<Widget> widgets) {
        int result = 0;
        if (widgets != null && !widgets.isEmpty()) {
            for (int i = 0, N = widgets.size(); i < N; ++i) {
                Widget widget = widgets.get(i);
                int right = widget.getXPosition() + widget.getWidth();
                if (right > result) {
                    result = right;
                }
            }
        }
        return result;
    }

    public final void postProcessing() {
        // Order matters. False parents are flattened first so sorting sees the final groups, and
        // pairing runs last because it looks at index neighbours cp-1 and cp+1 in the sorted
        // lists.
        moveChildrenFromFalseParentsToGrandParents();
        resortChildrenByVerticalRange();
        pairImageInColumnWithHorizontalPeers();
    }

    /**
     * Print all nodes' vertices in the WidgetMapping tree
     */
    public final void printTree() {
        TreeTraversal.traversePreOrder(m_root, new TreeTraversal.Callback<Node>() {
            @Override
            public TreeTraversal.Callback.Result lookAt(Node node, int level) {
                StringBuilder indent = new StringBuilder();
                for (int i = 0; i < level; ++i) {
                    indent.append("   ");
                }
                Logger.d(indent.append(node).toString());
                return TreeTraversal.Callback.Result.Continue;
            }
        });
    }

    /**
     * Add a widget at the appropriate position in tree.
     */
    public final void addWidget(Widget widget) {
        final int xPosition = widget.getXPosition();
        final int right = widget.getXPosition() + widget.getWidth();
        final int yPosition = widget.getYPosition();
        final int bottom = widget.getYPosition() + widget.getHeight();
        // True only for a widget at x 0 whose top lies within 4 units below the first root child's
        // bottom. With the first widget at y 0 and height 6, that means y 6 to 10. At that point
        // the first row is complete and can be paired.
        final boolean firstRow = doesWidgetStartSecondRow(xPosition, yPosition);
        if (firstRow) {
            pairFirstRowImageWithTitle();
        }
        boolean isTitle = isTitleByWidgetType(widget);
        Node child = new Node(widget);
        // The child is passed so the search can record its siblingAbove. When no candidate is
        // accepted, the root is returned.
        Node parent = findNearestParentNode(widget, xPosition, right, yPosition, bottom, isTitle, child);
        parent.addChild(child);
        Logger.d("Sight add child %s to parent %s", child.toString(), parent.toString());
    }

    /**
     * Find the nearest parent for the child widget
     */
    public final Node findNearestParentNode(final Widget widget, final int xPosition, final int right,
              final int yPosition, final int bottom, final boolean isTitle, final Node child) {
        /**
         * Add child node in a level-order traversal in reverse order
         * The traversal start at top of the m_root, as we go down level by level,
         * the (x, y) of the node continuously increase, we use the node y as
         * the highest border for the node as a parent of the child node.
         *
         * If the (x, y) < the candidate (x, y),
         *   we avoid checking its children as their y will always be bigger.
         * Otherwise, we check if the child is within the region of candidate node's
         *   rect, if so, the new candidate is child's nearest parent
         */
        return TreeTraversal.traverseBreadthFirstReverse(m_root, new TreeTraversal.Callback<Node>() {
            // Each accepted candidate replaces this, so the last one accepted wins.
            public Node currentParent = m_root;
            @Override
            public Result lookAt(Node siblingAbove, int level) {
                // The root has no widget to test, so only its descendants are candidates.
                if (siblingAbove == m_root) {
                    return TreeTraversal.Callback.Result.Continue;
                }
                //Don't consider paired widget node like title/image pair as parent
                if (siblingAbove.parent.isPaired(siblingAbove)) {
                    return Result.Continue;
                }

                Widget siblingWidget = siblingAbove.widget;
                int siblingBottom = siblingWidget.getYPosition() + siblingWidget.getHeight();

                // Sibling has to cover widget horizontally
                if (!coversTargetWidth(siblingAbove)) {
                    //skip further check since the sibling would probably doesn't cover widget in vertical either
                    return Result.SkipChildren;
                }

                // Widget must be adjacent with no gaps to sibling above
                if (existsVerticalGap(siblingAbove, child)) {
                    return Result.SkipChildren;
                }

                // Widget must be above or on top of sibling for parenting checks to need to work
                if (!isWidgetAboveOrOnTopOfTarget(siblingBottom)) {
                    return Result.SkipChildren;
                }

                if (!siblingAbove.hasChildren()) {

                    // Widget must be on top of sibling above
                    if (!isWidgetRightOnTopOfTarget(siblingBottom)) {
                        return Result.SkipChildren;
                    }

                    // Sibling is potentially a parent if widths are different
                    if (!isWidgetOfSameWidth(siblingWidget)) {
                        // Recorded even when the sibling is later rejected. existsVerticalGap and
                        // collectWidgetsInRowWithSameSiblingAbove read it for this widget and for
                        // later widgets in the same row.
                        child.siblingAbove = siblingAbove;
                        // The empty branch means the sibling is accepted: control falls through to
                        // the end and it becomes the current parent.
                        if (isRightAligned(siblingAbove) && collectWidgetsInRowWithSameSiblingAbove(siblingAbove, currentParent,
                                  yPosition, bottom, false)) {
                            // This case is specifically to adjust the group covering on the right side
                            // even though when the sibling node itself has no group, it can also collect
                            // peer widgets with same sibling above to adjust horizontal/vertical align.
                            ;
                        } else {
                            return Result.SkipChildren;
                        }
                    } else {

                        // The candidate becomes the sibling's one-column parent, so the widget
                        // joins that column instead of nesting under a same-width sibling.
                        if (!isTitleOrTitleLikeWidget(siblingAbove.widget) && isParentOneColumn(siblingAbove.parent)) {
                            /**
                             * case: current sibling node's parent is already a one column parent
                             * we should consider that other siblings with same width should also
                             * belong to that one column parent, instead of directly being siblings
                             */
                            siblingAbove = siblingAbove.parent;
                        } else  if (!isTitleOrTitleLikeWidget(siblingAbove.widget) && isTitleOrTitleLikeWidget(widget)) {
                            /**
                             * case: current sibling node is not a title-like widget, whose width = target width
                             * but target is a title-like widget, and they are supposed to be siblings
                             * So target shouldn't be a child of the sibling widget.
                             */
                            return Result.Continue;
                        } else {
                            // May lift the sibling up to its grandparent before it is taken as the
                            // candidate, so the widget does not nest two levels deep.
                            checkChangeParent(siblingAbove);
                        }
                    }
                } else {
                    // A title as wide as a sibling that already has children is not nested under
                    // it.
                    if (isTitle && isWidgetWithChildrenOfSameWidth(xPosition, right, siblingWidget, siblingAbove)) {
                        return Result.SkipChildren;
                    }
                    /**
                     * case: sibling widget is above the target with a gap and the bottom of the sibling group
                     * (node and all its children) is higher than the target bottom
                     */
                    if (isWidgetAboveWithGapAndGroupBottomHigher(siblingBottom, siblingAbove)) {
                        // When group rights differ, the sibling is only recorded and the current
                        // parent stays unchanged.
                        if (!isRightAligned(siblingAbove)) {
                            child.siblingAbove = siblingAbove;
                            return Result.Continue;
                        }
                        // A shared left edge is accepted without moving anything; otherwise row
                        // peers must be gathered under the sibling first.
                        if (xPosition == siblingAbove.widget.getXPosition() ||
                                attemptToGroupSiblings(siblingAbove, currentParent, xPosition, yPosition, bottom)) {
                            Logger.d("Attempt to group siblings %d %s %s", siblingAbove.children.size(),
                                    siblingAbove, child);
                        } else {
                            return Result.Continue;
                        }
                    }
                }
                Logger.d("Considering %s to replace parent %s", siblingAbove.toString(),
                        currentParent == null ? "null" : currentParent.toString());
                currentParent = siblingAbove;
                return Result.Continue;
            }

            public final boolean isRightAligned(Node siblingAbove) {
                return siblingAbove.getGroupRight() == right;
            }

            public final boolean isWidgetAboveWithGapAndGroupBottomHigher(int siblingBottom,
                                                                     Node siblingAbove) {
                // Both comparisons are strict: touching edges do not count as a gap, and an equal
                // group bottom does not count as higher.
                return siblingBottom < yPosition && siblingAbove.boundaryInUnits.bottom < bottom;
            }

            public final boolean isWidgetWithChildrenOfSameWidth(int xPosition, int right, Widget siblingWidget, Node siblingAbove) {
                return !siblingAbove.children.isEmpty() && siblingWidget.getWidth() == (right - xPosition);
            }

            // Sibling has to cover widget horizontally
            public final boolean coversTargetWidth(Node siblingAbove) {
                // The left edge is compared against the sibling's own widget, but the right edge
                // against its group, so children wider than the sibling still count as cover.
                return (siblingAbove.widget.getXPosition() <= xPosition &&
                        siblingAbove.getGroupRight() >= right);
            }

            // Widget must be above or on top of sibling for parenting checks to need to work
            public final boolean isWidgetAboveOrOnTopOfTarget(int siblingBottom) {
                return siblingBottom <= yPosition;
            }

            // Widget must be adjacent with no gaps to sibling above
            public final boolean existsVerticalGap(Node siblingAbove, Node child) {
                // The whole group ends above the widget's top, e.g. group bottom 10 and widget y
                // 12, so the two are not adjacent.
                if (siblingAbove.boundaryInUnits.bottom < yPosition) {
                    return true;
                }
                // A second kind of gap: if the widget already has a recorded sibling above that
                // touches its top edge exactly, a candidate whose group boundary does not contain
                // that sibling's boundary is treated as separated, so a candidate must enclose the
                // adjacent sibling.
                if (child.siblingAbove != null
                        && (child.siblingAbove.widget.getHeight() + child.siblingAbove.widget.getYPosition())
                        == child.widget.getYPosition()
                        && !siblingAbove.boundaryInUnits.contains(child.siblingAbove.boundaryInUnits)) {
                    return true;
                }
                return false;
            }

            public final void checkChangeParent(Node siblingAbove) {
                if (siblingAbove.parent.getGroupRight() == siblingAbove.getWidgetRight()) {
                    /**
                     * Since the sibling to adopt the target widget has a parent, we should remove that
                     * parent before adding the target as child of the sibling. Since the sibling has
                     * same width with its parent group.
                     */
                    Widget caregiver = siblingAbove.parent.widget;
                    // A null caregiver means the parent is the root, whose own parent is null; the
                    // check keeps the root's children from being reattached to a null grandparent.
                    if (caregiver != null && caregiver.getXPosition() == siblingAbove.widget.getXPosition()) {
                        // Remove first, then rebuild the boundary, because unionBoundary only ever
                        // grows a rectangle. Adding to the grandparent afterwards extends its
                        // boundary and its ancestors' boundaries.
                        siblingAbove.parent.children.remove(siblingAbove);
                        siblingAbove.parent.resetBoundary();
                        siblingAbove.parent.parent.addChild(siblingAbove);
                    }
                }
            }

            public final boolean isWidgetRightOnTopOfTarget(int siblingBottom) {
                return siblingBottom == yPosition;
            }

            public final boolean isWidgetOfSameWidth(Widget siblingWidget) {
                return (siblingWidget.getWidth() == right - xPosition &&
                        siblingWidget.getXPosition() == xPosition);
            }
        }).currentParent;
    }

    /**
     * Compare with two node groups top/left/bottom/right to place them in proper sequence. There are three major considerations here:
     * 1. Left square comes before right square
     * 2. Top square comes before Bottom square
     * 3. Comparing the nodes' group boundary rather than node's individual boundary
     * E.g. Square A and B have same Y in web layout, and Square A has children below it:
     *   AAA  BB
     *   AAA  BB
     *   AAA
     *
     * So we use the node group, which represents the A node with all its children in a group.
     * Another scenario is when Square A and B are both in same row, and B has children below it:
     *   A BBB
     *   A BBB
     *     BBB
     * They are also sorted correctly with this NodeGroup trick.
     * However, in complicated rows like this, we simply abandon the trials of matching the web layout (e.g. let B and C be siblings)
     *   AAA  CCC
     *   AAA  CCC
     *     BBB
     *     BBB
     *
     * @return 0-group equality, 1-A after B, -1-A before B
     */
    public final int compareNodeGroups(Node a, Node b) {
        Widget wa = a.widget;
        Widget wb = b.widget;
        int ar = a.getGroupRight();
        int ab = a.getGroupBottom();
        int br = b.getGroupRight();
        int bb = b.getGroupBottom();
        // The same widget on both sides, including a node compared with itself in
        // sortChildrenByBounds, gives 0.
        if (wa != wb) {
            if (wa.getYPosition() < wb.getYPosition()) {
                // a starts higher but lies wholly right of b's group and reaches at least as low,
                // so b goes first. E.g. a at x 12, b group right 12, both group bottoms 8.
                if (wa.getXPosition() >= br && ab >= bb) {
                    // a is on top right of b
                    return 1;
                } else {
                    return -1;
                }
            } else if (wa.getYPosition() > wb.getYPosition()) {
                if (wb.getXPosition() >= ar && bb >= ab) {
                    // b is on top right of a
                    return -1;
                } else {
                    return 1;
                }
            } else if (wa.getXPosition() < wb.getXPosition()) {
                // a starts on the left of widget b
                return -1;
            } else if (wa.getXPosition() > wb.getXPosition()) {
                // a starts on the right of widget b
                return 1;
            }
        }
        return 0;
    }

    /**
     * 1-Adjustment of the y-position of the children nodes, so that each node
     *   is placed in order top down
     * 2-Adjust the sequence of children nodes along x axis as well if their
     *   y ranges overlap. so that left nodes are always placed before right ones.
     */
    public final void sortChildrenByBounds(Node parentNode) {
        List<Node> children = parentNode.children;
        int count = children.size();

        for (int currentIndex = 0; currentIndex < count; ++currentIndex) {
            Node currentNode = children.get(currentIndex);
            int currentBottom = currentNode.getGroupBottom();
            for (int i = currentIndex; i < count; ++i) {
                Node candidateNode = children.get(i);
                // Children are inserted in y order, so the first candidate starting at or below
                // the current group's bottom ends the overlap window.
                if (candidateNode.widget.getYPosition() >= currentBottom) {
                    /**
                     * current node doesn't overlap with the candidate on y axis,
                     * so no further candidate needs to be checked.
                     */
                    break;
                }
                int compareResult = compareNodeGroups(currentNode, candidateNode);
                if (compareResult > 0) {
                    /**
                     * candidate is before the current node, so we move it to the current
                     * position and shift the nodes in between one position down.
                     */
                    for (int j = i - 1; j >= currentIndex; j--) {
                        children.set(j + 1, children.get(j));
                    }
                    children.set(currentIndex, candidateNode);
                    // The moved node becomes the reference, and the scan continues after it using
                    // its group bottom.
                    currentNode = candidateNode;
                    currentBottom = candidateNode.getGroupBottom();
                }
            }
        }
    }

    public final boolean doesWidgetStartSecondRow(int xPosition, int yPosition) {
        if (!m_root.hasChildren()) {
            return false;
        }
        // Root children are kept ordered by y and then x in addChild, so index 0 is the top-left
        // widget.
        Widget firstWidget = m_root.children.get(0).widget;
        int firstRowBottom = firstWidget.getYPosition() + firstWidget.getHeight();
        // Tolerance of 4 units below the first row. Any other x position, or a top outside the
        // range, is not treated as the start of the second row.
        if (xPosition != 0 || yPosition < firstRowBottom || yPosition > firstRowBottom + 4) {
            return false;
        }
        return true;
    }

    public final void pairFirstRowImageWithTitle() {
        for (int i = 0; i < m_root.children.size(); ++i) {
            Node node = m_root.children.get(i);
            if (!isImageWidget(node.widget)) {
                continue;
            }
            // Only one image/title pair is made per call. In both branches the left-hand widget
            // becomes the new node and the right-hand one its paired child.
            if ((i > 0 && isTitlePairedWithImage(node.widget, m_root.children.get(i - 1).widget))) {
                pairImageWithItsSiblingWidget(m_root.children, node, m_root.children.get(i - 1), i - 1, false);
                return;
            } else if ((i < m_root.children.size() - 1
                    && isTitlePairedWithImage(node.widget, m_root.children.get(i + 1).widget))) {
                pairImageWithItsSiblingWidget(m_root.children, node, m_root.children.get(i + 1), i, true);
                return;
            }
        }
    }

    public final boolean isTitlePairedWithImage(Widget imageWidget, Widget titleWidget) {
        int height = imageWidget.getHeight();
        int right = imageWidget.getXPosition() + imageWidget.getWidth();
        int top = imageWidget.getYPosition();
        return (titleWidget.getHeight() == height
                && titleWidget.getYPosition() == top
                && (titleWidget.getXPosition() + titleWidget.getWidth() == imageWidget.getXPosition()
                || titleWidget.getXPosition() == right)
                && (isFreeTextWidget(titleWidget) || isTitleWidget(titleWidget))
                && (titleWidget.getWidth() + imageWidget.getWidth()) >= (m_maxRightInUnits / 2));
    }

    public static boolean isTitleByWidgetType(Widget widget) {
        return isTitleWidget(widget);
    }

    public static boolean isTitleWidget(Widget widget) {
        return (widget instanceof TitleWidget);
    }

    public static boolean isFreeTextWidget(Widget widget) {
        return (widget instanceof FreeTextWidget);
    }

    public static boolean isImageWidget(Widget widget) {
        return widget instanceof ImageWidget;
    }

    /**
     * @return  true if the widget is a long and thin widget, which may also be like a title widget
     *          but not by strict text formatting type.
     */
    public final boolean isLongAndThinWidget(Widget widget) {
        // Integer division: width 75 and height 5 gives 15, which is not long and thin; width 80
        // and height 5 gives 16, which is. Any height of 4 or less qualifies regardless of width,
        // and is tested first, so a zero height never reaches the division.
        return ((isFreeTextWidget(widget) || isImageWidget(widget)) &&
                (widget.getHeight() <= 4 || widget.getWidth() / widget.getHeight() > 15));
    }

    public final boolean isTitleOrTitleLikeWidget(Widget widget) {
        return isTitleWidget(widget) || isLongAndThinWidget(widget);
    }

    /**
     * Find out whether the node group is a one column parent (each child widget is in
     * a row of its own)
     * @param parent node of a group of widgets
     * @return true if it is
     */
    public final boolean isParentOneColumn(Node parent) {
        // A single child counts as one column whatever its width.
        if (parent.children.size() == 1) {
            return true;
        }
        for (Node child : parent.children) {
            // Every child must span the parent's full boundary width, and this is checked
            // recursively for nested groups.
            if (child.widget.getWidth() < parent.boundaryInUnits.width()) {
                return false;
            }
            if (child.hasChildren() && !isParentOneColumn(child)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Attempt to group all widgets which have the same up-left location with the candidate sibling node
     * TODO: this function is greedy and doesn't understand overlapping.  Let's ideally leave the widgets outside
     *   of any groups and not parent them from the above sibling.
     */
    public final boolean attemptToGroupSiblings(Node siblingAbove, Node parent,
                                           int xPosition, int yPosition, int bottom) {
        if (xPosition == siblingAbove.widget.getXPosition()) {
            return true;
        }
        return collectWidgetsInRowWithSameSiblingAbove(siblingAbove, parent, yPosition, bottom, true);
    }

    /**
     * Find out all widget nodes with same sibling above and the widget y position, and group them
     * to be children of their real parent.
     */
    public final boolean collectWidgetsInRowWithSameSiblingAbove(Node siblingAbove,
                                         Node parent, int yPosition, int bottom, boolean fullMatch) {
        boolean foundRightAlignedPeer = false;
        Collection<Node> graduallyAdoptedNodes = new ArrayList<>();
        for (Node child : parent.children) {
            // Only direct children of parent are collected. The widget being placed is not yet in
            // the tree and joins the accepted parent afterwards.
            if (child.siblingAbove == siblingAbove && child.widget.getYPosition() == yPosition) {
                // In full mode a single height mismatch aborts before any node has moved.
                if (fullMatch && (child.widget.getHeight() != bottom - yPosition)) {
                    // Must be a full match to the above template widget
                    return false;
                }
                if (child.widget.getXPosition() == siblingAbove.widget.getXPosition()) {
                    foundRightAlignedPeer = true;
                }
                graduallyAdoptedNodes.add(child);
            }
        }
        // At least one peer must start at the sibling's left edge; otherwise nothing is moved.
        if (!foundRightAlignedPeer) {
            return false;
        }
        // Moving happens in a second pass so parent.children is not changed while it is iterated.
        for (Node graduallyAdoptedNode : graduallyAdoptedNodes) {
            siblingAbove.addChild(graduallyAdoptedNode);
            parent.children.remove(graduallyAdoptedNode);
        }
        // Needed because boundaries only grow through unionBoundary.
        parent.resetBoundary();
        return true;
    }


    /**
     * Traverse the tree in top down sequence to order children by the position they occupied
     * from left to right, top to bottom.
     * Nodes narrower than half of the dashboard width are skipped together with their children.
     */
    public final void resortChildrenByVerticalRange() {
        TreeTraversal.traversePreOrder(m_root, new TreeTraversal.Callback<Node>() {
            @Override
            public Result lookAt(Node mappingNode, int level) {
                if (!mappingNode.hasChildren()) {
                    return Result.Continue;
                }
                // Integer half of the widest extent. A narrow group and all its descendants keep
                // their insertion order.
                if (mappingNode.boundaryInUnits.width() < m_maxRightInUnits / 2) {
                    return Result.SkipChildren;
                }
                sortChildrenByBounds(mappingNode);
                return Result.Continue;
            }
        });
    }

    /**
     * Find out image nodes whose neighbor node is aligned with it
     * and the neighbor node isn't image node, then combine them to be siblings
     */
    public final void pairImageInColumnWithHorizontalPeers() {
        /**
         * Find out image widget groups whose sibling above or sibling below has aligned
         * non-image children
         */
        TreeTraversal.traversePreOrder(m_root, new TreeTraversal.Callback<Node>() {
            @Override
            public Result lookAt(Node node, int level) {
                if (!node.hasChildren()) {
                    return Result.Continue;
                }
                for (int cp = 0; cp < node.children.size(); ++cp) {
                    Node child = node.children.get(cp);
                    if (!isOneColumnImageWidgetGroup(child)) {
                        continue;
                    }
                    Node imageSiblingAbove = null;
                    if (cp > 0) {
                        imageSiblingAbove = node.children.get(cp - 1);
                    }
                    int numPaired = 0;
                    if (imageSiblingAbove != null
                            && hasAlignedNonImageWidgets(child, imageSiblingAbove)) {
                        numPaired = pairImageWithItsSiblingWidget(node.children, child, imageSiblingAbove, cp - 1, false);
                    } else {
                        Node imageSiblingBelow = null;
                        if (cp < node.children.size() - 1) {
                            imageSiblingBelow = node.children.get(cp + 1);
                        }
                        if (imageSiblingBelow != null
                                && hasAlignedNonImageWidgets(child, imageSiblingBelow)) {
                            numPaired = 1 + pairImageWithItsSiblingWidget(node.children, child, imageSiblingBelow, cp, true);
                        }
                    }
                    // Skips the nodes just inserted. Pairing at cp-1 puts the parent pair at cp-1
                    // and the child pairs at cp..cp+n-1, so adding n-1 plus the loop increment
                    // lands on the next unprocessed node. In the below case the extra 1 also skips
                    // past the consumed neighbour.
                    cp += numPaired;
                }
                return Result.Continue;
            }
        });
    }

    /**
     * If the node has children and none of its unpaired children has the same group right position
     * as the node, the node is a false parent and its children are moved to their grandparent.
     */
    public final void moveChildrenFromFalseParentsToGrandParents() {
        TreeTraversal.traverseBreadthFirstReverse(m_root, new TreeTraversal.Callback<Node>() {
            @Override
            public Result lookAt(Node mappingNode, int i) {
                if (!mappingNode.hasChildren() || mappingNode == m_root) {
                    return Result.Continue;
                }
                // Paired children are skipped, and they stay when the rest move up. The node is
                // flattened unless some unpaired child reaches its group right.
                int groupRight = mappingNode.getGroupRight();
                boolean shouldAddItself = true;
                for (Node child : mappingNode.children) {
                    if (mappingNode.isPaired(child)) {
                        continue;
                    }
                    if (child.getGroupRight() == groupRight) {
                        shouldAddItself = false;
                        break;
                    }
                }
                if (shouldAddItself) {
                    mappingNode.moveChildrenToTheirGrandParent();
                }
                return Result.Continue;
            }
        });
    }

    /**
     * Find whether the node has descendants all line images with same width, which also
     * forms a column of image widgets
     */
    public final boolean isOneColumnImageWidgetGroup(Node mappingNode) {
        if (!isImageWidget(mappingNode.widget)) {
            return false;
        }
        // A single image with no children counts as a one-column group.
        if (!mappingNode.hasChildren()) {
            return true;
        }
        for (Node child : mappingNode.children) {
            // Each child must span the node's whole group width and be an image; grandchildren are
            // not checked.
            if (child.widget.getWidth() < mappingNode.boundaryInUnits.width()
                    || !isImageWidget(child.widget)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the parent node has children all fully aligned with the neighbor node
     * children, and the neighbor widget should not be an image
     */
    public final boolean hasAlignedNonImageWidgets(Node parent, Node neighbor) {
        if (parent.children.size() != neighbor.children.size()) {
            return false;
        }
        if (parent.widget.getHeight() != neighbor.widget.getHeight()
                || isImageWidget(neighbor.widget)) {
            return false;
        }
        for (int cp = 0; cp < parent.children.size(); ++cp) {
            Node child = parent.children.get(cp);
            Node neighborChild = neighbor.children.get(cp);
            if (child.widget.getHeight() != neighborChild.widget.getHeight()
                    || isImageWidget(neighborChild.widget)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pair the parent node with current position in children list with the imagePosition child
     * node, so that they are on the top of each other, the image node is under or above the parent
     * node based on whether imageBelow is true
     *
     * @return 0 if the numbers of children differ, otherwise the number of paired children minus one
     */
    public final int pairImageWithItsSiblingWidget(List<Node> parentChildren, Node grandParent, Node imageParent,
                                              int imagePosition, boolean imageBelow) {
        if (grandParent.children.size() != imageParent.children.size()) {
            return 0;
        }
        // Two removals at the same index drop two adjacent entries, so the pair must sit side by
        // side with imagePosition as the lower index. E.g. [A, img, title, B] with imagePosition 1
        // becomes [A, B].
        parentChildren.remove(imagePosition);
        parentChildren.remove(imagePosition);
        int childCount = grandParent.children.size();
        for (int i = 0; i < childCount; ++i) {
            pairWithSibling(parentChildren, grandParent.children.get(i), imageParent.children.get(i), imagePosition + i,
                    imageBelow);
            parentChildren.get(imagePosition + i).parent = grandParent.parent;
        }
        // clearChildren keeps only the paired node, so the child pairs now live only in
        // parentChildren.
        grandParent.clearChildren();
        imageParent.clearChildren();
        pairWithSibling(parentChildren, grandParent, imageParent, imagePosition, imageBelow);

        // Net growth of parentChildren: 2 nodes were removed and childCount + 1 were inserted.
        // E.g. 3 children per side gives 4 inserted, 2 removed, returns 2.
        return childCount - 1;
    }

    /**
     * Pair grand parent node with image node to be at the same level of two parent widgets
     */
    public final void pairWithSibling(List<Node> parentChildren, Node grandParent, Node imageParent,
                                 int imagePosition, boolean imageBelow) {
        // A new node takes the place in the list. The other original node becomes its paired child
        // through setPaired, which also sets that node's parent.
        Node newParent = new Node(imageBelow ? grandParent.widget : imageParent.widget);
        newParent.setPaired(imageBelow ? imageParent : grandParent);
        // Set directly rather than through addChild, so the owner's children order and boundary
        // are not updated here.
        newParent.parent = imageBelow ? grandParent.parent : imageParent.parent;
        // Inserted at the given index, bypassing addChild's y/x ordering.
        parentChildren.add(imagePosition, newParent);
    }

    /**
     * A {@link Node} is like a group of widgets, it can contain more or no child {@link Node} within it, but only one
     * parent {@link Node}.
     *
     * One node keeps a group boundary which covers all attached children, which is used by
     * {@link #findNearestParentNode(Widget, int, int, int, int, boolean, Node)} to find a better representation
     * of position for a {@link Node}.
     */
    public static final class Node implements TreeTraversal.Container<Node> {
        public Widget widget;
        public final List<Node> children;
        /**
         * Bounds of {@code this.widget} and all its descendants in user (dashboard) units
         */
        public final Rect boundaryInUnits;

        /** If you need to sequence through children, you ensure these constraints with addChild and setPaired */
        public Node paired;
        public Node siblingAbove;
        public Node parent;

        public Node(Widget widget) {
            this.widget = widget;
            children = new LinkedList<>();
            // The root starts with an empty 0,0,0,0 boundary.
            boundaryInUnits = widget == null ? new Rect() :
                    new Rect(widget.getXPosition(), widget.getYPosition(), widget.getXPosition() + widget.getWidth(),
                            widget.getYPosition() + widget.getHeight());
        }

        @Override
        public String toString() {
            if (isRoot()) {
                return "root";
            }
            String title = widget.getTitle() == null ? "null" : widget.getTitle().text;
            String  type = widget.getClass().getName();
            type = type.substring(type.lastIndexOf('.') + 1);
            return String.format(Locale.US, "bounds(%d,%d-%d,%d)-id(%d):title(%s),type(%s)",
                    widget.getXPosition(), widget.getYPosition(),
                    widget.getWidth(), widget.getHeight(),
                    widget.getId(), title, type);
        }

        @Override
        public Iterable<Node> getChildren() {
            return children;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public void addChild(Node node) {
            Widget candidateWidget = node.widget;
            // Keeps children sorted by y and then x. A node that ties on both goes after existing
            // ones. E.g. with children at (12,6) and (0,0), a node at (0,6) goes between them.
            int pos = children.size();
            for (int i = 0; i < children.size(); ++i) {
                Widget currentNodeWidget = children.get(i).widget;
                if (candidateWidget.getYPosition() < currentNodeWidget.getYPosition()
                        || (candidateWidget.getYPosition() == currentNodeWidget.getYPosition()
                        && candidateWidget.getXPosition() < currentNodeWidget.getXPosition())) {
                    pos = i;
                    break;
                }
            }
            children.add(pos, node);
            node.parent = this;
            // Propagates up through all ancestors. Boundaries only grow here, so any removal needs
            // resetBoundary.
            unionBoundary(candidateWidget.getXPosition(), candidateWidget.getYPosition(),
                    candidateWidget.getXPosition() + candidateWidget.getWidth(),
                    candidateWidget.getYPosition() + candidateWidget.getHeight());
        }

        /**
         * Unions the direct children's group boundaries, and does not update ancestors.
         */
        public void resetBoundary() {
            if (isRoot()) {
                boundaryInUnits.set(0, 0, 0, 0);
            } else {
                boundaryInUnits.set(widget.getXPosition(), widget.getYPosition(),
                        widget.getXPosition() + widget.getWidth(),
                        widget.getYPosition() + widget.getHeight());
            }
            for (Node child : children) {
                boundaryInUnits.union(child.boundaryInUnits);
            }
        }

        /**
         * Normally when you set pairs you do it as a parent/child operation, if your widget is paired to be above another
         * widget (like for an image), you set it to nearly the bottom in the same column, like so:
         * <p>
         * wwww iiii
         * wwww iiii
         * iiii
         * <p>
         * And in such cases, iParent should add w as a child, and then set w to be its pair.  This makes it easy to revert and to sequence children when rendering
         *
         * @param pair another node block has the same visual hierarchy as this node, both are reshuffled with their children nodes
         */
        public void setPaired(Node pair) {
            // A non-null pair is also added as a child. A null pair only clears the reference and
            // leaves children unchanged.
            if (pair != null) {
                addChild(pair);
            }
            this.paired = pair;
        }

        public void moveChildrenToTheirGrandParent() {
            // Requires a parent; callers never pass the root. The paired child is skipped and then
            // restored by clearChildren.
            for (Node child : children) {
                if (isPaired(child)) {
                    continue;
                }
                parent.addChild(child);
            }
            clearChildren();
        }

        /**
         * @return whether child is this nodes Paired node, which is of the same visual level as this node.
         */
        public boolean isPaired(Node child) {
            return this.paired == child;
        }

        public void clearChildren() {
            children.clear();
            // Reset boundary to this node itself
            boundaryInUnits.set(widget.getXPosition(), widget.getYPosition(),
                    widget.getXPosition() + widget.getWidth(),
                    widget.getYPosition() + widget.getHeight());
            // The paired node is re-added so the pairing survives clearing.
            if (paired != null) {
                children.add(paired);
                Widget pairedWidget = paired.widget;
                unionBoundary(pairedWidget.getXPosition(), pairedWidget.getYPosition(),
                        pairedWidget.getXPosition() + pairedWidget.getWidth(),
                        pairedWidget.getYPosition() + pairedWidget.getHeight());
            }
        }

        public void unionBoundary(int left, int top, int right, int bottom) {
            boundaryInUnits.union(left, top, right, bottom);
            if (parent != null) {
                parent.unionBoundary(left, top, right, bottom);
            }
        }

        /**
         * Only the first child is consulted. It is the top-most, then left-most, child given
         * addChild's ordering.
         */
        public int getGroupRight() {
            if (!hasChildren()) {
                return getWidgetRight();
            }
            /**
             * Returns the larger group right between the widget's own right and its first child's group right
             */
            return Math.max(getWidgetRight(), children.get(0).getGroupRight());
        }

        public int getWidgetRight() {
            return isRoot() ? 0 : widget.getXPosition() + widget.getWidth();
        }

        public int getWidgetBottom() {
            return isRoot() ? 0 : widget.getYPosition() + widget.getHeight();
        }

        public int getGroupBottom() {
            // Uses the boundary only when there are children; a leaf's boundary equals its widget
            // anyway.
            return hasChildren() ? boundaryInUnits.bottom : getWidgetBottom();
        }

        public final boolean isRoot() {
            return widget == null;
        }
    }
}
