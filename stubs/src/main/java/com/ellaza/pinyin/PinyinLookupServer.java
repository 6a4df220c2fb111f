package com.ellaza.pinyin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Stand-in for the remote pinyin lookup (GET /s?word=pinyin on the map site), which this machine
 * can't reach. It answers with the place names of place_names.txt whose pinyin (lower case, no
 * tones, no spaces) starts with the word, as XML: a root element holding an rs element whose
 * children carry the names in a name attribute, and no rs element when nothing matches. The
 * project's code reaches it through the JVM's proxy setting:
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port.
 */
public class PinyinLookupServer {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	private static final List<String[]> NAMES = new ArrayList<String[]>();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				PinyinLookupServer.class.getResourceAsStream("place_names.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = br.readLine()) != null) {
				if (!line.trim().isEmpty()) {
					NAMES.add(new String[] { line.trim(), pinyin(line.trim()) });
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The first reading of each character, joined; other characters are kept as they are.
	 */
	static String pinyin(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				throw new IllegalStateException(e);
			}
			sb.append(readings == null || readings.length == 0 ? String.valueOf(c) : readings[0]);
		}
		return sb.toString();
	}

	static String answer(String word) {
		StringBuilder rs = new StringBuilder();
		for (String[] name : NAMES) {
			if (!word.isEmpty() && name[1].startsWith(word.toLowerCase())) {
				rs.append("<poi name=\"").append(name[0]).append("\"/>");
			}
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>"
				+ (rs.length() > 0 ? "<rs>" + rs + "</rs>" : "") + "</result>";
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/s", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String word = "";
				String query = exchange.getRequestURI().getRawQuery();
				if (query != null) {
					for (String pair : query.split("&")) {
						if (pair.startsWith("word=")) {
							word = URLDecoder.decode(pair.substring(5), "UTF-8");
						}
					}
				}
				byte[] body = answer(word).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port);
		System.out.println("pinyin lookup stand-in on 127.0.0.1:" + port);
	}
}
