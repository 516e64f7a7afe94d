/*
 * Orders paddocks by their name fields using a NaturalOrderComparator, for sorting paddock lists
 * by name.
 */
package com.valvaro.grass2milk.data;

import com.valvaro.grass2milk.data.models.Paddock;

import java.util.Comparator;

public class NaturalOrderComparatorPaddock implements Comparator<Paddock> {
	NaturalOrderComparator naturalOrder = new NaturalOrderComparator();
	@Override
	public int compare(Paddock p1, Paddock p2) {
		return naturalOrder.compare(p1.name, p2.name);
	}

}
