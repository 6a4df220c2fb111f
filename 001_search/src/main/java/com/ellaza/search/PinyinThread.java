package com.ellaza.search;

import com.ellaza.util.WorkThread;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;

public class PinyinThread extends WorkThread{
   /**
    * 构造器
    */
   public PinyinThread(){

   }
   
   public PinyinThread(String workerName){
      super(workerName);
   }

   /**
    * 主流程
    */
   public void run(){
      beforeWork();

      while (true) {
         if (isShutdown()) {
            break;
         }

         try {
            if (!isPause()) {
               work();

               // After each pass the loop pauses, sleeps one minute, then restarts, so the queue
               // is checked about once a minute.
               pause();
            }
         }
         catch (Throwable e) {
            e.printStackTrace();
            // Any throwable from a pass ends the loop.
            shutdown();
         }

         try {
         	 if (isPause()){
                Thread.sleep(1000 * 60);
                restart();
         	 }
         }
         catch (InterruptedException e1) {
         }
      }

      afterWork();
   }

   public synchronized void beforeWork() {
   }

   public synchronized void afterWork() {
   }

   /**
    * 将等待队列中的拼音写入字典文件
    */
   public synchronized void work() {
   	//写入拼音字典文件
   	   try {
       	  PinyinDicWriter.inputPinyinDicFile();
          } catch(Exception  e){
          	e.printStackTrace();
         }
   }
   
   /**
    * 程序结束的收尾工作
    */
   public synchronized void doFinal(){
   	   System.out.println("Pinyin Program is Over!");
   	   shutdown();
   }
   FileLock lock = null;
   
   public boolean isRunning() {
      if (lock != null) {
         return false;
      }
      try {
         // Relative to the working directory.
         File flagFile = new File("Pinyin_lock");
         if(!flagFile.exists()){
         	flagFile.createNewFile();
         }
         
         // The lock is kept in a field so it stays held, and a second call returns false at once.
         // If another process holds it, tryLock returns null, the stream is closed and this gives
         // true. If another instance in this JVM holds it, the exception is caught and this gives
         // false; the stream is left open there, as closing it would release that lock.
         FileOutputStream out = new FileOutputStream("Pinyin_lock");
         lock = out.getChannel().tryLock();
         if (lock != null){
         	return false;
         }else {
            out.close();
            return true;
         }
      }catch (Exception ex) {
         ex.printStackTrace();
         return false;
      }
    }
}
