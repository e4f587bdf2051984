/*
 * Loads images for AsynImageView in three tiers: a soft-reference memory cache keyed by URL, then
 * a file named after the URL in the app's files directory, then a download on a five-thread pool.
 * A downloaded bitmap enters the memory cache on the worker thread. It is then shown and written
 * to file on the thread that queued the job, but only if the view still maps to the same URL.
 * Registered RecycleAble objects name cache keys whose bitmaps are recycled on low memory, or when
 * a download runs out of memory.
 */
package com.evdarex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.chat.util.FileUtils;
import com.chat.util.HttpUtils;
import com.chat.util.RecycleAble;
import com.evdarex.app.EcenApplication;
import com.evdarex.util.view.AsynImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapManager implements EcenApplication.OnLowMemoryListener {

	private static BitmapManager instance = null;
	/**
	 * Static, so one memory cache is shared by every caller; the collector may clear soft
	 * references, after which lookups for that URL return null.
	 */
	private static Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private static ExecutorService pool = Executors.newFixedThreadPool(5);
	/**
	 * Holds the latest URL requested for each view, with weak keys so views can still be
	 * collected; used to drop results meant for a URL the view no longer shows.
	 */
	private static Map<AsynImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<AsynImageView, String>());
	private Drawable defaultDrawable = null;
	/**
	 * URLs whose download has already hit OutOfMemoryError once, used to allow a single retry.
	 */
	private Map<String, Integer> values = Collections.synchronizedMap(new HashMap<String, Integer>());
	private List<RecycleAble> recycleAbles = new ArrayList<RecycleAble>();
	
	private BitmapManager() {
		EcenApplication.registerOnLowMemoryListener(this);
	}

	public static BitmapManager getInstance() {
		if (instance == null) {
			instance = new BitmapManager();
		}
		return instance;
	}
	

	public String getBitmapPath(Context context, String url){
		
		String filename = FileUtils.getFileName(url);
		// Same path scheme that loadBitmap checks for a saved file.
		return context.getFilesDir() + File.separator + filename;
	}
	
	public void setDefaultBitmapResources(Context context, int id) {
		defaultDrawable = context.getResources().getDrawable(id);
	}
	
	public void loadBitmap(String url, AsynImageView imageView) {
		//将这个imageView及其对应的URL保存到Map集合中，用于之后显示图片对象
		imageViews.put(imageView, url);
		// 首先判断缓存中是否有这个图片
		Bitmap bitmap = getBitmapFromCache(url);
		
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} 
		else 
		{
			//判断文件中是否有这个文件
			String filename = FileUtils.getFileName(url);
			// A bitmap read from file is shown but not put into the memory cache, so the next call
			// for this URL reads the file again.
			String filepath = imageView.getContext().getFilesDir() + File.separator + filename;
			File file = new File(filepath);
			
			if(file.exists() == true)
			{
				
				//从文件中获取
				Bitmap bmp  = BitmapProvider.getBitmap(imageView.getContext(), filename);
				imageView.setImageBitmap(bmp);
			}
			else
			{
				// The default drawable fills the view while the download runs, if one was set.
				if (null != defaultDrawable) {
					imageView.setImageDrawable(defaultDrawable);
				}
				// 下载图片
				queueJob(url, imageView);
			}
		}
	}

	public void deleteUrlFromCache(Context context,String url)
	{
		
		
		String filename = FileUtils.getFileName(url);
		String filepath = context.getFilesDir() + File.separator + filename;
		File file = new File(filepath);
		
		if(file.exists() == true)
		{
			file.delete();
		}
		cache.remove(url);
		
	}
	
	public Bitmap getBitmapFromCache(String url) {

		Bitmap bitmap = null;
		if (cache.containsKey(url)) {
			SoftReference<Bitmap> softReference = cache.get(url);
			bitmap = softReference.get();
		}
		return bitmap;
	}

	public void queueJob(final String url, final AsynImageView imageView) {

		// new Handler() binds to the calling thread's Looper, so queueJob must be called from a
		// thread with a Looper, normally the UI thread, and handleMessage then runs there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 对图片对象进行校验，确保获得的图片是加载当前AsynImageView的
				String tag = imageViews.get(imageView);
				Log.i("TAG", "ok url="+url+";msg.obj="+msg.obj);
				// A null bitmap or a view that now maps to another URL drops the result, and
				// nothing is saved to file.
				if (tag != null && tag.equals(url) && msg.obj != null) {
						imageView.setImageBitmap((Bitmap) msg.obj);
						try {
							BitmapProvider.saveImage(imageView.getContext(), FileUtils.getFileName(url),(Bitmap) msg.obj);
						} catch (IOException e) {
							e.printStackTrace();
						}
					
				}
			}
		};

		pool.execute(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				message.obj = downloadBitmap(url);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * 下载图片并缓存到内存中
	 */
	private Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		try {
			Log.i("WIN", "url="+url);
			bitmap = HttpUtils.getNetBitmap(url);
			// 获取的图片放入缓存
			cache.put(url, new SoftReference<Bitmap>(bitmap));
			// A successful download clears any earlier retry mark for this URL.
			values.remove(url);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// On the first OutOfMemoryError for a URL, registered bitmaps are recycled, the URL is
			// marked and the download is retried once. If the retry also fails, null is returned
			// and the mark stays, so later failures for that URL are not retried.
			Integer value = values.get(url);
			if (value == null) {
				cleanRecycleAbles();
				values.put(url, 1);
				bitmap = downloadBitmap(url);
			}
		}
		return bitmap;
	}

	@Override
	public void onLowMemoryReceived() {
		// 清空缓存
		cleanRecycleAbles();
	}

	private void cleanRecycleAble(RecycleAble recycleAble) {
		List<String> paths = recycleAble.getRecycleKeys();
		for (String path : paths) {
			final SoftReference<Bitmap> softBitmap = cache.get(path);
			if (softBitmap != null) {
				Bitmap b = softBitmap.get();
				// Only live bitmaps are recycled and removed; entries whose reference was cleared
				// or whose bitmap is already recycled stay in the map.
				if (b != null && !b.isRecycled()) {
					try {
						b.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}
					cache.remove(path);
				}
			}
		}
		// Runs once per RecycleAble processed.
		System.gc();
	}

	private void cleanRecycleAbles() {
		for (RecycleAble rc : recycleAbles) {
			cleanRecycleAble(rc);
		}
	}

	/**
	 * Registered objects are held strongly until unregistered.
	 */
	public void registerRecycleAble(RecycleAble recyclecAble) {
		recycleAbles.add(recyclecAble);
	}

	public void unregisterRcyable(RecycleAble recycleAble) {
		recycleAbles.remove(recycleAble);
	}
}
