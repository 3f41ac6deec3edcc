/*
 * Sorts SortModel entries by sortLetters, with "#" after every letter.
 */
package com.garritia.qqxhb.sortlistview;

import java.util.Comparator;

/**
 * Orders by sort letter, A to Z, with "#" last.
 */
public class PinyinComparator implements Comparator<SortModel> {
	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = o1.getSortLetters().equals("#");
		boolean other2 = o2.getSortLetters().equals("#");
		if (other1 || other2) {
			// Boolean.compare(false, true) is negative, so a letter comes before "#", and two "#"
			// entries compare equal.
			return Boolean.compare(other1, other2);
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
