/*
 * Reads the type dictionary once, when the class is initialized, into a map from type name to
 * Subject; parse then only looks the name up. If the file cannot be opened or read, the error is
 * logged and the map stays empty or partly filled, so parse gives null for the names it lacks.
 */
package com.ellaza.search.queryparser;

import com.ellaza.search.common.pojo.C;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 类型名解析：读取类型字典（GBK，每行 code=name），与TopData.loadTypeData读的是同一个文件
 */
public class SubjectAnalyzer {
	public static final Log LOG = LogFactory.getLog(SubjectAnalyzer.class);
	private static final Map<String, Subject> SUBJECTS = new HashMap<String, Subject>();

	static {
		String typePath = C.DATA_PATH + C.FILE_SEP + C.Subject_dic + C.FILE_SEP + "subject_type";
		// The file is GBK-encoded; try-with-resources closes it even when a read fails.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(typePath), "gbk"))) {
			String line;
			while ((line = br.readLine()) != null) {
				String[] tmp = line.split("=");
				// Lines without exactly one '=' are skipped. Code and name are trimmed, and a
				// later line with the same name replaces the earlier one.
				if (tmp.length == 2) {
					SUBJECTS.put(tmp[1].trim(), new Subject(tmp[0].trim()));
				}
			}
		} catch (IOException e) {
			LOG.error("类型字典加载失败 " + typePath, e);
		}
	}

	/**
	 * The Subject of a type name, or null for an unknown type.
	 */
	public static Subject parse(String type) {
		return SUBJECTS.get(type);
	}
}
