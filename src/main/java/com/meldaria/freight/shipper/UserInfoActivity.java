/*
 * Loads the signed-in shipper's profile from the server, fills the editable fields and avatar,
 * lets the user replace the avatar from the camera or gallery, then validates and uploads
 * everything as one multipart post. Control starts in onCreate, which binds views and calls
 * downData; its callback fills the string fields, caches the user through DataBufferUtils and
 * calls downImage. The headImage field holds the avatar state: empty means no avatar, "0" means a
 * new local image at imagePath, and any other value is a server image id. The loadDialog and
 * httpHandler fields are shared so a back press on the loading dialog can cancel whichever request
 * is running.
 */
package com.meldaria.freight.shipper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import uk.co.senab.photoview.PhotoView;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.BitMapManager;
import com.meldaria.freight.shipper.utlis.DataBufferUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ImageUtil;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.view.PopupWindowManager;
import com.meldaria.freight.shipper.vo.BackVo;
import com.meldaria.freight.shipper.vo.UserVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class UserInfoActivity extends AsppActivity implements View.OnClickListener{
	
	private RelativeLayout user_camera_layout,user_camera,user_back;
	private ImageView user_img;
	private Button user_save;
	private EditText company_address,user_name,user_person,user_phone,user_phone2,user_phone3;
	private LoadDialog loadDialog;
	private HttpHandler<String> httpHandler;
	private PopupWindowManager cameraWindow;
	private PhotoView photoView;
	/**
	 * Starts as the "user" extra from the launching intent and is replaced by the server copy once
	 * downData succeeds.
	 */
	private UserVo.User user;
	private String linkMan = "";//联系人
	/**
	 * Three states: "" for no avatar, "0" after a camera or album pick, otherwise the server id
	 * used in the download URL.
	 */
	private String headImage = "";//头像
	private String enterpriseName = "";//公司名
	private String linkMobile1 = "";//联系方式1
	private String linkMobile2 = "";//联系方式2
	private String linkPhone = "";//固定电话
	private String address = "";//公司地址
	/**
	 * Local file of the current avatar; on save it is attached as the headImage part whenever it
	 * is non-empty, including a downloaded avatar that ImageUtil located on disk.
	 */
	private String imagePath = ""; //本地图片地址
	/**
	 * Kept as a field because the camera writes to it asynchronously and onActivityResult reads it
	 * later.
	 */
	private File file;  // 拍照文件
	/**
	 * Request codes that route results in onActivityResult; the album code follows on the next
	 * line.
	 */
	private static final int GET_IMAGE_VIA_CAMERA = 1;    // 通过相机获取图片
	private static final int GET_IMAGE_VIA_ALBUM = 2;
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		this.user = (UserVo.User)this.getIntent().getSerializableExtra("user");
		user_name = (EditText)findViewById(R.id.user_name);
		user_person = (EditText)findViewById(R.id.user_person);
		user_phone = (EditText)findViewById(R.id.user_phone);
		user_phone2 = (EditText)findViewById(R.id.user_phone2);
		user_phone3 = (EditText)findViewById(R.id.user_phone3);
		company_address = (EditText)findViewById(R.id.company_address);
		user_camera_layout = (RelativeLayout)findViewById(R.id.user_camera_layout);
		user_camera = (RelativeLayout)findViewById(R.id.user_camera);
		user_back = (RelativeLayout)findViewById(R.id.user_back);
		user_img = (ImageView)findViewById(R.id.user_img);
		user_save = (Button)findViewById(R.id.user_save);
		
		user_camera_layout.setOnClickListener(this);
		user_camera.setOnClickListener(this);
		user_save.setOnClickListener(this);
		user_back.setOnClickListener(this);
		// Runs after all listeners are attached, so the form is live while the profile loads.
		this.downData(); 
		
	}
	private void downData() {
		this.showLoadDialog();
		String getUserInfoUrl = "http://www.shipper.example/freight-shipper/user/getMyInfo.do?userId="+BaseDataUtils.getUserId(this);
		// The handle is stored so the loading dialog's back-key listener can cancel this request.
		this.httpHandler = HttpUtilsManager.instance().httpToGet(getUserInfoUrl, new HttpUtilsManager.OnDataListener() {

			@Override
			public void getValue(boolean isFlag, String values) {
				// A false flag is a transport failure: an empty value gets the generic toast,
				// otherwise the value itself is shown, and the screen closes because there is no
				// profile to edit.
				if(!isFlag){
					if("".equals(values)){
						ToastManager.makeText(UserInfoActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}else{
						ToastManager.makeText(UserInfoActivity.this, values, Toast.LENGTH_SHORT).show();
					}
					//手动退出
					UserInfoActivity.this.finish();
				}else{
					Gson gson = new Gson();
					UserVo userVo = gson.fromJson(values, UserVo.class);
					// Code "0" means success; any other code shows the server message and leaves
					// the form empty but open.
					if(!"0".equals(userVo.getCode())){
						ToastManager.makeText(UserInfoActivity.this, userVo.getMsg(), Toast.LENGTH_SHORT).show();
					}else{
						user = userVo.getUserInfo();
						UserVo.User userHolder = UserInfoActivity.this.user;
						// The response user is written to the local buffer before the null check,
						// so a missing userInfo is cached as-is.
						DataBufferUtils.writeUser(UserInfoActivity.this, userHolder);
						if(userHolder != null){
							// infoToNull maps both Java null and the literal text "null" to "", so
							// fields never display "null".
							linkMan = infoToNull(userHolder.getLinkMan());
							headImage = infoToNull(userHolder.getHeadImage());
							enterpriseName = infoToNull(userHolder.getEnterpriseName());
							linkMobile1 = infoToNull(userHolder.getLinkMobile1());
							linkMobile2 = infoToNull(userHolder.getLinkMobile2());
							linkPhone = infoToNull(userHolder.getLinkPhone());
							address = infoToNull(userHolder.getAddress());
							user_name.setText(enterpriseName);
							user_person.setText(linkMan);
							user_phone.setText(linkMobile1);
							user_phone2.setText(linkMobile2);
							user_phone3.setText(linkPhone);
							company_address.setText(address);
							
							downImage();
							
						}
					}
				}
				// Reached on every branch, including after finish, so the dialog never outlives
				// the request.
				UserInfoActivity.this.closeLoadDialog();
			}
		});
	}

	private void downImage() {
		// Skipped when there is no server id; otherwise the placeholder is shown with padding
		// cleared until the bitmap arrives.
		if(!"".equals(headImage)){
			String headImageUrl = "http://www.shipper.example/freight-shipper/base/server/downLoad.do?id="+headImage;
			user_img.setPadding(0, 0, 0, 0);
			user_img.setImageResource(R.drawable.img_photo);
			// The server id doubles as the cache key; the callback updates the avatar and, if the
			// zoom popup is open, the PhotoView too.
			HttpUtilsManager.instance().httpToImage(this, headImageUrl, headImage,R.drawable.img_photo, new HttpUtilsManager.OnBitmapDataListener(){

				@Override
				public void getBitmap(Bitmap bitmap) {
					user_img.setImageBitmap(bitmap);
					if(photoView != null){
						photoView.setImageBitmap(bitmap);
					}
					File file = ImageUtil.getImageToPath(UserInfoActivity.this, headImage);
					if(file != null){
						imagePath = file.getPath();
					}
				}
				
			});
		}
	}

	/**
	 * Copies the trimmed text of every field into the string fields, then checks in order company
	 * name, contact, first mobile, mobile length; the first failure shows its toast and returns
	 * false. Only linkMobile1 is length-checked: "13800000000" passes with 11 characters, while
	 * "138 0000 0000" keeps its inner spaces after trim, is 13 long and is rejected. The second
	 * mobile, landline and address are optional.
	 */
	private boolean getEditTextInfo() {
		//获取信息
		linkMan = user_person.getText().toString().trim();//联系人
		enterpriseName = user_name.getText().toString().trim();//公司名
		linkMobile1 = user_phone.getText().toString().trim();//联系方式1
		linkMobile2 = user_phone2.getText().toString().trim();//联系方式2
		linkPhone = user_phone3.getText().toString().trim();//固定电话
		address = company_address.getText().toString().trim();//公司地址
		//判断信息是否为空
		if(!hasText(enterpriseName)){
			ToastManager.makeText(this, "请填写公司名称", 3).show();
		}else if(!hasText(linkMan)){
			ToastManager.makeText(this, "请填写联系人", 3).show();
		}else if(!hasText(linkMobile1)){
			ToastManager.makeText(this, "请填写联系方式", 3).show();
		}else if(linkMobile1.length() != 11){
			ToastManager.makeText(this, "请填写正确联系方式", 3).show();
		}else{
			return true;
		}
		return false;
	}
	/**
	 * True for any string other than null or ""; callers trim first, so blank input counts as
	 * empty.
	 */
	private boolean hasText(String str){
		if(str == null || "".equals(str)){
			return false;
		}
		return true;
	}
	private String infoToNull(String str){
		if(str == null || "null".equals(str)){
			return "";
		}
		return str;
	}
	private void openCamera() {
		cameraWindow = PopupWindowManager.instance(this).PicPopupWindow(new PopupWindowManager.OnPicWindowListener() {
			
			@Override
			public void setPic(boolean isCameraPhoto) {
				if(isCameraPhoto){
					//相机拍照
					if(BaseDataUtils.isSdcardUse()){
						// 指定调用相机 
						file  = new File(getExternalFilesDir("image"), DataBufferUtils.getRandomString()+".jpg");
						Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
						Uri  imageUri = Uri.fromFile(file);  
						getImageByCamera.putExtra("orientation",0);
						getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(getImageByCamera, GET_IMAGE_VIA_CAMERA);
					}else{
						Toast.makeText(UserInfoActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
					}
				}else{
					// 相册获取
	                Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
	                getImage.setType("image/*");
	                startActivityForResult(getImage, GET_IMAGE_VIA_ALBUM);
				}
			}
		});
		// Dims the activity window to 0.8 while the popup is shown; poponDismissListener restores
		// full opacity on dismiss.
		backgroundAlpha(0.8f);
		//设置关闭监听
		cameraWindow.setOnDismissListener(new poponDismissListener());
		// user_save only provides the window token; the popup sits at the bottom, centred
		// horizontally.
		cameraWindow.showAtLocation(user_save, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){  
        // resultCode is not consulted; each branch decides success from the file it finds or from
        // data being present.
        switch (requestCode) {    
        case GET_IMAGE_VIA_CAMERA:    
            try { 
	    	    if(BaseDataUtils.isSdcardUse()){
	    	    	String path = "";
	    	    	if(file != null){
	    	    		path = file.getPath();
	    	    	}
	    	    	
	    	    	// A recorded path means the capture file exists; a zero-length file is what
	    	    	// remains when the camera wrote nothing, so it is deleted and the user is
	    	    	// asked to retry.
	    	    	if(!"".equals(path) && path != null){
	    	    		//	拍照选择
	    	    		if(file == null || file.length() <= 0){
	    	    			file.delete();
	    	    			ToastManager.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
	    	    			break;
	    	    		}else{
	    	    			//压缩图片
	    	    			file = ImageUtil.compressFile(this,file,null);
	    	    			if(file == null){
	    	    				ToastManager.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
	    	    				break;
	    	    			}
	    	    			path = file.getPath();
	    	    		}
						Bitmap  bitmap = BitMapManager.getBitmap(path, 2);
		    			user_img.setPadding(0, 0, 0, 0);
		    			user_img.setImageBitmap(bitmap);
	    	    	}else{
	    	    		//手机拍照
	    	    		if(ImageUtil.compressFile(this,file,null) == null){
	    	    			ToastManager.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
	    	    			break;
	    	    		}
	    	    		String picturePath=MediaStore.Images.Media.insertImage(getContentResolver(),file.getAbsolutePath(), null, null);
	    	    		Uri uri = Uri.parse(picturePath);
	    	    		path = ImageUtil.showImgAndgetpath(this, uri, user_img,null);
	    	    	}
					// Setting headImage to "0" makes the avatar tap preview from imagePath and
					// makes save upload this file instead of keeping the server image.
					this.imagePath = path;
	    	    	Log.i("ImageCamera",imagePath);
	    	    	this.headImage = "0";
	    	    }else{
	    	    	if(data != null){
						data.getData();
	    	    	}		    	    	
	    	    }
	        } catch (FileNotFoundException e) {    
	            e.printStackTrace();    
	            ToastManager.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
	        }    
	        break;    
	    case GET_IMAGE_VIA_ALBUM:    
	    	// data is null when the picker is cancelled; imagePath and headImage change only when
	    	// a path resolves, so a failed pick keeps the old avatar.
	    	if(data != null){
				Uri uri = data.getData();
				String imagePath2 = ImageUtil.showImgAndgetpath(this, uri, user_img,null);
				if(imagePath2 != null){
					imagePath = imagePath2;
					this.headImage = "0";
					user_img.setPadding(0, 0, 0, 0);
				}else{
					Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
				}
				Log.i("ImageCamera",imagePath);
			}
	        break;    
	    default:    
	        break;    
	    }  
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_back:
			UserInfoActivity.this.finish();
			break;
		case R.id.user_camera_layout:
			//拍照或者选择照片
			openCamera();
			break;
		case R.id.user_camera:
			// Empty headImage opens the chooser; "0" decodes the local file; any other value asks
			// ImageUtil for the cached image by id; a null bitmap falls back to a stock drawable.
			if("".equals(headImage)){
				openCamera();
			}else if("0".equals(headImage)){
				// Stored so a download that finishes later can still push its bitmap into this
				// popup.
				photoView = PopupWindowManager.instance(this).ImagePopupWindow(user_camera);
				Bitmap bitmap = BitMapManager.getBitmap(imagePath,1);
				if(bitmap != null){
					photoView.setImageBitmap(bitmap);
				}else{
					photoView.setImageResource(R.drawable.phone_card_big);	
				}
			}else{
				photoView = PopupWindowManager.instance(this).ImagePopupWindow(user_camera);
				Bitmap bitmap = ImageUtil.getImage(this,headImage);
				if(bitmap != null){
					photoView.setImageBitmap(bitmap);
				}else{
					photoView.setImageResource(R.drawable.phone_card_big);	
				}
			}
			break;
		case R.id.user_save:
			// Nothing is sent unless validation passes; the user id and login name come from
			// BaseDataUtils, not from the form.
			if(getEditTextInfo()){
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userId", BaseDataUtils.getUserId(this));
				params.put("loginUserName", BaseDataUtils.getUserName(this));
				params.put("enterpriseName", enterpriseName);
				params.put("linkMan", linkMan);
				params.put("linkMobile1", linkMobile1);
				params.put("linkMobile2", linkMobile2);
				params.put("linkPhone", linkPhone);
				params.put("address", address);
				HashMap<String, File> fileMap = new HashMap<String, File>();
				if(imagePath != null && !"".equals(imagePath)){
					fileMap.put("headImage", new File(imagePath));
				}
				String updateUserInfoUrl = "http://www.shipper.example/freight-shipper/user/updateUserInfo.do";
				// Unlike the initial load, a back press here cancels the upload but keeps the form
				// open so the edits survive.
				this.showUpdateLoadDialog();
				this.httpHandler = HttpUtilsManager.instance().httpToFilePost(updateUserInfoUrl, params,fileMap, new HttpUtilsManager.OnDataListener() {

					@Override
					public void getValue(boolean flag, String value) {
						// Same failure handling as the load, without closing the screen.
						if(!flag){
							if("".equals(value)){
								ToastManager.makeText(UserInfoActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
							}else{
								ToastManager.makeText(UserInfoActivity.this, value, Toast.LENGTH_SHORT).show();
							}
						}else{
							Gson gson = new Gson();
							BackVo backVo = gson.fromJson(value, BackVo.class);
							// Only code "0" closes the screen; another code shows its message, and
							// a null parse result falls back to the generic toast.
							if(backVo != null && "0".equals(backVo.getCode())){
								ToastManager.makeText(UserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
								UserInfoActivity.this.finish();
							}else if(backVo != null){
								ToastManager.makeText(UserInfoActivity.this, "" + backVo.getMsg(), Toast.LENGTH_SHORT).show();
							}else{
								ToastManager.makeText(UserInfoActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
							}
						}
						UserInfoActivity.this.closeLoadDialog();
					}
				});
			}
			break;
		}
	}

	/**
	 * Nulling the field makes repeated calls harmless, since every callback path calls this.
	 */
	private void closeLoadDialog() {
		if(loadDialog != null){
			loadDialog.dismiss();
			loadDialog = null;
		}
		
	}

	private void showLoadDialog() {
		this.loadDialog = new LoadDialog(this, R.style.dialog);
		this.loadDialog.setView(R.layout.layout_loading);
		this.loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
					if(UserInfoActivity.this.httpHandler != null){
						UserInfoActivity.this.httpHandler.cancel();
					}
					//手动退出
					UserInfoActivity.this.finish();
					// Returning false lets the dialog's own back handling run as well.
					return false;
				} else {
					// Other keys and auto-repeated back events are consumed, so holding back does
					// not cancel twice.
					return true;
				}
			}
		});
		this.loadDialog.show();
		
	}
	private void showUpdateLoadDialog() {
		this.loadDialog = new LoadDialog(this, R.style.dialog);
		this.loadDialog.setView(R.layout.layout_loading);
		this.loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
					if(UserInfoActivity.this.httpHandler != null){
						UserInfoActivity.this.httpHandler.cancel();
					}
					return false;
				} else {
					return true;
				}
			}
		});
		this.loadDialog.show();
		
	}
	
	/**
	 * 设置添加屏幕的背景透明度
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// alpha ranges from 0.0, fully transparent, to 1.0, opaque; openCamera passes 0.8 and the
		// dismiss listener passes 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}
	//关闭事件
	class poponDismissListener implements PopupWindow.OnDismissListener{
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		View focus = getCurrentFocus();
		if(focus != null){
			imm.hideSoftInputFromWindow(focus.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
	
}
