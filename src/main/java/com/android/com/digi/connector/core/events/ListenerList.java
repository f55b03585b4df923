package com.android.com.digi.connector.core.events;

import java.util.ArrayList;
import java.util.List;

/**
 * A thread-safe list of listeners that holds each listener once.
 */
public class ListenerList {

	private final List<Object> listeners;

	public ListenerList(int initialCapacity) {
		listeners = new ArrayList<Object>(initialCapacity);
	}

	public synchronized void add(Object listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void remove(Object listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns a snapshot of the registered listeners.
	 */
	public synchronized Object[] getListeners() {
		return listeners.toArray();
	}
}
