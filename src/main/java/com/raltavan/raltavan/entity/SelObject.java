/*
 * An id and a label for single-choice lists, both fixed at construction; either may be null.
 */
package com.raltavan.raltavan.entity;

import java.io.Serializable;

/** An id and label offered by AcCommonSingleSel. */
public class SelObject implements ISelObject, Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String label;

	public SelObject(Integer id, String label) {
		this.id = id;
		this.label = label;
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
