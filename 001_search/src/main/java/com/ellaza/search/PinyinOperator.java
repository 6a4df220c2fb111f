/*
 * Turns a pinyin keyword into candidate Chinese terms. Lookups hit an in-memory dictionary, loaded
 * once from the pinyin file when the class is initialized. Misses query a remote search URL, parse
 * the returned XML and collect the name attribute of each result. New results are cached in the
 * map and handed to PinyinDicWriter's wait queue, whose background flush later appends them to the
 * file.
 */
package com.ellaza.search;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PinyinOperator{
    private Logger logger =Logger.getLogger(this.getClass().getName());
	/**
	 * Separate from PinyinDicWriter's map; it is filled only from the file and from remote
	 * results, never by the writer.
	 */
	private static Hashtable PINYIN_COLLECT = new Hashtable();                      //拼音字典
	private static String path = File.separator + "data" + File.separator+ "pinyin_dic" + File.separator + "pinyin.dic";
	
	static{
		readPinyin_Dic();
	}
	
	/**
	 * Removes = and , because they are the key and value separators of the dictionary file; null
	 * becomes an empty string, which yields an empty result.
	 */
	private String standardKeyword(String keyword){
		return keyword != null ? keyword.replaceAll("=|,", "") : "";
	}
	
	public synchronized String[] getChineseByPinyin(String keyword){
		String[] result = new String[]{};
		String tmpKeyword = standardKeyword(keyword);
		if(PINYIN_COLLECT != null){
			// The cleaned keyword is looked up, queried and stored: "a,b" becomes "ab" throughout.
			if(PINYIN_COLLECT.containsKey(tmpKeyword)){
				result = (String[])PINYIN_COLLECT.get(tmpKeyword);
			}else{
				result = getChineseByBaidu(tmpKeyword);
			}
		}
		return result;
	}
	
	/**
	 * Returns true whenever key and value are non-null and the key is non-empty, even though an
	 * empty value is not queued.
	 */
	private synchronized boolean appendDic(String key, String value){
		boolean bResult = false;
		try{
			if(key != null && value != null && key.length() > 0){
					PinyinDicWriter p = new PinyinDicWriter();
					if (key.length() > 0 && value.length() > 0) {
						p.addPINYIN_WAIT(key, value);
					}
					bResult = true;
			}
		}catch(Exception e){
			logger.info("拼音字典 Append File Error:" + e);
		}
		return bResult;
	}
	
	/*
     * 功能：读拼音字典
     *      
     * 参数：无    
     * 返回值：无
     */
	public static synchronized void readPinyin_Dic(){
		PINYIN_COLLECT = new Hashtable();
		try{
	    	File f = new File(path);
			if(f.exists()){
				BufferedReader br = new BufferedReader(new FileReader(path));
			    String s2 = "";
			    while((s2 = br.readLine())!= null){
			    	s2 = s2.trim();
			    	if(s2 != null && s2.length() > 0){
			    		int idx = s2.indexOf("=");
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
			    System.out.println("Pinyin Load OK!");
			}else{
				System.out.println("Pinyin Dic not Found!");
			}
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
    
    /**
     * The keyword is URL-encoded as UTF-8, so "ni hao" is sent as ni+hao; a null keyword yields
     * the bare URL.
     */
    private String getBaiduURL(String keyword) throws UnsupportedEncodingException {
    	String xUrl = "http://map.baidu.com/s?word=";
		if (keyword != null) {
			xUrl += URLEncoder.encode(keyword, "UTF-8");
		}
		return xUrl;
    }
    
    private String[] getChineseByBaidu(String keyword) {
    	String[] result = new String[]{};
    	if (keyword != null && keyword.length() > 0) {
	    	try {
	    		SAXReader xmlReader = new SAXReader();
	    		// 远程返回的XML不解析外部实体
	    		xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    		xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    		xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document xDoc = xmlReader.read(getBaiduURL(keyword));
				Element root = xDoc.getRootElement();
				Element rs = root.element("rs");
				String pinyinValue = "";
				if (rs != null) {
					Iterator<Element> i = rs.elementIterator();
					while(i.hasNext()) {
						Element record = i.next();
						String strName = record.attributeValue("name");
						if (strName != null && strName.length() > 0) {
							pinyinValue += strName + ",";
						}
					}
					if (pinyinValue.startsWith(",")){
						pinyinValue = pinyinValue.substring(1);
					}
					// Every name gets a trailing comma, so "a,b," becomes "a,b" before the split.
					if (pinyinValue.endsWith(",")) {
						pinyinValue = pinyinValue.substring(0, pinyinValue.length() - 1);
					}
					// If <rs> exists but has no named children, splitting "" gives a one-element
					// array holding an empty string.
					result = pinyinValue.split(",");
				}
				// When <rs> is absent the array is empty and is not cached, so the next call
				// queries again; an empty value string is never queued for the file.
				addPINYIN_COLLECT(keyword, result);
				appendDic(keyword, pinyinValue);
	    		
			} catch (Exception e) {
				logger.info(e);
			}
    	}
		return result;
    }
	
    private void addPINYIN_COLLECT(String key, String[] value) {
    	if(key != null && value != null && value.length > 0 && !PINYIN_COLLECT.containsKey(key)){
    		PINYIN_COLLECT.put(key, value);
    	}
    }
}
