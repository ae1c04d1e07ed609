/*
 * Tracks which keys an LIRS cache keeps resident, without storing any values. m_cache is the
 * recency stack, front most recent, holding LIR items and recently seen HIR items; m_residentHir
 * is the queue of resident HIR items, evicted from its front once more than hirMaxCount are
 * queued. Each Descriptor owns one node per list, so a key can be in both, and it leaves m_items
 * once it is in neither. save writes both lists in order for Builder to replay.
 */
package com.cytefen.android.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LirsAlgorithm<T>
{
	public interface Saver<T>
	{
		void saveCacheItem(T key, boolean isLir);
		void saveResidentHirItem(T key);
	}

	public void save(Saver<T> saver)
	{
		for (Descriptor<T>.CacheNode node = m_cache.getFirst(); node != null; node = m_cache.nextOf(node))
		{
			Descriptor<T> descriptor = node.descriptor();
			saver.saveCacheItem(descriptor.key, descriptor.status == ItemStatus.Lir);
		}
		for (Descriptor<T>.ResidentHirNode node = m_residentHir.getFirst(); node != null; node = m_residentHir.nextOf(node))
			saver.saveResidentHirItem(node.descriptor().key);
	}

	public List<T> collect()
	{
		// Only stack entries are scanned, so the result holds LIR keys and resident HIR keys still
		// on the stack.
		List<T> result = new ArrayList<T>(m_lirCount);
		for (Descriptor<T>.CacheNode node = m_cache.getFirst(); node != null; node = m_cache.nextOf(node))
		{
			Descriptor<T> descriptor = node.descriptor();
			if (descriptor.status == ItemStatus.Lir
					|| descriptor.status == ItemStatus.Hir && descriptor.residentHirNode.isLinked(m_residentHir))
				result.add(descriptor.key);
		}
		return result;
	}

	public void recordAccess(T key)
	{
		Descriptor<T> descriptor = m_items.get(key);
		if (descriptor == null)
		{
			// New keys become LIR until lirMaxCount exist, then enter as resident HIR, possibly
			// evicting the oldest one.
			if (m_lirCount == m_lirMaxCount)
			{
				descriptor = new Descriptor<T>(key, ItemStatus.Hir);
				m_residentHir.pushBack(descriptor.residentHirNode);
				++m_hirCount;
				cleanupResidentHirs();
			}
			else
			{
				descriptor = new Descriptor<T>(key, ItemStatus.Lir);
				++m_lirCount;
			}
			m_items.put(key, descriptor);
			m_cache.pushFront(descriptor.cacheNode);
		}
		else if (descriptor.status == ItemStatus.Lir)
		{
			m_cache.pushFront(descriptor.cacheNode);
			// The accessed item may have been the bottom LIR entry, leaving HIR entries at the new
			// bottom.
			prune();
		}
		else if (descriptor.residentHirNode.isLinked(m_residentHir))
		{
			if (descriptor.cacheNode.isLinked(m_cache))
			{
				// Promotion paired with demoting the bottom LIR keeps the LIR count unchanged.
				descriptor.status = ItemStatus.Lir;
				m_cache.pushFront(descriptor.cacheNode);
				m_residentHir.erase(descriptor.residentHirNode);
				--m_hirCount;
				discardLastLir();
			}
			else
			{
				// A resident HIR that has fallen off the stack stays HIR but moves to the queue
				// back.
				m_cache.pushFront(descriptor.cacheNode);
				m_residentHir.pushBack(descriptor.residentHirNode);
			}
		}
		else
		{
			// A non-resident HIR still known through the stack is promoted the same way.
			descriptor.status = ItemStatus.Lir;
			m_cache.pushFront(descriptor.cacheNode);
			discardLastLir();
		}
	}

	public LirsAlgorithm(int lirMaxCount, int hirMaxCount)
	{
		if (lirMaxCount < 1 || hirMaxCount < 1)
			throw new IllegalArgumentException();
		m_lirMaxCount = lirMaxCount;
		m_hirMaxCount = hirMaxCount;
		m_cache = new ExternalLinkedList<Descriptor<T>.CacheNode>();
		m_residentHir = new ExternalLinkedList<Descriptor<T>.ResidentHirNode>();
		m_items = new HashMap<T, Descriptor<T>>();
	}

	/**
	 * Demotes the stack-bottom LIR item to a resident HIR, then enforces the queue limit and
	 * prunes.
	 */
	private void discardLastLir()
	{
		Descriptor<T>.CacheNode lastNode = m_cache.getLast();
		if (lastNode != null)
		{
			m_cache.erase(lastNode);
			lastNode.descriptor().status = ItemStatus.Hir;
			m_residentHir.pushBack(lastNode.descriptor().residentHirNode);
			++m_hirCount;
		}
		cleanupResidentHirs();
		prune();
	}

	/**
	 * Removes HIR entries from the stack bottom until an LIR item is there; non-resident ones are
	 * forgotten entirely.
	 */
	private void prune()
	{
		for (Descriptor<T>.CacheNode last = m_cache.getLast(); last != null && last.descriptor().status != ItemStatus.Lir;
			last = m_cache.getLast())
		{
			m_cache.erase(last);
			if (!last.descriptor().residentHirNode.isLinked(m_residentHir))
				m_items.remove(last.descriptor().key);
		}
	}

	private void cleanupResidentHirs()
	{
		// Example: with hirMaxCount 2 and three queued, the oldest is evicted, and forgotten if it
		// is off the stack.
		while (m_hirCount > m_hirMaxCount)
		{
			ExternalLinkedList.Node node = m_residentHir.getFirst();
			Assume.notNull(node);
			Descriptor<T>.ResidentHirNode residentHirNode = (Descriptor<T>.ResidentHirNode)node;
			m_residentHir.erase(residentHirNode);
			--m_hirCount;
			if (!residentHirNode.descriptor().cacheNode.isLinked(m_cache))
				m_items.remove(residentHirNode.descriptor().key);
		}
	}

	private final int m_lirMaxCount;
	private final int m_hirMaxCount;
	private final ExternalLinkedList<Descriptor<T>.CacheNode> m_cache;
	private final ExternalLinkedList<Descriptor<T>.ResidentHirNode> m_residentHir;
	private final Map<T, Descriptor<T>> m_items;
	private int m_lirCount;
	private int m_hirCount;

	private enum ItemStatus
	{
		Lir,
		Hir,
	}

	private static class Descriptor<T>
	{
		final T key;
		final CacheNode cacheNode = new CacheNode();
		final ResidentHirNode residentHirNode = new ResidentHirNode();

		ItemStatus status;

		Descriptor(T key, ItemStatus status)
		{
			this.key = key;
			this.status = status;
		}

		class ResidentHirNode extends ExternalLinkedList.Node
		{
			Descriptor<T> descriptor()
			{
				return Descriptor.this;
			}
			/**
			 * In a one-element list the node has no neighbours, hence the head check.
			 */
			boolean isLinked(ExternalLinkedList<ResidentHirNode> parent)
			{
				return getNext() != null || getPrev() != null || parent.getFirst() == this;
			}
		}

		class CacheNode extends ExternalLinkedList.Node
		{
			Descriptor<T> descriptor()
			{
				return Descriptor.this;
			}
			boolean isLinked(ExternalLinkedList<CacheNode> parent)
			{
				return getNext() != null || getPrev() != null || parent.getFirst() == this;
			}
		}
	}

	public static final class Builder<T>
	{
		public Builder(int lirMaxCount, int hirMaxCount)
		{
			m_result = new LirsAlgorithm<T>(lirMaxCount, hirMaxCount);
		}

		/**
		 * Items must arrive in stack order, front first, as save emits them.
		 */
		public Builder<T> addCacheItem(T key, boolean isLir)
		{
			Descriptor<T> descriptor = m_result.m_items.get(key);
			if (descriptor == null)
			{
				descriptor = new Descriptor<T>(key, isLir ? ItemStatus.Lir : ItemStatus.Hir);
				m_result.m_items.put(key, descriptor);
				if (isLir)
					++m_result.m_lirCount;
			}
			m_result.m_cache.pushBack(descriptor.cacheNode);
			return this;
		}

		public Builder<T> addResidentHirItem(T key)
		{
			Descriptor<T> descriptor = m_result.m_items.get(key);
			if (descriptor == null)
			{
				descriptor = new Descriptor<T>(key, ItemStatus.Hir);
				m_result.m_items.put(key, descriptor);
			}
			m_result.m_residentHir.pushBack(descriptor.residentHirNode);
			++m_result.m_hirCount;
			return this;
		}

		public LirsAlgorithm<T> build()
		{
			// Re-applies the limits to the restored lists; clearing m_result makes the builder
			// single-use, so later calls throw NullPointerException.
			m_result.cleanupResidentHirs();
			m_result.prune();
			LirsAlgorithm<T> result = m_result;
			m_result = null;
			return result;
		}

		private LirsAlgorithm<T> m_result;
	}
}
