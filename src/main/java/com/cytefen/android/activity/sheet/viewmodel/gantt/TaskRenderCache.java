/*
 * Per-task drawing state: text measurements tied to one text size, plus row bounds and horizontal
 * tap ranges used to find which part of a task a touch hit.
 */
package com.cytefen.android.activity.sheet.viewmodel.gantt;

import com.cytefen.android.util.SizedTextPaint;

public final class TaskRenderCache
{
   /** Row geometry used for hit testing the task's tap areas. */
   public float m_rowTop;
   public float m_rowBottom;
   public float m_textSize;

   public final SizedTextPaint.MeasuredText nameEllipsized = new SizedTextPaint.MeasuredText();
   public final SizedTextPaint.MeasuredText labelEllipsized = new SizedTextPaint.MeasuredText();

   public float m_nameTapAreaLeft;
   public float m_nameTapAreaRight;
   public float m_shapeTapAreaLeft;
   public float m_shapeTapAreaRight;

   /**
    * setTextSize resets these to -1, and the ellipsized widths to 0, so the text is measured again
    * at the new size.
    */
   public float nameMeasuredWidth = -1.0f; // -1 means not measured yet
   public float labelMeasuredWidth = -1.0f; // -1 means not measured yet

   public void setTextSize( float textSize )
   {
      // Changing the text size invalidates the cached measurements.
      if( textSize != m_textSize )
      {
          nameMeasuredWidth = -1.0f;
          labelMeasuredWidth = -1.0f;
          nameEllipsized.width = 0.0f;
          labelEllipsized.width = 0.0f;
          m_textSize = textSize;
      }
   }

   public float getTextSize()
   {
      return m_textSize;
   }

   public void setNameTapArea( float left, float right )
   {
      m_nameTapAreaLeft = left;
      m_nameTapAreaRight = right;
   }

   public void setShapeTapArea( float left, float right )
   {
      m_shapeTapAreaLeft = left;
      m_shapeTapAreaRight = right;
   }

   public void setRowTopBottom( float top, float bottom )
   {
      m_rowTop = top;
      m_rowBottom = bottom;
   }

   public boolean shapeTapAreaContains( float x, float y )
   {
      return areaContains( x, y, m_shapeTapAreaLeft, m_shapeTapAreaRight);
   }

   public boolean nameTapAreaContains( float x, float y )
   {
      return areaContains( x, y, m_nameTapAreaLeft, m_nameTapAreaRight);
   }

   public final boolean areaContains( float x, float y, float areaLeft, float areaRight) {
      // An empty or inverted area never matches. While every bound is still 0, nothing is hit
      // until both the tap-area setter and setRowTopBottom have run.
      if (areaLeft >= areaRight || m_rowTop >= m_rowBottom) {
         return false;
      }

      // Left and top edges count, right and bottom edges do not: for an area of 10..50, x 50
      // misses.
      return x >= areaLeft && x < areaRight
            && y >= m_rowTop && y < m_rowBottom;
   }
}
