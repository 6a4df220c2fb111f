/*
 * Servlet that starts the background thread writing queued pinyin entries to the dictionary file
 * at init, and stops it at destroy.
 */
package com.ellaza.search;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class PinyinInit extends HttpServlet {
	private static PinyinThread pinyinThread = new PinyinThread("Pinyin Threads");
    public void init() throws ServletException {
        super.init();
        pinyinThread.start();
        System.out.println("PinyinDicWriter Thread Start");
    }

    public void destroy() {
        // Ends the worker, waking it from its one-minute sleep.
        pinyinThread.doFinal();
        pinyinThread.interrupt();
        super.destroy();
    }
}
