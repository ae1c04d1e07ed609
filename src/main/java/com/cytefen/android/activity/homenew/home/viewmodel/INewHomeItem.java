/*
 * Visitor contract for home list rows: accept dispatches to one of four visit overloads, and
 * ResultVisitor adds a slot that a visit method fills with setResult for the caller to read back.
 */
package com.cytefen.android.activity.homenew.home.viewmodel;

public interface INewHomeItem
{
    <V extends NewHomeItemVisitor> V accept(V visitor);

    interface NewHomeItemVisitor
    {
        void visit(NewHomeDataItem item);

        void visit(NewHomeWorkspacesItem item);

        void visit(NewHomeWorkAppsItem item);

        void visit(NewHomeBetaReportFormItem item);
    }

    public static abstract class ResultVisitor<T> implements NewHomeItemVisitor
    {
        T m_result;

        public T getResult()
        {
            return m_result;
        }

        public void setResult(T result)
        {
            m_result = result;
        }
    }
}
