/*
 * Declares an empty marker interface, implemented by QueryPreParserBefore.
 */
package com.ellaza.search.queryparser;

public interface IQueryPreBefore {
	
}
