/*
 * Orders attachments by one chosen field, ascending or descending, and breaks ties first by name
 * and then by id with the larger id first. Row numbers are found by walking the holder with a
 * visitor that is created only when sorting by row number. Each accept call overwrites the
 * visitor's rowNumber field, so each value is read right after its call. In the row number, type
 * and creation date cases the criterion does not flip the name tie-break; it flips the name order
 * only in the name sort itself.
 */
package com.cytefen.android.model;

import java.util.Comparator;

public final class AttachmentComparator implements Comparator<Attachment>
{
    public enum SortField
    {
        Name, CreationDate, RowNumber, Type
    }

    public enum Criterion
    {
        ASCENDING, DESCENDING
    }

    public final SortField m_sortField;
    public final Criterion m_criterion;
    public final AttachmentHolderVisitor m_visitor;

    public static AttachmentComparator getInstance(SortField sortField, Criterion criterion)
    {
        return new AttachmentComparator(sortField, criterion);
    }

    public static AttachmentComparator getDefaultInstance()
    {
        return new AttachmentComparator(
            SortField.CreationDate,
            Criterion.DESCENDING);
    }

    public AttachmentComparator(SortField sortField, Criterion criterion)
    {
        m_sortField = sortField;
        m_criterion = criterion;
        // Null for every other sort field, which only the RowNumber branch would notice, since no
        // other branch uses it.
        m_visitor = (m_sortField == SortField.RowNumber) ? new AttachmentHolderVisitor() : null;
    }

    @Override
    public int compare(Attachment lhs, Attachment rhs)
    {
        switch (m_sortField)
        {
            case RowNumber:
                {
                    long lhsRowNumber = lhs.getHolder().accept(m_visitor).rowNumber,
                         rhsRowNumber = rhs.getHolder().accept(m_visitor).rowNumber;

                    if (lhsRowNumber != rhsRowNumber)
                    {
                        // The rows are known to differ here, so in descending order >= acts as >.
                        // Row 5 against row 3 gives -1, putting 5 first, while ascending order
                        // gives 1.
                        boolean before = m_criterion == Criterion.ASCENDING ? lhsRowNumber < rhsRowNumber : lhsRowNumber >= rhsRowNumber;
                        return before ? -1 : 1;
                    }

                    int order = nameCompare(lhs, rhs);
                    if (order != 0)
                    {
                        return order;
                    }
                }
                break;

            case Type:
                {
                    // The suffix is the text after the last dot, taken only when that dot is past
                    // the first character. report.pdf gives pdf, while .profile and notes give an
                    // empty suffix, which compareTo ranks before any nonempty one.
                    int indexSuffix = lhs.getInfo().name.lastIndexOf(".");
                    int rhsIndexSuffix = rhs.getInfo().name.lastIndexOf(".");

                    String suffix = indexSuffix > 0 ? lhs.getInfo().name.substring(indexSuffix+1) : "";
                    String rhsSuffix  = rhsIndexSuffix > 0 ? rhs.getInfo().name.substring(rhsIndexSuffix+1) : "";
                    int order = suffix.compareTo(rhsSuffix);
                    if (order != 0)
                    {
                        return m_criterion == Criterion.ASCENDING ? order : -order;
                    }

                    order = nameCompare(lhs, rhs);
                    if (order != 0)
                    {
                        return order;
                    }
                }
                break;

            case Name:
                {
                    int order = nameCompare(lhs, rhs);
                    if (order != 0)
                    {
                        return m_criterion == Criterion.ASCENDING ? order : -order;
                    }
                }
                break;

            case CreationDate:
                {
                    long lhsCreationDate = lhs.getCreationDate(),
                         rhsCreationDate = rhs.getCreationDate();

                    if (lhsCreationDate != rhsCreationDate)
                    {
                        boolean before = m_criterion == Criterion.ASCENDING ? lhsCreationDate < rhsCreationDate : lhsCreationDate >= rhsCreationDate;
                        return before ? -1 : 1;
                    }

                    int order = nameCompare(lhs, rhs);
                    if (order != 0)
                    {
                        return order;
                    }
                }
                break;

            default:
                // Fall through to ID comparison.
                break;
        }

        // Tie-break on descending ID.
        return -Long.compare(lhs.getId(), rhs.getId());
    }

    // Helpers

    public final int nameCompare(Attachment lhs, Attachment rhs)
    {
        // Collation keys give a locale-aware order. Names the collator ranks equal fall back to
        // plain String.compareTo, so they still get a fixed order.
        int order = lhs.getCollationKey().compareTo(rhs.getCollationKey());
        if (order != 0)
        {
            return order;
        }

        return lhs.getInfo().name.compareTo(rhs.getInfo().name);
    }

    public static class AttachmentHolderVisitor implements AttachmentHolder.Visitor
    {
        public int rowNumber;

        @Override
        public void visit(SheetGrid sheetGrid)
        {
            // Sheet-level attachments get row -1, so in ascending order they come before any
            // higher row number.
            rowNumber = -1;
        }

        @Override
        public void visit(CommentThread commentThread)
        {
            commentThread.getHolder().accept(new CommentThreadHolder.Visitor()
            {
                @Override
                public void visit(SheetGrid sheetGrid)
                {
                    rowNumber = -1;
                }

                @Override
                public void visit(Row row)
                {
                    rowNumber = row.getName();
                }
            });
        }

        @Override
        public void visit(Row row)
        {
            rowNumber = row.getName();
        }

        @Override
        public void visit(Comment comment)
        {
            // A comment takes the row number of the thread returned by getParent, through the
            // CommentThread visit.
            visit(comment.getParent());
        }
    }
}
