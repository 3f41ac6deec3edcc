/*
 * Holds one list entry's id, display name and the sort letter that PinyinComparator orders it by.
 */
package com.garritia.qqxhb.sortlistview;

public class SortModel {
	private String id;
	private String name;
	/**
	 * An upper-case letter, or "#".
	 */
	private String sortLetters;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
