/*
 * Caches bitmaps as soft references in one static map keyed by name, reached through a lazily
 * created single instance. add halves the entry count once the limit is hit, and find reads back
 * through the soft reference, so a hit can still return null once the garbage collector has
 * reclaimed the bitmap.
 */
package com.galdarix.internet.conditioner.v2.app.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * @describe 大图加载管理
 * @className ImageCacheManager
 */
public class ImageCacheManager implements Closeable {

	/** 单例实例 **/
	private static ImageCacheManager mInstance;
	/** 网络错误 **/
	public static int INERNET_ERROR = 0;
	/** 加载失败 **/
	public static int LOAD_ERROR = 1;
	/** URL路径错误 **/
	public static int URL_ERROR = 2;
	/** 加载成功 **/
	public static int LOAD_SUCCESS = 3;
	/** 默认最大缓存 **/
	private final static int DEFAULT_CACHE_SIZE = 20;

	/** 图片缓存访问 为了防止oom **/
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/** 最大缓存量 **/
	private int maxCacheSize = DEFAULT_CACHE_SIZE;

	/**
	 * 返回当前图片加载单例实例
	 * 
	 * @param context
	 */
	public static ImageCacheManager getInstance(Context context) {
		if (mInstance == null) {
			// The synchronized method checks again, so callers that race past the first check
			// still create only one instance.
			syninit();
		}
		return mInstance;
	}

	/**
	 * 同步初始化实例化
	 */
	private synchronized static void syninit() {
		if (mInstance == null) {
			mInstance = new ImageCacheManager();
		}
	}

	/**
	 * 获取最大缓存
	 */
	public int getMaxCacheSize() {
		return maxCacheSize;
	}

	/**
	 * 设置最大缓存
	 * 
	 * @param maxCacheSize
	 */
	public void setMaxCacheSize(int maxCacheSize) {
		this.maxCacheSize = maxCacheSize;
	}

	/**
	 * 下载需要加载的图片
	 * 
	 * @param urlPath
	 * @param handler
	 */
	public void loadImage(String urlPath, Handler handler) {
		if (TextUtils.isEmpty(urlPath)) {
			if (null != handler) {
				// An empty or null URL is reported to the handler as message what URL_ERROR (2);
				// with no handler the call just returns.
				handler.sendEmptyMessage(URL_ERROR);
			}
			return;
		}
		
	}

	/**
	 * 添加一个缓存图片
	 * 
	 * @param cacheName
	 *            缓存名称
	 * @param bitmap
	 *            如果缓存图片不超过设置大小，在缓存中设置
	 */
	public synchronized void add(String cacheName, Bitmap bitmap) {
		int size = imageCache.size();
		// Eviction removes maxCacheSize / 2 keys in HashMap iteration order, which is neither
		// insertion nor use order. With the default 20, the 21st add removes 10 keys and leaves
		// 11; a limit of 1 removes none, since 1 / 2 is 0.
		if (size >= maxCacheSize) {// 如果大于等于最大缓存量 则移除一半
			Iterator<String> iterator = imageCache.keySet().iterator();
			for (int i = 0; i < maxCacheSize / 2 && iterator.hasNext(); i++) {
				iterator.next();
				iterator.remove();
			}
		}
		imageCache.put(cacheName, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * 直接按照图片名字从缓存中查找该图片
	 * 
	 * @param cacheName
	 */
	public synchronized Bitmap find(String cacheName) {

		if (TextUtils.isEmpty(cacheName)) {
			return null;
		}
		if (imageCache.containsKey(cacheName)) {// 如果缓存中有，则取出该图片
			return imageCache.get(cacheName).get();

		}
		return null;
	}

	/**
	 * Dropping the instance makes the next getInstance build a new one with the default limit of
	 * 20, while the bitmaps stay in the static map.
	 */
	@Override
	public void close() throws IOException {
		mInstance = null;
	}
}
