/*
 * Keeps an in-memory pinyin dictionary loaded from a text file of key=value1,value2 lines, plus a
 * queue of new entries waiting to be appended to that file. Callers add entries through
 * addPINYIN_WAIT, which loads the dictionary first if it is empty and skips keys already known or
 * queued. A periodic caller runs inputPinyinDicFile, which moves queued entries into the map and
 * the file once the queue is large enough.
 */
package com.ellaza.search;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Iterator;

public class PinyinDicWriter{
	private static Hashtable PINYIN_COLLECT = new Hashtable();                      //拼音字典
	private static Hashtable PINYIN_WAIT = new Hashtable();                         //等待写入文件的拼音字典（阈值计算）
	/**
	 * On Unix-like systems this is /data/pinyin_dic/pinyin.dic, the same file PinyinOperator
	 * reads.
	 */
	private static String path = File.separator + "data" + File.separator+ "pinyin_dic" + File.separator + "pinyin.dic";
	
    /*
     * 功能：读拼音字典
     *      
     * 参数：无    
     * 返回值：无
     */
	public static void readPinyin_Dic(){
		// The map is replaced before reading, so a missing or unreadable file leaves it empty, and
		// the next addPINYIN_WAIT call loads it again.
		PINYIN_COLLECT = new Hashtable();
		try{
	    	File f = new File(path);
			if(f.exists()){
				BufferedReader br = new BufferedReader(new FileReader(path));
			    String s = "";
			    while((s = br.readLine())!= null){
			    	String s2 = s.trim();
			    	if(s2 != null && s2.length() > 0){
			    		int idx = s2.indexOf("=");
			    		// idx > 0 skips lines that start with = or lack it; for "a=x,y" the key is
			    		// "a" and the values are x and y, and the first line for a key wins.
			    		if(idx > 0){
		    				String key = s2.substring(0, idx).trim();
			    			String[] tmpDic = s2.substring(idx + 1).trim().split(",");
			    			if(!PINYIN_COLLECT.containsKey(key)){
			    				PINYIN_COLLECT.put(key, tmpDic);
			    			}
			    		}
			    	}
			    }
			    br.close();
			    System.out.println("PinyinDicWriter Pinyin Load OK!");
			}else{
				System.out.println("PinyinDicWriter Pinyin Dic not Found!");
			}
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}

    /*
     * 功能：向拼音字典文件追加内容
     * 
     * 参数：    _sFileName 文件路径及名称  如：/etc/pinyin.dic
     *           _sAddContent 向文件中添加的内容
     *      
     * 返回值：true 添加成功，false 添加失败
     */
	private synchronized static boolean appendFile(String _sFileName, String _sAddContent) {
		boolean bResult = false;
		try {
			File filetest = new File(_sFileName);
			PrintWriter xout = new PrintWriter(new FileWriter(filetest,true));
			xout.print(_sAddContent);
			xout.close();
			bResult = true;
		} catch (Exception e) {
			System.out.println("拼音字典 Append File Error:" + e);
		}
		return bResult;
	}
	
	private synchronized static void addPINYIN_COLLECT(String key, String[] value) {
    	if(key != null && value != null && !PINYIN_COLLECT.containsKey(key)){
    		PINYIN_COLLECT.put(key, value);
    	}
    }
	
	
    /*
     * 功能：向等待队列添加未命中拼音字典的拼音
     * 
     * 参数：    key 拼音关键字
     *           pinyinValue 对应的结果，以逗号分隔
     *      
     * 返回值：无
     */
	public synchronized static void addPINYIN_WAIT(String key, String pinyinValue) {
		if(key != null && key.length() > 0 && pinyinValue != null){
			if(PINYIN_COLLECT == null || PINYIN_COLLECT.size() == 0){
        		readPinyin_Dic();
        	}
		
	    	if(!PINYIN_COLLECT.containsKey(key) && !PINYIN_WAIT.containsKey(key)){
	    		PINYIN_WAIT.put(key, pinyinValue);
	    	}
		}
	}
    
    /*
     * 功能：检查等待队列条目数，如超过阈值，则写入文件 
     *           
     *      
     * 返回值：无
     */	
	public static synchronized void inputPinyinDicFile() {
		// With the check below, eleven queued entries are needed before anything is written, and
		// then all of them are flushed, not just the excess.
		int waitSize = 10;
		// The loop walks this copy so that removing written keys from PINYIN_WAIT does not disturb
		// the iterator.
		Hashtable tmpWait = (Hashtable)PINYIN_WAIT.clone();
		if (tmpWait.size() > waitSize) {
			Iterator itNumber = tmpWait.keySet().iterator();
			while(itNumber.hasNext()) {
				String key = (String)itNumber.next();
				String value = tmpWait.get(key).toString();
				String[] result = value.split(",");
				addPINYIN_COLLECT(key, result);
				// The entry leaves the queue once it is in the file, and stays for a later pass if
				// the append failed.
				if (appendFile(path, key + "=" + value + "\n")) {
					PINYIN_WAIT.remove(key);
				}
			}
		}
	}
}
