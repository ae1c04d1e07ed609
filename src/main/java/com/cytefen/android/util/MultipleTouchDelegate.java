/*
 * Expands the touch area of several child views: each DelayedTouchDelegate wraps a TouchDelegate
 * built from its view's hit rect grown by margins, and every event goes to all of them. The empty
 * rect given to the base class is never consulted, since onTouchEvent is overridden.
 */
package com.cytefen.android.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class MultipleTouchDelegate extends TouchDelegate
{
	public MultipleTouchDelegate(View view)
	{
		super(emptyRect, view);
	}

	public void addExpandedHitBox(View view, int left, int top, int right, int bottom)
	{
		m_delegates.add(new DelayedTouchDelegate(view, new Rect(left, top, right, bottom)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float originalX = event.getX();
		float originalY = event.getY();
		int size = m_delegates.size();
		boolean allResult = false;
		for (int i = 0; i < size; ++i)
		{
			// A TouchDelegate may move the event into its view's coordinates, so the location is
			// restored before each call.
			event.setLocation(originalX, originalY);
			// Calling first prevents short-circuiting, so every delegate sees the event.
			allResult = m_delegates.get(i).onTouchEvent(event) || allResult;
		}
		return allResult;
	}

	public void invalidate()
	{
		for (DelayedTouchDelegate delegate : m_delegates)
			delegate.invalidate();
	}

	private static final class DelayedTouchDelegate
	{
		private DelayedTouchDelegate(View view, final Rect extraRoom)
		{
			m_view = view;
			m_extraRoom = extraRoom;
			init();
		}

		boolean onTouchEvent(MotionEvent event)
		{
			if (m_delegate == null && !init())
				return false;
			return m_delegate.onTouchEvent(event);
		}

		void invalidate()
		{
			m_delegate = null;
		}

		/**
		 * The hit rect is empty before layout, so building waits for a later touch. Example: rect
		 * (10,10,50,40) with margins of 5 gives (5,5,55,45).
		 */
		private boolean init()
		{
			if (m_delegate != null)
				return true;
			Rect dummyRect = new Rect();
			m_view.getHitRect(dummyRect);
			if (dummyRect.isEmpty())
				return false;
			dummyRect.left -= m_extraRoom.left;
			dummyRect.top -= m_extraRoom.top;
			dummyRect.right += m_extraRoom.right;
			dummyRect.bottom += m_extraRoom.bottom;
			m_delegate = new TouchDelegate(dummyRect, m_view);
			return true;
		}

		private final View m_view;
		private final Rect m_extraRoom;
		private TouchDelegate m_delegate;
	}

	private final List<DelayedTouchDelegate> m_delegates = new ArrayList<DelayedTouchDelegate>();
	private final static Rect emptyRect = new Rect();
}
