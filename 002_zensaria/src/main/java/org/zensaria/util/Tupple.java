package org.zensaria.util;

import java.io.Serializable;

/**
 * Immutable pair of two values. It is serializable only when both values are.
 */
public class Tupple<A, B> implements Serializable {

	private static final long serialVersionUID = 3406981537716459851L;

	private final A valueA;
	private final B valueB;

	public Tupple(A valueA, B valueB) {
		this.valueA = valueA;
		this.valueB = valueB;
	}

	public A getValueA() {
		return valueA;
	}

	public B getValueB() {
		return valueB;
	}
}
