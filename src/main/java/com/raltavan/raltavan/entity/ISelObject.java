/*
 * Contract for selectable items: an integer id and a display label.
 */
package com.raltavan.raltavan.entity;

public interface ISelObject {
	
	public Integer getId();
	public String getLabel();
	
}
