/*
 * On launch, checks whether the bundled assets include data.cfbe or obb.cfbe; if neither is there,
 * or a private preference flag says extraction already finished, it goes straight to
 * UnityPlayerActivity. Otherwise it shows a non-cancelable progress dialog and unzips both assets
 * on a background thread, the first under /data/data/<package>/ and the second under the external
 * storage root. When the thread finishes, it posts to mHandler, and the main thread records
 * success (only if no entry failed) and starts the game. Files that already exist are never
 * overwritten.
 */
package com.zaldelio.hitlight.h5.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/***
 *** 首次启动时解压数据，然后进入UnityPlayerActivity
 *** 
 */
public class StartActivity extends Activity 
{
	private String fileName = "ccdata";
	/**
	 * Key of the boolean, in preferences file fileName, that marks extraction as done.
	 */
	private String key = "state";
	private String noticeTitle = "游戏提示";
	private String noticeMsg = "第一次进入需要解压数据，请稍后...";
	private boolean once = false;
	/**
	 * Written by the worker thread in copyfile, read afterwards by the handler on the main thread.
	 */
	private boolean unzipFailed = false;
	
	private ProgressDialog progressDialog;
	/**
	 * Placeholder tokens that getPath swaps for real path parts, e.g. "$$Da/$$pack/" becomes
	 * "/data/data/<package name>/".
	 */
	private String da = "$$Da";
	private String sd = "$$Sd";
	private String pack = "$$pack";
	
	private String assetsData = "data.cfbe";
	private String assetsObb = "obb.cfbe";
	
	// Handler和activity是同一个线程；
	Handler mHandler = new Handler()
	{    
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			SharedPreferences sp = getSharedPreferences(fileName, Context.MODE_PRIVATE); 
			// Marks extraction as done, so later launches skip it and go straight to the game; after
			// a failure it stays unmarked, so the next launch extracts again.
			if(unzipFailed == false)
				sp.edit().putBoolean(key, true).commit();
			startWelcome();
		} 
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			String[] fileNames = getAssets().list(""); //获取assets目录下的所有文件及目录名
			List<String> stringList = Arrays.asList(fileNames);
			
			// The empty branch means either archive being present falls through to the flag check
			// below.
			if(stringList.contains(assetsData) || stringList.contains(assetsObb))			
				;
			else
			{
				// 如果没有data.cfbe obb.cfbe 直接进入游戏；
				startWelcome();
				return ;
			}
		} catch (IOException e)
		{
			// If listing fails, control still reaches the flag check and may attempt extraction.
			e.printStackTrace();
		}
		
		SharedPreferences sp = getSharedPreferences(fileName, Context.MODE_PRIVATE);  
		once = sp.getBoolean(key, false);
		if(once == true)
			startWelcome();
		else
		{
			// 菊花
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgress(0);
			progressDialog.setProgress(1);
			progressDialog.setTitle(noticeTitle);
			progressDialog.setMessage(noticeMsg);
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			new Thread(){
				@Override
				public void run() 
				{					
					super.run();
					ccplaydata();		
					// 解压数据已经完毕，通知主线程
					Message msg = new Message();
					// The Handler was created on the main thread with the activity, so the message
					// is handled there.
					mHandler.sendMessage(msg);
	
				}
			}.start();
		}
	}
	
	// 进入游戏
	private void startWelcome()
	{
		Intent it = new Intent(this, UnityPlayerActivity.class);
	    startActivity(it);
	    finish();		
	}
	
	public String getPath(String path)
	{
        // Each replace swaps every occurrence of its token, in this order.
        String data = path.replace(da, "/data/data");
        data = data.replace(sd, Environment.getExternalStorageDirectory().toString());
        data = data.replace(pack, this.getPackageName());
        return data;
	}
	
    private void ccplaydata()
    {    	
    	// Both targets end in "/" because copyfile joins entry names onto the target by plain
    	// concatenation.
    	copyfile(da + "/" + pack + "/", assetsData);
        copyfile(sd + "/", assetsObb);
    }
    
    private void copyfile(String path, String filename)
    {
    	AssetManager assets = getAssets();
        String target = getPath(path);
        File targetDir = new File(target);
        if(!targetDir.exists())
        	targetDir.mkdirs();
        
        try 
        {
			InputStream is = assets.open(filename);
			ZipInputStream zis = new ZipInputStream(is);
			ZipEntry ze;
			
			try 
			{
				 while ((ze = zis.getNextEntry()) != null) 
				 {						
					 File file = new File(target + ze.getName());

					 // 已存在的文件不覆盖
					 if(file.exists() == false)
					 {
		                 if (ze.isDirectory())
		                     file.mkdirs();
		                 else 
		                 {
		                     byte data[] = new byte[2048];
		                     File parentDir = new File(file.getParent());
		                     if (!parentDir.exists())
		                         parentDir.mkdirs();
		                     
		                     try (BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file),
		                     2048))
		                     {
		                         int count;
		                         // Returns -1 at the end of the current entry, not the whole
		                         // archive.
		                         while ((count = zis.read(data, 0, 2048)) != -1)
		                             fos.write(data, 0, count);
		                         
		                         fos.flush();
		                     }
		                     catch (IOException e)
		                     {
		                         // A partly written file would be kept by the next launch, so it is removed.
		                         file.delete();
		                         throw e;
		                     }
		                 }
					 }
				 }
			} catch (Exception e) 
			{
				// Any failure abandons the rest of this archive and keeps the done flag unset.
				unzipFailed = true;
				e.printStackTrace();
			} finally
			{
				// Closing the zip stream also closes the underlying asset stream.
				zis.close();
			}
			
		} catch (Exception e) 
        {
			e.printStackTrace();
        }
    }

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// startWelcome calls finish, so the dialog is dismissed here when the activity is
		// destroyed.
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
