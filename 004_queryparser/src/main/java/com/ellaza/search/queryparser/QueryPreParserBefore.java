/*
 * Declares an empty class implementing the IQueryPreBefore marker interface.
 */
package com.ellaza.search.queryparser;

public class QueryPreParserBefore implements IQueryPreBefore {

}
