/*
 * Appends lines to one text file per day in a qd folder on external storage. writeTxtToFile writes
 * to Log<yyyy-MM-dd>.txt with a timestamp prefix, and writeTxtToFileServer writes the text as
 * given to Server<yyyy-MM-dd>.txt. getInstance hands out one shared instance, created on the first
 * call.
 */
package com.garrevo.util;

import android.os.Environment;
import android.util.Log;
import com.selrivex.devkit.tool.ToolDateTime;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.GregorianCalendar;

/**
 * 写入LOG
 */
public class FileUtilLog
{
    private static FileUtilLog mLogUtil;
    private static final String mFileName = "Log";
    private static final String mServerName = "Server";

    public static FileUtilLog getInstance()
    {
        if(mLogUtil == null){
            mLogUtil = new FileUtilLog();
        }
        return  mLogUtil;
    }

    /**
     * mkdir creates only the qd level; the writers call mkdirs again before creating a missing
     * file.
     */
    private String getPath(){
        //获取SD卡
        String strSaveDir = Environment.getExternalStorageDirectory() + "/qd";
        //创建文件夹
        File fSaveDir = new File(strSaveDir);
        if(!fSaveDir.exists())
        {
            fSaveDir.mkdir();
        }
        return strSaveDir;
    }

    /**
     * Gives the same path writeTxtToFile uses on the same day, and creates the folder as a side
     * effect.
     */
    public String getFilePath ()
    {
        String strSaveDir = getPath();
        //创建文件
        String strFileName = strSaveDir+"/"+mFileName+getNowDate()+".txt";

        return strFileName;
    }

    public void writeTxtToFile(String strcontent) {

        String strSaveDir = getPath();
        //创建文件
        String strFileName = strSaveDir+"/"+mFileName+getNowDate()+".txt";

        // Each line becomes timestamp|text followed by CRLF.
        strcontent	= ToolDateTime.getFormatDateTimes()+"|"+strcontent;

        strcontent +="\r\n";
        try {
            File file = new File(strFileName);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // In rwd mode each content write goes through to the device. Seeking to the current
            // length makes the write an append, and the finally closes the file even when the
            // write fails.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            try {
                raf.seek(file.length());
                raf.write(strcontent.getBytes());
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            // Failures are only logged, so callers see no error.
            Log.e("TestFile", "Error on write File:" + e);
        }

    }

    public void writeTxtToFileServer(String strcontent) {

        String strSaveDir = getPath();
        //创建文件
        String strFileName = strSaveDir+"/"+mServerName+getNowDate()+".txt";
        strcontent +="\r\n";
        try {
            File file = new File(strFileName);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            try {
                raf.seek(file.length());
                raf.write(strcontent.getBytes());
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }

    }


    private String getNowDate()
    {
        GregorianCalendar d = new GregorianCalendar();
        return ToolDateTime.formatDateTime(d.getTime(), "yyyy-MM-dd");
    }

}
