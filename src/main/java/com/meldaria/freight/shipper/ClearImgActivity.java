/*
 * Collects photos for one waybill and uploads them. fileList holds SelectImg entries ending in a
 * single null placeholder, which the grid shows as the add tile. Ids from the "ids" extra are
 * placed ahead of it, and photos from the camera (request 300) or from SelectImgActivity (request
 * 200) are inserted just before it. Tapping the last tile opens the picture chooser popup, and any
 * other tile opens an image viewer popup. Upload resolves and compresses the files on a worker
 * thread, posts the multipart request back to the main thread through handler, and on code "0"
 * returns protocolPhoto to the caller with result code 200.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.meldaria.freight.shipper.adapter.ClearImgAdapter;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DataBufferUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ImageUtil;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.view.PopupWindowManager;
import com.meldaria.freight.shipper.vo.BackVo;
import com.meldaria.freight.shipper.vo.SelectImg;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class ClearImgActivity extends Activity {

	private RelativeLayout clear_back;
	private Button upload;
    private GridView image_list;
    private ClearImgAdapter adapter;
    /**
     * Invariant: the last element is the null placeholder, so every insertion uses index size()-1
     * and loops skip null entries.
     */
    private ArrayList<SelectImg> fileList = new ArrayList<>();
    private LoadDialog loadDialog;
	private ImageLoader imageLoader;
	private String waybillNo;
	/**
	 * Holds the camera output file from openCamera until onActivityResult reads it back.
	 */
	private File file;
	/**
	 * Kept so the back key in the loading dialog can cancel the upload request that is in flight.
	 */
	private HttpHandler<String> httpHandler;
    /**
     * The handler is given to the adapter. A message with what 1 removes the entry at arg1, and
     * the upload code also posts its request Runnable through it onto the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int position = msg.arg1;
                    fileList.remove(position);
                    break;

                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgclear);
        initImageLoader();
        clear_back = (RelativeLayout) findViewById(R.id.clear_back);
        upload = (Button) findViewById(R.id.upload);
        image_list = (GridView) findViewById(R.id.image_list);
        image_list.setFastScrollEnabled(true);
        adapter = new ClearImgAdapter(this,handler,imageLoader);
        // The placeholder is added first, and each id is inserted at index 0, which reverses their
        // order: "a,b" becomes [b, a, null]. Empty pieces such as the middle of "a,,b" are
        // skipped.
        fileList.add(null);
		String ids=getIntent().getStringExtra("ids");
		waybillNo=getIntent().getStringExtra("waybillNo");
		if(ids!=null&&!"".equals(ids)){
			String[] photos=ids.split(",");
			for(String id:photos){
				if(!"".equals(id)){
					SelectImg sel=new SelectImg();
					sel.isId=true;
					sel.sdcardPath=id;
					fileList.add(0,sel);
				}
			}
		}
        adapter.addAll(fileList);
    	image_list.setAdapter(adapter);
    	image_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The last position is always the placeholder tile, so tapping it opens the
				// chooser instead of the viewer.
				if(position==fileList.size()-1){
					openCamera();
				}else{
					PopupWindowManager.instance(ClearImgActivity.this).ImageAllPopupWindow(view,fileList,imageLoader,position);
				}
			}
		});
    	
        clear_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClearImgActivity.this.finish();
            }
        });
        
        //上传文档
        upload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {	
            	showLoadDialog();
            	// Resolving and compressing files can be slow, so it runs off the main thread.
            	// Only the finished maps are handed back to start the request.
            	new Thread(){
            		public void run(){
            			final HashMap<String, String> map = new HashMap<>();
            			map.put("waybillNo", waybillNo);
                		map.put("loginUserName", BaseDataUtils.getUserName(ClearImgActivity.this));
                		final HashMap<String, File> fileMap=new HashMap<>();
                		// count advances only when a file is actually kept, so the parts are
                		// numbered protocolPhoto1, protocolPhoto2 and so on with no gaps, even
                		// when an entry yields null.
                		int count=1;
                		for(int i=0;i<fileList.size();i++){
                			SelectImg sel=fileList.get(i);
                			if(sel!=null){
                				File file;
                				// Entries that came from ids are fetched through getImageToPath.
                				// Local paths are compressed, and the compressed file replaces the
                				// original in the map.
                				if(sel.isId)
                					file=ImageUtil.getImageToPath(ClearImgActivity.this, sel.sdcardPath);
                				else{
                					file = new File(fileList.get(i).sdcardPath);
                    				file = ImageUtil.compressFile(ClearImgActivity.this, file, null);
                				}
                				if(file!=null){
                					fileMap.put("protocolPhoto"+(count++), file);
                				}
                			}
                        }
                	handler.post(new Runnable(){
						@Override
						public void run() {
								// The returned handle is stored in httpHandler so the dialog's
								// back-key listener can cancel it.
								httpHandler = HttpUtilsManager.instance(ClearImgActivity.this).httpToFilePostAndToken("http://www.freight-app.example/freight-shipper/waybill/uploadWaybillImg.do", map,
										fileMap, new HttpUtilsManager.OnDataListener(){
		
									@Override
									public void getValue(boolean flag,String result) {
										// The dialog is closed on both success and failure. A
										// failed request shows the result text, and a reply with a
										// code other than "0" shows a generic upload-failed toast.
										closeLoadDialog();
										if(flag){
											Gson gson = new Gson();
											BackVo vo = gson.fromJson(result, BackVo.class);
											if(vo!=null&&"0".equals(vo.getCode())){
												String protocolPhoto=vo.getProtocolPhoto();
							                	Intent i=new Intent();
							                	i.putExtra("protocolPhoto",protocolPhoto);
												setResult(200, i);
												ClearImgActivity.this.finish();
											}else{
												ToastManager.makeText(ClearImgActivity.this, "上传失败", 3).show();
											}
										}else{
											ToastManager.makeText(ClearImgActivity.this, result, 3).show();
										}
									}
									
								});
					    	
						}
                	});
            		}
            	}.start();
            }
        });
    }
	/**
	 * Creates a hidden cache directory at the external storage root and sets up the shared
	 * ImageLoader with an unlimited disc cache there, a weak-reference memory cache, and RGB_565
	 * decoding at exact scale. Any exception is ignored, so if one is thrown before getInstance
	 * runs, imageLoader remains null.
	 */
	private void initImageLoader() {
	    try {
	    	String CACHE_DIR=Environment.getExternalStorageDirectory().getAbsolutePath()+"/.temp_tmp";
	        new File(CACHE_DIR).mkdirs();//创建目录 
	    	File cacheDir=StorageUtils.getOwnCacheDirectory(getBaseContext(), CACHE_DIR);
	    	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
	    			.imageScaleType(ImageScaleType.EXACTLY)
	    			.bitmapConfig(Bitmap.Config.RGB_565).build();
	        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
	                getBaseContext())
	                .defaultDisplayImageOptions(defaultOptions)
	                .discCache(new UnlimitedDiscCache(cacheDir))//自定义缓存路径
	                .memoryCache(new WeakMemoryCache());
	        ImageLoaderConfiguration config = builder.build();
	        imageLoader = ImageLoader.getInstance();
	        imageLoader.init(config);
	    } catch (Exception e) {
	    }
	}

	private void openCamera() {
		PopupWindowManager p = PopupWindowManager.instance(ClearImgActivity.this).PicPopupWindow(new PopupWindowManager.OnPicWindowListener() {
			@Override
			public void setPic(boolean isSure) {
				// size counts the real photos, excluding the placeholder. The camera is offered
				// only while fewer than 10 are present, so with 9 it still opens and the tenth
				// photo fills the limit. The gallery route passes size to SelectImgActivity as
				// "count".
				int size=fileList.size()-1;
				if (isSure) {
					if (size < 10) {
						if (BaseDataUtils.isSdcardUse()) {
							// The photo gets a random .jpg name in the app's external "image"
							// directory. It is kept in the file field because the camera writes to
							// EXTRA_OUTPUT and may return no data intent.
							file = new File(ClearImgActivity.this.getExternalFilesDir("image"),DataBufferUtils.getRandomString() + ".jpg");
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							Uri photoUri = Uri.fromFile(file);
							intent.putExtra(MediaStore.Images.Media.ORIENTATION,0);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							startActivityForResult(intent, 300);
						} else {
							ToastManager.makeText(ClearImgActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
						}
					} else {
						ToastManager.makeText(ClearImgActivity.this, "对不起,已超出选择数目",Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent(ClearImgActivity.this,SelectImgActivity.class);
					intent.putExtra("count", size);
					startActivityForResult(intent, 200);
				}
			}
		});
		// The window is dimmed to 0.8 while the popup is open, and poponDismissListener restores
		// it to 1 when the popup closes.
		backgroundAlpha(0.8f);
		p.setOnDismissListener(new poponDismissListener());
		p.showAtLocation(upload, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
	}

	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = ClearImgActivity.this.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		ClearImgActivity.this.getWindow().setAttributes(lp);
	}
	
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
	/**
	 * 关闭加载框
	 * 
	 */
	private void closeLoadDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}
	
	private void showLoadDialog(){
				// 显示加载框
				loadDialog = new LoadDialog(this, R.style.dialog);
				loadDialog.setView(R.layout.layout_loading);
				// 设置返回键监听事件：返回键取消上传，其他按键被拦截
				loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Only the first back press, not auto-repeats, cancels the request.
						// Returning false lets the dialog handle back normally, while every other
						// key is consumed. httpHandler is still null until the worker thread has
						// posted the request.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
							if (httpHandler != null) {
								httpHandler.cancel(true);
							}
							return false;
						} else {
							return true;
						}
					}
				});
				
				loadDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked; any returned intent is used. Each path in all_path
		// becomes an entry inserted before the placeholder, and the adapter then receives the
		// whole list again.
		if (requestCode == 200 && data != null) {
			String[] all_path = data.getStringArrayExtra("all_path");
			ArrayList<SelectImg> list = new ArrayList<SelectImg>();
			for (String string : all_path) {
				SelectImg item = new SelectImg();
				item.sdcardPath = string;
				list.add(item);
			}
			fileList.addAll(fileList.size() - 1, list);
			adapter.addAll(fileList);
		}
		// When storage is usable, path comes from the camera file. When storage is unusable, no
		// photo is added.
		if (requestCode == 300) {
			String path = "";
			try {
				if (!BaseDataUtils.isSdcardUse()) {
					if (data != null) {
						Uri selectedImage = data.getData(); // 获取系统返回的照片的Uri
					}
				} else {
					if (file != null) {
						path = file.getPath();
					}

					if ("".equals(path) || path == null) {
						if (file == null) {
							Toast.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
							return;
						}
						File f=ImageUtil.compressFile(ClearImgActivity.this, file, null);
						if (f == null) {
							Toast.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
							return;
						}
						Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), null, null));
						path = ImageUtil.showImgAndgetpath(this, uri, null, null);
					} else {
						// A missing file reports length 0, just like an empty one, so a cancelled
						// capture lands here: the file is deleted and a retry toast is shown.
						if (file == null || file.length() <= 0) {
							file.delete();
							Toast.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
							return;
						} 
						// The compressed file replaces the field, and its path is the one that
						// gets stored.
						file = ImageUtil.compressFile(this, file, null);
						if (file == null) {
							Toast.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
							return;
						}
						path = file.getPath();
					}
				
					SelectImg item = new SelectImg();
					item.sdcardPath = path;
					// The new photo goes just before the placeholder, so [a, null] becomes [a,
					// photo, null].
					fileList.add(fileList.size() - 1, item);
					
					adapter.addAll(fileList);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
