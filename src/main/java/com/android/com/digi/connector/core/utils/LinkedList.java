/*
 * Wraps a java.util.LinkedList as a first-in first-out queue: items go in at the tail and come out
 * from the head.
 */
package com.android.com.digi.connector.core.utils;

/**
 * A first-in first-out queue. Callers synchronize.
 */
public class LinkedList {

	private final java.util.LinkedList<Object> list = new java.util.LinkedList<Object>();

	public void insertLast(Object o) {
		list.addLast(o);
	}

	public Object removeFirst() {
		// Throws NoSuchElementException when empty, so check isEmpty first.
		return list.removeFirst();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}
}
