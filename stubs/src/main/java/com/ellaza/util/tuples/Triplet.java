package com.ellaza.util.tuples;

/**
 * Stand-in for the maker's util library triple.
 */
public class Triplet<A, B, C> {
	public A one;
	public B two;
	public C three;

	public Triplet(A one, B two, C three) {
		this.one = one;
		this.two = two;
		this.three = three;
	}
}
