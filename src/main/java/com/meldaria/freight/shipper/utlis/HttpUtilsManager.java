/*
 * Sends HTTP requests and loads images through one shared xUtils HttpUtils client, behind a lazily
 * created single instance. The text requests are GET, form POST and multipart POST. Each one
 * reports to an OnDataListener: a timeout gives false with "请求超时", any other failure gives false
 * with an empty string, and success gives true with the raw body after it is peeked at as BackVo
 * for logging. The AndToken variants also keep the last request handle in the httpHandler field.
 * Image loads try memory caches, then a local file, then a download, and fall back to a drawable
 * resource. httpNativeToGet runs a blocking Apache HttpClient GET on its own thread.
 */
package com.meldaria.freight.shipper.utlis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.meldaria.freight.shipper.vo.BackVo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtilsManager {
	/**
	 * Configured once in the static block below; every instance and every request method sends
	 * through this one client.
	 */
	private static HttpUtils httpUtils;
	private static HttpUtilsManager httpDataUtils;
	/**
	 * Static and replaced by every instance(Context) call; httpToImageAndToken reads it, so
	 * instance(Context) must have run before that method is used.
	 */
	private static Context context;
	static{
		// The client is built with 10000 ms, GET responses may be served from its cache for 500
		// ms, at most 10 requests run at once, and text bodies are decoded as UTF-8.
		httpUtils = new HttpUtils(10000);
		httpUtils.configDefaultHttpCacheExpiry(500);
		httpUtils.configRequestThreadPoolSize(10);
		httpUtils.configResponseTextCharset("utf-8");
	}
	/**
	 * Set by each AndToken method, so it holds only the handle of the most recent such request.
	 */
	HttpHandler<String> httpHandler = null;
	/**
	 * Memory cache that httpToImageAndToken consults before its soft-reference map, disk and
	 * network.
	 */
	ImageLruCache myLruCache = SingtonMode.newSingtonMode().getMyLruCache();
	private HttpUtilsManager() {
	}
	private HttpUtilsManager(Context mContext) {
		context = mContext;
	}
	/**
	 * Creates the instance on first call only; this path leaves context unchanged, so it stays
	 * null unless instance(Context) was called at some point.
	 */
	public static HttpUtilsManager instance() {
		if(httpDataUtils == null)
			httpDataUtils = new HttpUtilsManager();
		
		return httpDataUtils;
	}
	/**
	 * When the instance already exists it is reused, but the shared context is still replaced by
	 * mContext.
	 */
	public static HttpUtilsManager instance(Context mContext) {
		if(httpDataUtils == null)
			httpDataUtils = new HttpUtilsManager(mContext);
		context = mContext;
		return httpDataUtils;
	}
	/**
	 * 创建新的线程使用Get方式访问网络的数据
	 */
	public HttpHandler<String> httpToGet(final String url,final OnDataListener listener) {
		return httpUtils.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException exception, String value) {
				// Only a message that is exactly this class name counts as a timeout; any other
				// failure text reaches the listener as an empty string.
				String exceptionInfo = exception.getLocalizedMessage();
				if("java.net.SocketTimeoutException".equals(exceptionInfo)){
					if(listener != null)
						listener.getValue(false,"请求超时");	
				}else{
					if(listener != null)
						listener.getValue(false,"");	
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String value = info.result;
				
				// A non-empty body that Gson cannot read as BackVo is not checked for a code. A
				// code other than "0" is passed to
				// recordBug with the URL and message, but the listener still gets true and the raw
				// body.
				if(!"".equals(value)){
					try {
						Gson gson = new Gson();
						BackVo backVo = gson.fromJson(value, BackVo.class);
						if(backVo != null){
							if(!"0".equals(backVo.getCode()) ){
								BaseDataUtils.recordBug(url+"\n"+"code："+backVo.getCode()+"\n"+"msg："+backVo.getMsg());
							}
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
				}
				
				// A null listener is allowed; the request still runs and any error code is still
				// recorded.
				if(listener != null)
					listener.getValue(true,value);
			}			
		});
	}
	/**
	 * 创建新的线程使用Post方式访问网络的数据
	 * @param url 网络地址
	 * @param map 上传的参数
	 */
	public HttpHandler<String> httpToPost(final String url,final Map<String,String> map,final OnDataListener listener) {
		final RequestParams requestParams = new RequestParams();
		
		// Each entry becomes a form body parameter. Unlike httpToFilePost, the map is read without
		// a null check.
		Iterator<Map.Entry<String,String>> entry = map.entrySet().iterator();
		while(entry.hasNext()){
			Map.Entry<String, String> mapValue = entry.next();
			requestParams.addBodyParameter(mapValue.getKey(), mapValue.getValue());
		}
		return httpUtils.send(HttpRequest.HttpMethod.POST,url,requestParams ,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException exception, String value) {
				String exceptionInfo = exception.getLocalizedMessage();
				if("java.net.SocketTimeoutException".equals(exceptionInfo)){
					if(listener != null)
						listener.getValue(false,"请求超时");	
				}else{
					if(listener != null)
						listener.getValue(false,"");	
				}
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String value = info.result;
				// Same success handling as httpToGet: an empty body skips parsing, a code other
				// than "0" is recorded, and the listener always gets true with the raw body.
				if(!"".equals(value)){
					Gson gson = new Gson();
					BackVo backVo = gson.fromJson(value, BackVo.class);
					if(backVo != null){
						if(!"0".equals(backVo.getCode()) ){
							BaseDataUtils.recordBug(url+"\n"+"code："+backVo.getCode()+"\n"+"msg："+backVo.getMsg());
						}
					}					
				}
				
				if(listener != null)
					listener.getValue(true,value);
			}			
		});
	}
	
	/*****
	 * 创建新的线程使用Post方式访问网络的数据
	 * @param url 网络地址
	 * @param map 上传的参数
	 * @param fileMap 上传的文件
	 */
	public HttpHandler<String> httpToFilePost(final String url,final HashMap<String,String> map,final HashMap<String,File> fileMap,final OnDataListener listener) {
		final RequestParams requestParams = new RequestParams();
		if(map != null){
			Iterator<Map.Entry<String,String>> entry = map.entrySet().iterator();
			while(entry.hasNext()){
				Map.Entry<String, String> mapValue = entry.next();
				requestParams.addBodyParameter(mapValue.getKey(), mapValue.getValue());
			}
		}
		// A file is attached only when its key is non-null and non-empty and the value is an
		// existing regular file; other entries are dropped without notice.
		if(fileMap != null && fileMap.size() > 0){
			Iterator<Map.Entry<String,File>> entry = fileMap.entrySet().iterator();
			while(entry.hasNext()){
				Map.Entry<String, File> mapValue = entry.next();				
				if(mapValue.getKey() != null && !mapValue.getKey().equals("")
						&& mapValue.getValue().isFile()){//判断是否为文件
					requestParams.addBodyParameter(mapValue.getKey(), mapValue.getValue());
				}
			}			
		}
		return httpUtils.send(HttpRequest.HttpMethod.POST,url,requestParams ,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException exception, String value) {
				// With no listener, the failure is ignored entirely.
				if(listener != null){
					String exceptionInfo = exception.getLocalizedMessage();
					if("java.net.SocketTimeoutException".equals(exceptionInfo)){
						if(listener != null)
							listener.getValue(false,"请求超时");	
					}else{
						if(listener != null)
							listener.getValue(false,"");	
					}
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String value = info.result;
				if(!"".equals(value)){
					Gson gson = new Gson();
					BackVo backVo = gson.fromJson(value, BackVo.class);
					if(backVo != null){
						if(!"0".equals(backVo.getCode()) ){
							BaseDataUtils.recordBug(url+"\n"+"code："+backVo.getCode()+"\n"+"msg："+backVo.getMsg());
						}
					}					
				}
				
				if(listener != null)
					listener.getValue(true,value);
			}			
		});
	}
	
	/**********
	 * 网络访问,下载图片
	 */
	public void httpToImage(final Context context,final String url,final String id,final int resource,final OnBitmapDataListener listener) {
		// Download target, for example id "42" becomes the file 42.jpg in the app's external
		// "image" files directory.
		final String path = context.getExternalFilesDir("image")+"/"+id+".jpg";
		
		// An existing local file skips the download. A zero-length file yields the fallback
		// resource and is not fetched again.
		File file = ImageUtil.getImageToPath(context, id);
		if(file != null && file.exists() && file.isFile()){
			if(file.length() > 0){
				Bitmap bitMap = BitMapManager.getBitmapOptimizeToFileName(file, 1);
				listener.getBitmap(bitMap);
			}else {
				Bitmap bitMap = BitmapFactory.decodeResource(context.getResources(), resource);
				listener.getBitmap(bitMap);
			}
		}else{
			// The download writes to path, and on success the file is reopened by that same path.
			httpUtils.download(url,path,new RequestCallBack<File>(){
				@Override
				public void onSuccess(ResponseInfo<File> info) {
					
					ImageUtil.getImage(context, id);
					File file = new File(path);
					
					// An empty download is treated like a missing image and answered with the
					// fallback resource.
					if(file.length() > 0){
						Bitmap bitMap = BitMapManager.getBitmapOptimizeToFileName(file, 1);
						listener.getBitmap(bitMap);
					}else {
						Bitmap bitMap = BitmapFactory.decodeResource(context.getResources(), resource);
						listener.getBitmap(bitMap);
					}
				}
				
				@Override
				public void onFailure(HttpException exception, String value) {
					// Any download failure also yields the fallback resource, so every path ends
					// in exactly one listener call.
					Bitmap bitMap = BitmapFactory.decodeResource(context.getResources(), resource);
					listener.getBitmap(bitMap);
				}
			});
		}
		
	}
	/**
	 * 使用Get方式访问网络的数据,并保存请求句柄
	 */
	public HttpHandler<String> httpToGetAndToken(final String url,final OnDataListener listener) {		
		// The handle is stored in the shared field and also returned.
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException exception, String value) {
				String exceptionInfo = exception.getLocalizedMessage();
				if("java.net.SocketTimeoutException".equals(exceptionInfo)){
					if(listener != null)
						listener.getValue(false,"请求超时");	
				}else{
					if(listener != null)
						listener.getValue(false,"");	
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String value = info.result;
				if(!"".equals(value)){
					Gson gson = new Gson();
					BackVo backVo = gson.fromJson(value, BackVo.class);
					if(backVo != null){
						if(!"0".equals(backVo.getCode()) ){
							BaseDataUtils.recordBug(url+"\n"+"code："+backVo.getCode()+"\n"+"msg："+backVo.getMsg());
						}
					}					
				}
				
				if(listener != null)
					listener.getValue(true,value);
			}			
		});
		return httpHandler;
	}
	/**
	 * 创建新的线程使用Post方式访问网络的数据
	 * @param url 网络地址
	 * @param map 上传的参数
	 */
	public HttpHandler<String> httpToPostAndToken(final String url,final HashMap<String,String> map,final OnDataListener listener) {
		final RequestParams requestParams = new RequestParams();
		
		Iterator<Map.Entry<String,String>> entry = map.entrySet().iterator();
		while(entry.hasNext()){
			Map.Entry<String, String> mapValue = entry.next();
			requestParams.addBodyParameter(mapValue.getKey(), mapValue.getValue());
		}
		// Same request as httpToPost, but the map must be a HashMap and the handle is stored in
		// httpHandler.
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,url,requestParams ,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException exception, String value) {
				String exceptionInfo = exception.getLocalizedMessage();
				if("java.net.SocketTimeoutException".equals(exceptionInfo)){
					if(listener != null)
						listener.getValue(false,"请求超时");	
				}else{
					if(listener != null)
						listener.getValue(false,"");	
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String value = info.result;
				if(!"".equals(value)){
					Gson gson = new Gson();
					BackVo backVo = gson.fromJson(value, BackVo.class);
					if(backVo != null){
						if(!"0".equals(backVo.getCode()) ){
							BaseDataUtils.recordBug(url+"\n"+"code："+backVo.getCode()+"\n"+"msg："+backVo.getMsg());
						}
					}					
				}
				
				if(listener != null)
					listener.getValue(true,value);
			}			
		});
		return httpHandler;
	}	
	/*****
	 * 创建新的线程使用Post方式访问网络的数据
	 * @param url 网络地址
	 * @param map 上传的参数
	 * @param fileMap 上传的文件
	 */
	public HttpHandler<String> httpToFilePostAndToken(final String url,HashMap<String,String> map,HashMap<String,File> fileMap,final OnDataListener listener) {
		final RequestParams requestParams = new RequestParams();
		if(map != null){
			Iterator<Map.Entry<String,String>> entry = map.entrySet().iterator();
			while(entry.hasNext()){
				Map.Entry<String, String> mapValue = entry.next();
				requestParams.addBodyParameter(mapValue.getKey(), mapValue.getValue());
			}
		}
		if(fileMap != null && fileMap.size() > 0){
			Iterator<Map.Entry<String,File>> entry = fileMap.entrySet().iterator();
			while(entry.hasNext()){
				Map.Entry<String, File> mapValue = entry.next();
				// Unlike httpToFilePost, every file entry is added without the key or isFile
				// checks.
				requestParams.addBodyParameter(mapValue.getKey(), mapValue.getValue());
			}
		}		
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,url,requestParams ,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException exception, String value) {
				if(listener != null){
					String exceptionInfo = exception.getLocalizedMessage();
					if("java.net.SocketTimeoutException".equals(exceptionInfo)){
						if(listener != null)
							listener.getValue(false,"请求超时");	
					}else{
						if(listener != null)
							listener.getValue(false,"");	
					}
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String value = info.result;
				if(!"".equals(value)){
					Gson gson = new Gson();
					BackVo backVo = gson.fromJson(value, BackVo.class);
					if(backVo != null){
						if(!"0".equals(backVo.getCode()) ){
							BaseDataUtils.recordBug(url+"\n"+"code："+backVo.getCode()+"\n"+"msg："+backVo.getMsg());
						}
					}					
				}
				
				if(listener != null)
					listener.getValue(true,value);
			}			
		});
		return httpHandler;
	}	
	/**********
	 * 网络访问,下载图片
	 */
	public void httpToImageAndToken(final String url,final String id,final int resource,final OnBitmapDataListener listener) {
		
		// Same path scheme as httpToImage, but built from the static context set through
		// instance(Context).
		final String path = context.getExternalFilesDir("image")+"/"+id+".jpg";
		// Lookup order is the LRU cache, then its soft-reference map, then the local file, then
		// the network.
		Bitmap bitmap = myLruCache.get(path);
		
		if(bitmap == null){
			SoftReference<Bitmap> bitmapCache = myLruCache.getMap().get(path);
			// The soft reference may already have been cleared by the garbage collector, so a
			// non-null wrapper alone is not a hit.
			if(bitmapCache != null && bitmapCache.get() != null){
				bitmap = bitmapCache.get();
				// The bitmap is promoted back into the LRU cache and removed from the soft map, so
				// it is held in only one of them.
				myLruCache.put(path, bitmapCache.get());
				myLruCache.getMap().remove(path);
				listener.getBitmap(bitmap);
			}else{
				File file = ImageUtil.getImageToPath(context, id);
				if(file != null && file.exists() && file.isFile()){
					if(file.length() > 0){
						// A decoded bitmap is cached under path. When decoding returns null, the
						// fallback resource is used and not cached, so the next call tries the
						// file again.
						bitmap = BitMapManager.getBitmapOptimizeToFileName(file, 2);
						if(bitmap != null)
							myLruCache.put(path, bitmap);
						else
							bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
						listener.getBitmap(bitmap);
					}else {
						bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
						listener.getBitmap(bitmap);
					}
				}else{
					httpUtils.download(url,path,new RequestCallBack<File>(){
						@Override
						public void onSuccess(ResponseInfo<File> info) {
							File file = new File(path);
							if(file.length() > 0){
								// Same decode, cache and fallback rule as for a local file.
								Bitmap bitmap = BitMapManager.getBitmapOptimizeToFileName(file, 2);
								if(bitmap != null)
									myLruCache.put(path, bitmap);
								else
									bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
								listener.getBitmap(bitmap);
							}else {
								Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
								listener.getBitmap(bitmap);
							}
						}
						
						@Override
						public void onFailure(HttpException exception, String value) {
							Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
							listener.getBitmap(bitmap);
						}
					});
				}
			}			
		}else{
			// A memory hit calls the listener before this method returns, in the caller's thread;
			// the download path answers later from its callback.
			listener.getBitmap(bitmap);
		}
		
	}

	/****
	 * 使用Android原生的网络
	 */
	public void httpNativeToGet(final String url,final OnDataListener listener) {
		// A new HttpNative per call, so its Handler binds to the calling thread's Looper; the
		// caller must run on a thread with a Looper.
		new HttpNative().send(url,listener);
	}
	
	/****
	 * Android原生网络接口处理类
	 *
	 */
	class HttpNative{
		/**
		 * new Handler() attaches to the Looper of the thread that creates this object.
		 */
		private Handler handler = new Handler(); 
		public void send(final String url,final OnDataListener listener){
			new Thread(){
				public void run() {
					// Blocking network work runs here on the background thread; only the result is
					// posted back, so the listener runs on the handler's thread.
					final String value = nativeHttpToget(url);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// A 200 response with an empty body yields "" and counts as success;
							// only null, from an exception or a non-200 status, is reported as
							// failure.
							if(value != null)
								listener.getValue(true,value);
							else
								listener.getValue(false,"请求失败,请稍后重试");
						}
					});
				};
			}.start();
		}
		
		/***
		 * 获取网络上的数据
		 */
		public String nativeHttpToget(String url){
			// Becomes null if execute or reading the body throws, or on a non-200 status, which
			// reaches the listener as the failure message.
			String result ="";
			// A new client is built per call and its connection manager is shut down in finally,
			// on success and on every caught exception.
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			HttpResponse response;
			
			try {
				response = httpclient.execute(httpget);
				HttpEntity resEntity = response.getEntity();
				// Any other status, including other 2xx codes, yields null.
				if(response.getStatusLine().getStatusCode() == 200){
					result = EntityUtils.toString(resEntity);
				}else{
					result = null;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = null;
			} catch (ParseException e) {
				e.printStackTrace();
				result = null;
			} catch (IOException e) {
				e.printStackTrace();
				result = null;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return result;	
		}
	}

	/**
	 * state true means the request completed and value is the raw body. With false, value is
	 * "请求超时", an empty string or the native failure message.
	 */
	public interface OnDataListener{
		public void getValue(boolean state,String value);
	}
	public interface OnTokenDataListener{
		public void getToken(String value);
	}
	public interface OnBitmapDataListener{
		public void getBitmap(Bitmap bitmap);
	}
}
