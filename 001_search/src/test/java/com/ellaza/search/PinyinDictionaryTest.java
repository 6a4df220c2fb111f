package com.ellaza.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellaza.pinyin.PinyinLookupServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class PinyinDictionaryTest {
	// the absolute path PinyinOperator and PinyinDicWriter use
	private static final File DIC = new File("/data/pinyin_dic/pinyin.dic");

	@Before
	public void writeDictionary() throws Exception {
		DIC.getParentFile().mkdirs();
		Files.write(DIC.toPath(), "beijing=北京,北京市\n".getBytes(StandardCharsets.UTF_8));
		PinyinOperator.readPinyin_Dic();
		PinyinDicWriter.readPinyin_Dic();
	}

	private static String dictionary() throws Exception {
		return new String(Files.readAllBytes(DIC.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void dictionaryHit() {
		assertArrayEquals(new String[] { "北京", "北京市" }, new PinyinOperator().getChineseByPinyin("beijing"));
		// '=' and ',' are taken out of the keyword for the lookup
		assertArrayEquals(new String[] { "北京", "北京市" }, new PinyinOperator().getChineseByPinyin("bei,jing"));
	}

	@Test
	public void missIsAnsweredRemotelyCachedAndQueued() throws Exception {
		HttpServer server = PinyinLookupServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			assertArrayEquals(new String[] { "西便门" }, new PinyinOperator().getChineseByPinyin("xibianmen"));
			assertEquals(0, new PinyinOperator().getChineseByPinyin("zzzz").length);
			// the whole keyword reaches the lookup, not only the part before '#'
			assertEquals(0, new PinyinOperator().getChineseByPinyin("xi#dan").length);
		} finally {
			server.stop(0);
		}
		// answered from the cache now that the server is gone
		assertArrayEquals(new String[] { "西便门" }, new PinyinOperator().getChineseByPinyin("xibianmen"));
		// queued: ten more entries make the writer flush it
		PinyinDicWriter writer = new PinyinDicWriter();
		for (int i = 0; i < 10; i++) {
			writer.addPINYIN_WAIT("fill" + i, "x");
		}
		PinyinDicWriter.inputPinyinDicFile();
		assertTrue(dictionary(), dictionary().contains("xibianmen=西便门\n"));
		assertFalse(dictionary().contains("zzzz"));
	}

	@Test
	public void moreThanTenQueuedEntriesAreWritten() throws Exception {
		PinyinDicWriter writer = new PinyinDicWriter();
		for (int i = 0; i < 10; i++) {
			writer.addPINYIN_WAIT("wait" + i, "名" + i);
		}
		// already in the dictionary: not queued
		writer.addPINYIN_WAIT("beijing", "背景");
		PinyinDicWriter.inputPinyinDicFile();
		assertEquals("beijing=北京,北京市\n", dictionary());
		writer.addPINYIN_WAIT("wait10", "名10");
		PinyinDicWriter.inputPinyinDicFile();
		for (int i = 0; i <= 10; i++) {
			assertTrue(dictionary().contains("wait" + i + "=名" + i + "\n"));
		}
		assertFalse(dictionary().contains("背景"));
	}

	@Test
	public void entriesStayQueuedWhileTheAppendFails() throws Exception {
		// a folder in the dictionary's place makes the append fail
		DIC.delete();
		DIC.mkdir();
		for (int i = 0; i < 11; i++) {
			PinyinDicWriter.addPINYIN_WAIT("keep" + i, "留" + i);
		}
		PinyinDicWriter.inputPinyinDicFile();
		DIC.delete();
		PinyinDicWriter.inputPinyinDicFile();
		assertTrue(dictionary(), dictionary().contains("keep10=留10\n"));
	}

	@Test
	public void containerStartFlushesTheQueue() throws Exception {
		PinyinDicWriter writer = new PinyinDicWriter();
		for (int i = 0; i < 11; i++) {
			writer.addPINYIN_WAIT("init" + i, "起" + i);
		}
		// what the servlet container calls; the thread's first pass flushes at once
		new PinyinInit().init();
		for (int i = 0; i < 50 && !dictionary().contains("init10="); i++) {
			Thread.sleep(100);
		}
		assertTrue(dictionary(), dictionary().contains("init10=起10\n"));
	}
}
