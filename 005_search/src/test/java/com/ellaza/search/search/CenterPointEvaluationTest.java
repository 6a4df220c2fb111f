/*
 * Runs TestCneterPointChoose on a small answer file: testChoose writes one output line for each
 * name it can resolve and writes unresolved names to the error file, then evaluation writes out
 * the lines it judges wrong. Every file sits in a new temporary directory.
 */
package com.ellaza.search.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CenterPointEvaluationTest {
	/**
	 * The answer, output, error and evaluation files are all written and read in this charset.
	 */
	private static final Charset GB2312 = Charset.forName("gb2312");

	@BeforeClass
	public static void data() throws Exception {
		SampleData.ensure();
	}

	@Test
	public void choosesThenScoresAgainstTheAnswers() throws Exception {
		File dir = Files.createTempDirectory("cpc").toFile();
		File answer = new File(dir, "answer.dic");
		File output = new File(dir, "output.txt");
		File error = new File(dir, "error.txt");
		File evaluation = new File(dir, "evaluation.txt");
		// id,name:...,lat,lon; 故宫博物院 is given a point 3 km off
		Files.write(answer.toPath(), ("B001,中石化西便门加油站:加油站,39.9030,116.3570\n"
				+ "B030,故宫博物院:景点,39.9440,116.3970\n" + "X,不存在的地方,39.9,116.3\n").getBytes(GB2312));
		TestCneterPointChoose t = new TestCneterPointChoose();
		t.testChoose(answer.getPath(), output.getPath(), error.getPath());
		List<String> out = Files.readAllLines(output.toPath(), GB2312);
		// Only two lines, because 不存在的地方 cannot be resolved.
		assertEquals(2, out.size());
		assertTrue(out.get(0), out.get(0).startsWith("中石化西便门加油站,B001,中石化西便门加油站,"));
		// For B001, whose answer point was not moved, the fourth field must lie within 1 of zero.
		assertEquals(0, Double.parseDouble(out.get(0).split(",")[3]), 1);
		assertEquals("[不存在的地方]", Files.readAllLines(error.toPath(), GB2312).toString());

		t.evaluation(output.getPath(), evaluation.getPath());
		List<String> wrong = Files.readAllLines(evaluation.toPath(), GB2312);
		// Only 故宫博物院, whose answer point was moved 3 km, is judged wrong.
		assertEquals(1, wrong.size());
		assertTrue(wrong.get(0), wrong.get(0).startsWith("故宫博物院,B030,"));
	}
}
