package com.ellaza.search.queryparser;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * 类型主题：类型名及其在索引中的typecode
 */
public class Subject {
	private final String code;
	private final String name;

	public Subject(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public Query toQuery() {
		return new TermQuery(new Term("typecode", code));
	}
}
