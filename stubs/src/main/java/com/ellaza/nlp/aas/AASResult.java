package com.ellaza.nlp.aas;

/**
 * Stand-in for the maker's address analysis (AAS): whether a query reads as an address.
 */
public class AASResult {
	private final boolean callGeocoding;

	AASResult(boolean callGeocoding) {
		this.callGeocoding = callGeocoding;
	}

	public boolean isCallGeocoding() {
		return callGeocoding;
	}
}
