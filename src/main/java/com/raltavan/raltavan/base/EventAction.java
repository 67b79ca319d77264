/*
 * Mutable holder for an event's int type code, its typed object and a cancel flag.
 */
package com.raltavan.raltavan.base;

public class EventAction<T> {
	public int type;
	public T obj;
	public boolean isCancel;
}
