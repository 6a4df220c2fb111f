/*
 * Wraps a type code and turns it into a term query on the typecode field that matches the code
 * exactly, e.g. "1" gives typecode:1.
 */
package com.ellaza.search.queryparser;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * 类型主题：类型在索引中的typecode
 */
public class Subject {
	private final String code;

	public Subject(String code) {
		this.code = code;
	}

	public Query toQuery() {
		return new TermQuery(new Term("typecode", code));
	}
}
