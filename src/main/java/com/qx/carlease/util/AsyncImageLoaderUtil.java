/*
 * Loads images by URL off the calling thread and delivers each one through a callback together
 * with the caller's position index. loadDrawable queues a task on a one-thread pool. The task
 * checks a soft-reference cache, downloads with loadImageFromUrl2 on a miss, stores the result,
 * and posts the callback to a Handler. The shared volatile isCancel flag halts queued tasks and
 * pending callbacks for every caller at once.
 */
package com.qx.carlease.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步图片加载类
 * 
 */
public class AsyncImageLoaderUtil {
	
	private static final String TAG = "AsyncImageLoader";
	 
    /**
     * The flag is read once before a download starts and again inside the posted callback, so a
     * download already running finishes but its result is dropped.
     */
    static volatile boolean isCancel = false;
	
	/**
	 * Within this class only the single worker thread reads or writes this map, and soft
	 * references let the runtime reclaim drawables under memory pressure.
	 */
	static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
		 
	/**
	 * A single thread means images download one at a time, in the order they were requested.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(1);
	
	/**
	 * Created without a Looper argument, so it binds to the thread that initializes this class,
	 * and every callback runs on that thread.
	 */
	static final Handler handler = new Handler();
	
	public static void loadDrawable(final String imageUrl,final int pos, final ImageCallback callback){	
		 
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				if(!isCancel){	
					try{
						Drawable drawable=null;
			             // A cached entry whose drawable has been reclaimed falls through to a
			             // fresh download, just like a miss.
			             if(imageCache.containsKey(imageUrl)){
			            	 Log.d(TAG, "请求的URL是: "+imageUrl);
			                  SoftReference<Drawable> softReference=imageCache.get(imageUrl);
			                  if(softReference.get()!=null){
			                	  Log.d(TAG, "使用的是缓存图片.");
			                      drawable=softReference.get();
			                  }else{
			                    drawable=loadImageFromUrl2(imageUrl);
			                  }
			             }else{
			                 drawable=loadImageFromUrl2(imageUrl);
			             }
			             
			             // The result is stored even on a cache hit, which replaces the entry with
			             // a new reference to the same drawable.
			             imageCache.put(imageUrl,new SoftReference<Drawable>(drawable));
			             
			             final Drawable loaded = drawable;
			             handler.post(new Runnable(){
							@Override
							public void run() {
								if(!isCancel){
									// pos is handed back unchanged, so the caller can match the
									// image to the slot that asked for it.
									callback.imageLoaded(loaded,pos);
								}
							}
			             });
					}catch (Exception e) {
						// Any exception, including an IOException from the download, gives a null
						// drawable for that pos, and nothing is cached.
						handler.post(new Runnable(){
							@Override
							public void run() {
								if(!isCancel){
									callback.imageLoaded(null,pos);
									Log.e("AsyncImageLoaderUtil","图片加载失败");
								}
							}
			             });
					} 
				}else{
					Log.d(TAG, "图片下载取消.");
				}
			}
	    });
	}
	
	public interface ImageCallback {
       public void imageLoaded(Drawable imageDrawable,int pos);
    }  
	
	private static Drawable loadImageFromUrl(String imageUrl) {
 		//Paramr:1 inputStream src source:2 name
 		try {
 			return Drawable.createFromStream(new  URL(imageUrl).openStream(), "image.png");
 		} catch (Exception e) {
 			throw new RuntimeException(e);
 		}
 	}

 	public static Drawable loadImageFromUrl2(String url) throws IOException{
 		Log.d(TAG, "开始加载图片------------------");
		// The whole stream is read into memory in 1024-byte chunks before decoding, and the
		// finally block closes the buffered stream even when a read fails.
		InputStream in = new URL(url).openStream();
		Log.d(TAG, "打开图片流------------------");
		
		BufferedInputStream bis = new BufferedInputStream(in,8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
        byte[] buffer = new byte[1024];  
        int len = 0;

        try {
            while( (len = bis.read(buffer)) != -1){   
                out.write(buffer, 0, len);   
            }
        } finally {
            bis.close();
        }
        
        Log.d(TAG, "接收图片流结束------------------");
        
        out.close();
		
        byte[] data=out.toByteArray();			
		Bitmap bitmap=BitmapFactory.decodeByteArray(data, 0, data.length);
		
		return new BitmapDrawable(bitmap);
	}
 	
 	/**
 	 * The flag is global, so setting it to true cancels loading for every caller, and images load
 	 * again only after cancelLoading(false).
 	 */
 	public static void cancelLoading(boolean cancel){
 		isCancel = cancel;
 	}
}
