package com.raltavan.raltavan.entity;

import com.raltavan.raltavan.util.CharacterParser;

/**
 * A row of an A–Z grouped list: the entity, its group letter (A–Z or "#") and, for sorting, that
 * letter followed by the pinyin initials of the name.
 */
public class SortGroupEntity<T> {
	private T entity;
	private String sortLetters;
	private String longLetters;

	public SortGroupEntity(T entity, String sortLetters, String name) {
		this.entity = entity;
		this.sortLetters = sortLetters;
		this.longLetters = sortLetters + CharacterParser.getInstance().getSelling(name);
	}

	public T getEntity() {
		return entity;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public String getLongLetters() {
		return longLetters;
	}
}
