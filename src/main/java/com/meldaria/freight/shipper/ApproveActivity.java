/*
 * Runs the identity-verification screen. It loads the user's verification status and any saved
 * company name and photo ids from the server, then shows up to three images: ID card, business
 * licence and storefront. Editing is allowed only when the status is unverified ("0") or rejected
 * ("3"). New images come from the camera or the gallery; their local paths replace the downloaded
 * ones. On save, the name and the image files are sent as a multipart request. Two shared fields
 * tie the steps together: isCamera gates every click, and file carries the camera target from
 * openCamera to onActivityResult.
 */
package com.meldaria.freight.shipper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.meldaria.freight.shipper.vo.AuthInfo;
import com.meldaria.freight.shipper.vo.BackVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * 实名认证
 */
public class ApproveActivity extends AsppActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult come in one pair per document: odd values are
     * camera captures and even values are gallery picks. The pairs are 1/2 for the ID card, 3/4
     * for the licence and 5/6 for the storefront. openCamera picks the code and onActivityResult
     * switches on it, so both must change together.
     */
    private static final int GET_IMAGE_VIA_CAMERA_1 = 1;
    private static final int GET_IMAGE_VIA_ALBUM_1 = 2;
    private static final int GET_IMAGE_VIA_CAMERA_2 = 3;
    private static final int GET_IMAGE_VIA_ALBUM_2 = 4;
    private static final int GET_IMAGE_VIA_CAMERA_3 = 5;
    private static final int GET_IMAGE_VIA_ALBUM_3 = 6;

    /**
     * View references are bound once in onCreate. Slot 1 is the ID card, slot 2 the business
     * licence and slot 3 the storefront, matching the numbered imagePath_N and photoView_N fields
     * below.
     */
    private LinearLayout approve_back, approve_lin;
    private RelativeLayout approve_IdCard_layout, approve_business_layout,
            approve_enterprise_layout;
    private ImageView approve_IdCard_icon, approve_business_icon, approve_enterprise_icon;
    private RelativeLayout approve_IdCard, approve_business, approve_enterprise;
    private TextView approve_status, agreement;
    private EditText approve_name;
    /**
     * The picker popup from openCamera; it is kept only so a dismiss listener can be attached
     * before it is shown.
     */
    private PopupWindowManager cameraWindow;
    /**
     * Full-size preview views, assigned when the user opens a preview in onClick. downImage writes
     * into them if a download finishes while a preview is already open, so they stay null until
     * the first preview.
     */
    private PhotoView photoView_1, photoView_2, photoView_3;
    /**
     * The editable flag, set only through isCanEdit. When true, tapping a slot opens the picker;
     * when false, tapping only shows a preview of the saved image.
     */
    private boolean isCamera = false;

    private LoadDialog loadDialog;
    /**
     * Holds whichever request is running (the status load or the upload), so the back key in
     * either loading dialog can cancel it.
     */
    private HttpHandler<String> httpHandler;
    private Button approve_save;
    /**
     * The camera output file, created in openCamera before the capture intent starts and read back
     * in onActivityResult. It is replaced by the compressed file after a successful capture.
     */
    private File file;


    private AuthInfo.UserAuth auth;

    /**
     * Each photo field holds a server image id; "" means no image, and "0" marks an image picked
     * locally on this screen. The value decides whether save renames the file before upload and
     * which loader a preview uses.
     */
    private String licensePhoto = "";//营业执照
    private String idcardPhoto = "";//身份证
    private String enterprisePhoto = "";//门头照
    /**
     * Local file paths of the images to upload, indexed like the photo fields. Each is filled
     * either by a finished download in downImage or by a pick in onActivityResult, and stays null
     * until one of those runs.
     */
    private String imagePath_1, imagePath_2, imagePath_3;
    private String enterpriseName = "";
    /**
     * authStatus is compared by string value in downData; only "0" and "3" make the form editable.
     */
    private String authStatus = "0";//0未认证，1认证中，2已认证，3未通过

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before isCanEdit and downData run, because both write into them.
        setContentView(R.layout.activity_approve);

        approve_back = (LinearLayout) findViewById(R.id.approve_back);
        approve_lin = (LinearLayout) findViewById(R.id.approve_lin);
        approve_IdCard_layout = (RelativeLayout) findViewById(R.id.approve_IdCard_layout);
        approve_business_layout = (RelativeLayout) findViewById(R.id.approve_business_layout);
        approve_enterprise_layout = (RelativeLayout) findViewById(R.id.approve_enterprise_layout);

        approve_IdCard_icon = (ImageView) findViewById(R.id.approve_IdCard_icon);
        approve_business_icon = (ImageView) findViewById(R.id.approve_business_icon);
        approve_enterprise_icon = (ImageView) findViewById(R.id.approve_enterprise_icon);

        approve_IdCard = (RelativeLayout) findViewById(R.id.approve_IdCard);
        approve_business = (RelativeLayout) findViewById(R.id.approve_business);
        approve_enterprise = (RelativeLayout) findViewById(R.id.approve_enterprise);

        approve_status = (TextView) findViewById(R.id.approve_status);
        agreement = (TextView) findViewById(R.id.agreement);

        approve_name = (EditText) findViewById(R.id.approve_name);
        approve_save = (Button) findViewById(R.id.approve_save);


        approve_back.setOnClickListener(this);
        approve_IdCard_layout.setOnClickListener(this);
        approve_business_layout.setOnClickListener(this);
        approve_enterprise_layout.setOnClickListener(this);

        approve_IdCard.setOnClickListener(this);
        approve_business.setOnClickListener(this);
        approve_enterprise.setOnClickListener(this);
        approve_save.setOnClickListener(this);
        agreement.setOnClickListener(this);

        // Starts read-only, so nothing can be edited while the status request is in flight or if
        // it fails.
        isCanEdit(false);

        // Shows a loading dialog and fires the status request; the form unlocks only when the
        // response arrives.
        downData();
    }

    /**
     * 获取服务器数据
     */
    private void downData() {
        // The dialog is created before the request so the back key can cancel httpHandler while
        // the request is pending.
        showLoadDialog();
        String url = "http://www.freight-app.example/freight-shipper/user/auth/getAuthInfo.do?userId="
                + BaseDataUtils.getUserId(this);
        // The URL carries the stored user id as a query parameter. The listener receives a success
        // flag plus either the response body or an error text.
        httpHandler = HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {
            @Override
            public void getValue(boolean b, String value) {
                // On transport failure an empty value gets a generic message, any other value is
                // shown as is, and the screen closes either way.
                if (!b) {//获取数据失败
                    if ("".equals(value)) {
                        ToastManager.makeText(ApproveActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        ToastManager.makeText(ApproveActivity.this, value, Toast.LENGTH_SHORT).show();
                    }
                    // The activity is finished before the dialog is closed below, because
                    // closeLoadDialog runs after both branches.
                    ApproveActivity.this.finish();
                } else {//获取数据成功
                    Gson gson = new Gson();
                    // The body is parsed into AuthInfo; a server code other than "0" is a business
                    // error, and the screen then stays open but read-only.
                    AuthInfo vo = gson.fromJson(value, AuthInfo.class);
                    if (!"0".equals(vo.getCode())) {
                        ToastManager.makeText(ApproveActivity.this, vo.getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        // A status outside "0".."3" matches none of the checks below, so the form
                        // keeps the read-only state from onCreate and the title is not changed.
                        auth = vo.getUserInfo();
                        authStatus = vo.getAuthStatus();
                        if ("0".equals(authStatus)) {//未认证
                            isCanEdit(true);//可编辑
                            approve_status.setText("实名认证(未认证)");
                        }
                        if ("1".equals(authStatus)) {//认证中
                            isCanEdit(false);//不可编辑
                            approve_status.setText("实名认证(认证中)");
                        }
                        if ("2".equals(authStatus)) {//已认证
                            isCanEdit(false);//不可编辑
                            approve_status.setText("实名认证(已认证)");
                        }
                        if ("3".equals(authStatus)) {//未通过
                            isCanEdit(true);//可编辑
                            approve_status.setText("实名认证(未通过)");
                        }
                        // The saved data is optional: with no user info the form keeps its empty
                        // defaults and no image download starts.
                        if (auth != null) {
                            enterpriseName = auth.getEnterpriseName();
                            // Each field goes through infoToNull, so the later "".equals checks
                            // treat null and the text "null" both as no image.
                            enterpriseName = infoToNull(enterpriseName);

                            licensePhoto = auth.getLicensePhoto();
                            licensePhoto = infoToNull(licensePhoto);

                            idcardPhoto = auth.getIdcardPhoto();
                            idcardPhoto = infoToNull(idcardPhoto);

                            enterprisePhoto = auth.getEnterprisePhoto();
                            enterprisePhoto = infoToNull(enterprisePhoto);

                            approve_name.setText(enterpriseName);
                            // Starts one download per non-empty photo id; imagePath_N is set only
                            // in each callback, so validation fails until the downloads finish.
                            downImage();
                        }
                    }
                }
                // Runs after every branch, so the dialog is dismissed whether the load failed, was
                // rejected or succeeded.
                closeLoadDialog();//取消加载提示条
            }
        });
    }

    /**
     * 获取输入框输入的信息
     */
    private boolean getEditTextInfo() {
        // Checks run in order and only the first failure is shown. For example, with a name filled
        // but no ID card, only the ID card message appears.
        boolean isEnable = false;
        enterpriseName = approve_name.getText().toString().trim();
        // The name is trimmed first, so input made only of spaces counts as empty.
        if (!hasText(enterpriseName)) {
            ToastManager.makeText(this, "请填写公司名称", 3).show();
        } else if ("".equals(idcardPhoto) || !hasText(imagePath_1)) {
            ToastManager.makeText(this, "请选择身份证图片", 3).show();
        } else if ("".equals(enterprisePhoto) || !hasText(imagePath_3)) {
            ToastManager.makeText(this, "请选择门头照片", 3).show();
        } else {
            isEnable = true;
        }
        return isEnable;
    }

    /**
     * True only for a non-null, non-empty string. Whitespace counts as text here, so callers trim
     * first where it matters.
     */
    private boolean hasText(String text) {
        return text != null && !"".equals(text);
    }

    /**
     * 按钮是否可以修改
     */
    private void isCanEdit(boolean isCan) {
        // Both the editable flag and the visibility of approve_lin follow the same argument, so
        // they cannot drift apart.
        isCamera = isCan;
        approve_name.setEnabled(isCan);
        // approve_lin is VISIBLE only while editable and GONE otherwise, so it takes no layout
        // space in the read-only states.
        if (isCan) {
            approve_lin.setVisibility(View.VISIBLE);
        } else {
            approve_lin.setVisibility(View.GONE);
        }
    }

    /**
     * 下载图片
     */
    private void downImage() {
        // Each slot follows the same steps: show the placeholder, fetch by id, then put the bitmap
        // into the icon and any open preview, and record the local path.
        if (!"".equals(licensePhoto)) {//营业执照
            String url = "http://www.freight-app.example/freight-shipper/base/server/downLoad.do?id=" + licensePhoto;
            approve_business_icon.setPadding(0, 0, 0, 0);//无边框
            approve_business_icon.setImageResource(R.drawable.img_photo);// 显示默认图
            // The id is passed along with the URL. The callback later uses the same id to resolve
            // the stored file path through ImageUtil.getImageToPath.
            HttpUtilsManager.instance().httpToImage(this, url, licensePhoto, R.drawable.img_photo, new HttpUtilsManager.OnBitmapDataListener() {
                @Override
                public void getBitmap(Bitmap bitmap) {
                    approve_business_icon.setPadding(0, 0, 0, 0);//无边框
                    approve_business_icon.setImageBitmap(bitmap);
                    if (photoView_2 != null) {//显示大图
                        photoView_2.setImageBitmap(bitmap);
                    }
                    // This path is what save later uploads; a server image re-submitted without
                    // change goes through this value.
                    imagePath_2 = ImageUtil.getImageToPath(ApproveActivity.this, licensePhoto).getPath();
                }
            });
        }

        // Same flow as the licence block, feeding imagePath_1 and photoView_1.
        if (!"".equals(idcardPhoto)) {//身份证
            approve_IdCard_icon.setPadding(0, 0, 0, 0);//无边框
            approve_IdCard_icon.setImageResource(R.drawable.img_photo);// 显示默认图
            String url = "http://www.freight-app.example/freight-shipper/base/server/downLoad.do?id=" + idcardPhoto;
            HttpUtilsManager.instance().httpToImage(this, url, idcardPhoto, R.drawable.img_photo, new HttpUtilsManager.OnBitmapDataListener() {
                @Override
                public void getBitmap(Bitmap bitmap) {
                    approve_IdCard_icon.setPadding(0, 0, 0, 0);//无边框
                    approve_IdCard_icon.setImageBitmap(bitmap);
                    if (photoView_1 != null) {//显示大图
                        photoView_1.setImageBitmap(bitmap);
                    }
                    imagePath_1 = ImageUtil.getImageToPath(ApproveActivity.this, idcardPhoto).getPath();
                }
            });
        }

        // Same flow again for the storefront photo, feeding imagePath_3 and photoView_3.
        if (!"".equals(enterprisePhoto)) {//门头照
            approve_enterprise_icon.setPadding(0, 0, 0, 0);//无边框
            approve_enterprise_icon.setImageResource(R.drawable.img_photo);// 显示默认图
            String url = "http://www.freight-app.example/freight-shipper/base/server/downLoad.do?id=" + enterprisePhoto;
            HttpUtilsManager.instance().httpToImage(this, url, enterprisePhoto, R.drawable.img_photo, new HttpUtilsManager.OnBitmapDataListener() {
                @Override
                public void getBitmap(Bitmap bitmap) {
                    approve_enterprise_icon.setPadding(0, 0, 0, 0);//无边框
                    approve_enterprise_icon.setImageBitmap(bitmap);
                    if (photoView_3 != null) {//显示大图
                        photoView_3.setImageBitmap(bitmap);
                    }
                    imagePath_3 = ImageUtil.getImageToPath(ApproveActivity.this, enterprisePhoto).getPath();
                }
            });
        }
    }

    /**
     * Maps null and the literal text "null" to "", and returns any other value unchanged. For
     * example, "null" becomes "" while "123" stays "123".
     */
    private String infoToNull(String info) {
        if (info == null || "null".equals(info)) {
            info = "";
        }
        return info;
    }

    @Override
    public void onClick(View v) {
        // Each document has an outer layout, which opens the picker only when editable, and an
        // inner view that either previews the image or opens the picker.
        switch (v.getId()) {
            case R.id.approve_back://返回
                this.finish();
                break;
            case R.id.approve_IdCard_layout://照相机
                // When the form is read-only, taps on the outer layout are ignored.
                if (isCamera) {
                    openCamera(1);
                }
                break;
            case R.id.approve_IdCard://显示图片
                // In read-only mode a preview opens only if a server id exists, and it uses the
                // image ImageUtil has cached under that id. A missing bitmap falls back to a large
                // placeholder.
                if (!isCamera) {//不可编辑时
                    if (!"".equals(idcardPhoto)) {
                        photoView_1 = PopupWindowManager.instance(this).ImagePopupWindow(approve_IdCard_icon);
                        Bitmap bitmap = ImageUtil.getImage(ApproveActivity.this, idcardPhoto);
                        if (bitmap != null) {
                            photoView_1.setImageBitmap(bitmap);
                        } else {
                            photoView_1.setImageResource(R.drawable.phone_card_big);
                        }
                    }
                } else {//可编辑时
                    // In edit mode, no photo or no local path means nothing can be previewed yet,
                    // so the picker opens instead.
                    if ("".equals(idcardPhoto) || imagePath_1 == null) {
                        openCamera(1);
                    } else {
                        // An id of "0" means the image was picked here, so it is decoded from its
                        // local path; otherwise the cached server image is loaded by id.
                        if ("0".equals(idcardPhoto)) {
                            photoView_1 = PopupWindowManager.instance(this).ImagePopupWindow(approve_IdCard_icon);
                            // Decodes the local file; the second argument (1 here) differs from
                            // the 2 used for the thumbnails in onActivityResult.
                            Bitmap bitmap = BitMapManager.getBitmap(imagePath_1, 1);
                            if (bitmap != null) {
                                photoView_1.setImageBitmap(bitmap);
                            } else {
                                photoView_1.setImageResource(R.drawable.phone_card_big);
                            }
                        } else {
                            photoView_1 = PopupWindowManager.instance(this).ImagePopupWindow(approve_IdCard_icon);
                            // A server image that has already downloaded is shown from the
                            // ImageUtil cache by id.
                            Bitmap bitmap = ImageUtil.getImage(ApproveActivity.this, idcardPhoto);
                            if (bitmap != null) {
                                photoView_1.setImageBitmap(bitmap);
                            } else {
                                photoView_1.setImageResource(R.drawable.phone_card_big);
                            }
                        }
                    }
                }
                break;

            // Storefront slot; the request number 3 maps to GET_IMAGE_VIA_CAMERA_3 or
            // GET_IMAGE_VIA_ALBUM_3 in openCamera.
            case R.id.approve_enterprise_layout:
                if (isCamera) {
                    openCamera(3);
                }
                break;
            // Same preview and pick rules as the ID card slot, using enterprisePhoto, imagePath_3
            // and photoView_3.
            case R.id.approve_enterprise://显示图片
                if (!isCamera) {//不可编辑时
                    if (!"".equals(enterprisePhoto)) {
                        photoView_3 = PopupWindowManager.instance(this).ImagePopupWindow(approve_enterprise_icon);
                        Bitmap bitmap = ImageUtil.getImage(ApproveActivity.this, enterprisePhoto);
                        if (bitmap != null) {
                            photoView_3.setImageBitmap(bitmap);
                        } else {
                            photoView_3.setImageResource(R.drawable.phone_card_big);
                        }
                    }
                } else {//可编辑时
                    if ("".equals(enterprisePhoto) || imagePath_3 == null) {
                        openCamera(3);
                    } else {
                        if ("0".equals(enterprisePhoto)) {
                            photoView_3 = PopupWindowManager.instance(this).ImagePopupWindow(approve_enterprise_icon);
                            Bitmap bitmap = BitMapManager.getBitmap(imagePath_3, 1);
                            if (bitmap != null) {
                                photoView_3.setImageBitmap(bitmap);
                            } else {
                                photoView_3.setImageResource(R.drawable.phone_card_big);
                            }
                        } else {
                            photoView_3 = PopupWindowManager.instance(this).ImagePopupWindow(approve_enterprise_icon);
                            Bitmap bitmap = ImageUtil.getImage(ApproveActivity.this, enterprisePhoto);
                            if (bitmap != null) {
                                photoView_3.setImageBitmap(bitmap);
                            } else {
                                photoView_3.setImageResource(R.drawable.phone_card_big);
                            }
                        }

                    }
                }
                break;

            // Licence slot; number 2 maps to the second camera and gallery request codes.
            case R.id.approve_business_layout:
                if (isCamera) {
                    openCamera(2);
                }
                break;
            // Same rules again for the licence, using licensePhoto, imagePath_2 and photoView_2.
            case R.id.approve_business://显示图片
                if (!isCamera) {//不可编辑时
                    if (!"".equals(licensePhoto)) {
                        photoView_2 = PopupWindowManager.instance(this).ImagePopupWindow(approve_business_icon);
                        Bitmap bitmap = ImageUtil.getImage(ApproveActivity.this, licensePhoto);
                        if (bitmap != null) {
                            photoView_2.setImageBitmap(bitmap);
                        } else {
                            photoView_2.setImageResource(R.drawable.phone_card_big);
                        }
                    }
                } else {//可编辑时
                    if ("".equals(licensePhoto) || imagePath_2 == null) {
                        openCamera(2);
                    } else {
                        if ("0".equals(licensePhoto)) {
                            photoView_2 = PopupWindowManager.instance(this).ImagePopupWindow(approve_business_icon);
                            Bitmap bitmap = BitMapManager.getBitmap(imagePath_2, 1);
                            if (bitmap != null) {
                                photoView_2.setImageBitmap(bitmap);
                            } else {
                                photoView_2.setImageResource(R.drawable.phone_card_big);
                            }
                        } else {
                            photoView_2 = PopupWindowManager.instance(this).ImagePopupWindow(approve_business_icon);
                            Bitmap bitmap = ImageUtil.getImage(ApproveActivity.this, licensePhoto);
                            if (bitmap != null) {
                                photoView_2.setImageBitmap(bitmap);
                            } else {
                                photoView_2.setImageResource(R.drawable.phone_card_big);
                            }
                        }
                    }
                }
                break;
            // Opens the service agreement page in the app's web view through
            // BaseDataUtils.openWeb.
            case R.id.agreement://服务协议
                BaseDataUtils.openWeb(this, "服务协议",
                        "http://www.freight-app.example/freight-shipper/page/jsp/register_service.jsp", false, false);
                break;
            case R.id.approve_save://保存，实名认证
                // Nothing is sent unless getEditTextInfo passes; that check also stores the
                // trimmed name in enterpriseName.
                if (getEditTextInfo()) {
                    // Text fields of the multipart form: user id, login name and company name.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userId", BaseDataUtils.getUserId(this));
                    map.put("userId", BaseDataUtils.getUserId(this));
                    map.put("loginUserName", BaseDataUtils.getUserName(this));
                    map.put("enterpriseName", enterpriseName);
                    // File parts are keyed by document type; a slot with no local path is left
                    // out, so the licence part is sent only when an image exists.
                    HashMap<String, File> fileMap = new HashMap<>();
                    // For a downloaded image (id not "0"), the file is copied to a name where the
                    // id text is replaced by a fixed label. For example, ".../123.jpg" with id
                    // "123" becomes ".../IDCARD.jpg", the same label a local pick uses.
                    if (imagePath_1 != null && !"".equals(imagePath_1)) {
                        if (!"0".equals(idcardPhoto)) {
                            String writePath = imagePath_1.replaceAll(idcardPhoto, "IDCARD");
                            BaseDataUtils.CopyFile(imagePath_1, writePath);
                            imagePath_1 = writePath;
                        }
                        // imagePath_1 now points at the copy, so a second save skips the renaming
                        // only if the id has since become "0".
                        fileMap.put("att.auth.idcard", new File(imagePath_1));//身份证图片
                    }
                    // Licence part, renamed with the LICENSE label when it came from the server.
                    if (imagePath_2 != null && !"".equals(imagePath_2)) {
                        if (!"0".equals(licensePhoto)) {
                            String writePath = imagePath_2.replaceAll(licensePhoto, "LICENSE");
                            BaseDataUtils.CopyFile(imagePath_2, writePath);
                            imagePath_2 = writePath;
                        }
                        fileMap.put("att.auth.license", new File(imagePath_2));//营业执照图片
                    }
                    // Storefront part, renamed with the ENTERPRISE_PHOTO label when it came from
                    // the server.
                    if (imagePath_3 != null && !"".equals(imagePath_3)) {
                        if (!"0".equals(enterprisePhoto)) {
                            String writePath = imagePath_3.replaceAll(enterprisePhoto,"ENTERPRISE_PHOTO");
                            BaseDataUtils.CopyFile(imagePath_3, writePath);
                            imagePath_3 = writePath;
                        }
                        fileMap.put("att.auth.enterprise", new File(imagePath_3));//门头图片
                    }


                    // Uses the upload dialog, whose back key cancels the request but keeps the
                    // screen open so the user can retry.
                    showUpdateLoadDialog();
                    // The handler replaces the earlier status request in httpHandler, so the back
                    // key now cancels this upload.
                    httpHandler = HttpUtilsManager.instance().httpToFilePost(
                            "http://www.freight-app.example/freight-shipper/user/auth/applyAuth.do",
                            map, fileMap, new HttpUtilsManager.OnDataListener() {
                        @Override
                        public void getValue(boolean b, String value) {
                            if (!b) {//获取数据失败
                                if ("".equals(value)) {
                                    ToastManager.makeText(ApproveActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                } else {
                                    ToastManager.makeText(ApproveActivity.this, value, Toast.LENGTH_SHORT).show();
                                }
                            } else {//获取数据成功
                                Gson gson = new Gson();
                                BackVo back = gson.fromJson(value, BackVo.class);
                                // Only a parsed body with code "0" counts as accepted; the screen
                                // then closes. Any other code shows the server message.
                                if (back != null&&"0".equals(back.getCode())) {
                                    ToastManager.makeText(ApproveActivity.this,"申请成功", Toast.LENGTH_SHORT).show();
                                    ApproveActivity.this.finish();
                                } else {
                                    // Appending "" turns a null message into the text "null"
                                    // rather than failing on it.
                                    ToastManager.makeText(ApproveActivity.this, back != null ? back.getMsg() + "" : "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // The dialog closes after every outcome, including transport failure.
                            closeLoadDialog();
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap;
        Uri uri;
        String path;
        // The result code is not checked, so each branch must work out on its own whether an image
        // arrived.
        switch (requestCode) {
            case GET_IMAGE_VIA_CAMERA_1://照相机获取身份证
                try {
                    // The camera branches run only when external storage is usable, matching the
                    // check openCamera makes before writing file.
                    boolean isHave = BaseDataUtils.isSdcardUse();
                    if (isHave) {
                        path = "";
                        // The path comes from the File object in openCamera, not from the intent,
                        // because the capture was written to EXTRA_OUTPUT.
                        if (file != null) {
                            path = file.getPath();
                        }
                        // With no path, the image is compressed, inserted into the media store,
                        // then shown and resolved back to a path through showImgAndgetpath.
                        if ("".equals(path) || path == null) {//获取不到path，再次获取路径
                            if (ImageUtil.compressFile(this, file, "IDCARD") == null) {
                                Toast.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // insertImage returns a content URI string, which is parsed so
                            // showImgAndgetpath can read it like a gallery pick.
                            uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
                                    file.getAbsolutePath(), null, null));
                            path = ImageUtil.showImgAndgetpath(ApproveActivity.this, uri, approve_IdCard_icon, "IDCARD");//显示图片
                        } else {//获取到path，大小为0是重新获取
                            // File.length() returns 0 for a file that does not exist. A cancelled
                            // capture therefore lands here with a retry message and leaves
                            // imagePath_1 unchanged.
                            if (file == null || file.length() <= 0) {
                                file.delete();
                                Toast.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // Compression returns a new File, labelled IDCARD, that replaces the
                            // field. A null result stops the update with a retry message.
                            file = ImageUtil.compressFile(this, file, "IDCARD");//压缩图片
                            if (file == null) {
                                Toast.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            path = file.getPath();
                            // Decodes the compressed file for the thumbnail; the padding is
                            // cleared so the image fills the icon.
                            bitmap = BitMapManager.getBitmap(path, 2);
                            approve_IdCard_icon.setPadding(0, 0, 0, 0);
                            approve_IdCard_icon.setImageBitmap(bitmap);
                        }
                        // Setting the id to "0" marks this slot as a local pick for later previews
                        // and for save, which then skips the rename copy.
                        imagePath_1 = path;//获取要上传的图片路径
                        idcardPhoto = "0";
                    } else {
                        // Without usable storage the intent's data URI is read, but no path or id
                        // is updated.
                        if (data != null) {
                            uri = data.getData();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
                }
                break;
            case GET_IMAGE_VIA_ALBUM_1://相册获取身份证
                // A null intent, for example when the gallery is cancelled, leaves the slot as it
                // was.
                if (data != null) {
                    uri = data.getData();
                    path = ImageUtil.showImgAndgetpath(ApproveActivity.this, uri, approve_IdCard_icon, "IDCARD");
                    // showImgAndgetpath both shows the image and returns its path; null means it
                    // could not be resolved, and the old selection is kept.
                    if (path != null) {
                        imagePath_1 = path;//获取要上传的图片路径
                        idcardPhoto = "0";
                        approve_IdCard_icon.setPadding(0, 0, 0, 0);
                    } else {
                        Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // Same capture handling as the ID card, writing to the licence icon, imagePath_2 and
            // licensePhoto with the LICENSE label.
            case GET_IMAGE_VIA_CAMERA_2://照相机获营业执照
                try {
                    boolean isHave = BaseDataUtils.isSdcardUse();
                    if (isHave) {
                        path = "";
                        if (file != null) {
                            path = file.getPath();
                        }
                        // An empty path takes the media store route, here labelled LICENSE.
                        if ("".equals(path) || path == null) {//获取不到path，再次获取路径
                            if (ImageUtil.compressFile(this, file, "LICENSE") == null) {
                                ToastManager.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
                                    file.getAbsolutePath(), null, null));
                            path = ImageUtil.showImgAndgetpath(ApproveActivity.this, uri, approve_business_icon, "LICENSE");//显示图片
                        } else {//获取到path，大小为0是重新获取
                            // A zero-length or absent capture gives a retry message and leaves the
                            // licence slot unchanged.
                            if (file == null || file.length() <= 0) {
                                file.delete();
                                ToastManager.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
                                break;
                            }

                            file = ImageUtil.compressFile(this, file, "LICENSE");//压缩图片
                            if (file == null) {
                                Toast.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            path = file.getPath();
                            bitmap = BitMapManager.getBitmap(path, 2);
                            approve_business_icon.setPadding(0, 0, 0, 0);
                            approve_business_icon.setImageBitmap(bitmap);
                        }
                        // The licence is recorded as a local pick, ready for upload.
                        imagePath_2 = path;//获取要上传的图片路径
                        licensePhoto = "0";
                    } else {
                        if (data != null) {
                            uri = data.getData();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
                }
                break;
            // Gallery pick for the licence; it follows the same null checks as the ID card album
            // case.
            case GET_IMAGE_VIA_ALBUM_2://相册获取营业执照
                if (data != null) {
                    uri = data.getData();
                    path = ImageUtil.showImgAndgetpath(ApproveActivity.this, uri, approve_business_icon, "LICENSE");
                    if (path != null) {
                        imagePath_2 = path;//获取要上传的图片路径
                        licensePhoto = "0";
                        approve_business_icon.setPadding(0, 0, 0, 0);
                    } else {
                        Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // Same capture handling for the storefront photo, using the ENTERPRISE_PHOTO label and
            // slot 3.
            case GET_IMAGE_VIA_CAMERA_3://照相机获取门头照
                try {
                    boolean isHave = BaseDataUtils.isSdcardUse();
                    if (isHave) {
                        path = "";
                        if (file != null) {
                            path = file.getPath();
                        }
                        if ("".equals(path) || path == null) {//获取不到path，再次获取路径
                            if (ImageUtil.compressFile(this, file, "ENTERPRISE_PHOTO") == null) {
                                ToastManager.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
                                    file.getAbsolutePath(), null, null));
                            path = ImageUtil.showImgAndgetpath(ApproveActivity.this, uri, approve_enterprise_icon, "ENTERPRISE_PHOTO");//显示图片
                        } else {//获取到path，大小为0是重新获取
                            if (file == null || file.length() <= 0) {
                                file.delete();
                                ToastManager.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
                                break;
                            }

                            file = ImageUtil.compressFile(this, file, "ENTERPRISE_PHOTO");//压缩图片
                            if (file == null) {
                                Toast.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            path = file.getPath();
                            bitmap = BitMapManager.getBitmap(path, 2);
                            approve_enterprise_icon.setPadding(0, 0, 0, 0);
                            approve_enterprise_icon.setImageBitmap(bitmap);
                        }
                        // The storefront is recorded as a local pick, ready for upload.
                        imagePath_3 = path;//获取要上传的图片路径
                        enterprisePhoto = "0";
                    } else {
                        if (data != null) {
                            uri = data.getData();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
                }
                break;
            // Gallery pick for the storefront, feeding imagePath_3 and enterprisePhoto.
            case GET_IMAGE_VIA_ALBUM_3://相册获取门头照
                if (data != null) {
                    uri = data.getData();
                    path = ImageUtil.showImgAndgetpath(ApproveActivity.this, uri, approve_enterprise_icon, "ENTERPRISE_PHOTO");
                    if (path != null) {
                        imagePath_3 = path;//获取要上传的图片路径
                        enterprisePhoto = "0";
                        approve_enterprise_icon.setPadding(0, 0, 0, 0);
                    } else {
                        Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * @param make 1：身份证，2：营业执照，3：门头照
     */
    private void openCamera(final int make) {
        // The popup's listener receives true for the camera and false for the gallery; the request
        // code is chosen only when the user picks one.
        cameraWindow = PopupWindowManager.instance(this).PicPopupWindow(new PopupWindowManager.OnPicWindowListener() {
            @Override
            public void setPic(boolean isHave) {
                // The camera needs external storage for its output file; without it the user gets
                // a message and no intent starts.
                if (isHave) {
                    if (BaseDataUtils.isSdcardUse()) {
                        //调用相机
                        file = new File(getExternalFilesDir("image"),
                                DataBufferUtils.getRandomString() + ".jpg");
                        // The output file gets a random name under the app's "image" directory, so
                        // earlier captures are not overwritten.
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

                        // Passing the file URI as EXTRA_OUTPUT makes the camera write the full
                        // image there instead of returning a thumbnail in the intent.
                        Uri uri = Uri.fromFile(file);
                        intent.putExtra("orientation", 0);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                        // Only values 1 to 3 start an activity; any other value opens the popup
                        // but launches nothing.
                        if (make == 1) {
                            startActivityForResult(intent, GET_IMAGE_VIA_CAMERA_1);
                        } else if (make == 2) {
                            startActivityForResult(intent, GET_IMAGE_VIA_CAMERA_2);
                        } else if (make == 3) {
                            startActivityForResult(intent, GET_IMAGE_VIA_CAMERA_3);
                        }
                    } else {
                        Toast.makeText(ApproveActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The gallery path asks for any image type. The URI comes back in the result
                    // intent, so no file field is needed.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    if (make == 1) {
                        startActivityForResult(intent, GET_IMAGE_VIA_ALBUM_1);
                    } else if (make == 2) {
                        startActivityForResult(intent, GET_IMAGE_VIA_ALBUM_2);
                    } else if (make == 3) {
                        startActivityForResult(intent, GET_IMAGE_VIA_ALBUM_3);
                    }
                }
            }
        });
        // Dims the window while the popup shows; the dismiss listener restores full opacity
        // however the popup closes.
        backgroundAlpha(0.8f);
        // The listener is attached before showAtLocation, so even an immediate dismiss restores
        // the alpha.
        cameraWindow.setOnDismissListener(new poponDismissListener());
        // The popup is anchored to the save button's window and placed at the bottom centre.
        cameraWindow.showAtLocation(approve_save, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * @param event 触屏监听,隐藏键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity only gets touches that no view consumed, so tapping empty space hides the
        // keyboard.
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//直接隐藏键盘
        View focus = getCurrentFocus();
        // With no focused view there is no window token to use, so the keyboard is left alone.
        if (focus != null) {
            im.hideSoftInputFromWindow(focus.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Hiding the keyboard does not consume the event; the default handling still runs.
        return super.onTouchEvent(event);
    }

    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window; 0.8 dims it behind the popup and 1
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 弹出框关闭时恢复透明度
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        /**
         * Resets to full opacity on every dismiss, pairing with the 0.8 set in openCamera.
         */
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * 关闭加载提示条
     */
    private void closeLoadDialog() {
        // Clearing the reference after dismiss makes a second call do nothing.
        if (loadDialog != null) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    /**
     * 打开加载提示条
     */
    private void showLoadDialog() {
        // The field is overwritten, so a second show without a close in between loses the earlier
        // dialog reference.
        loadDialog = new LoadDialog(this, R.style.dialog);
        loadDialog.setView(R.layout.layout_loading);
        // The key listener runs for every key while the dialog is showing.
        loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Only the first back press counts; repeated key events from a held key are
                // ignored.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {// 判断触发键码
                    if (httpHandler != null) {
                        httpHandler.cancel();
                    }
                    ApproveActivity.this.finish();
                    // Returning false lets the dialog also handle back, after the request is
                    // cancelled and the activity is finished.
                    return false;
                }
                // All other keys are consumed, so they do not reach the dialog or the activity.
                return true;
            }
        });
        loadDialog.show();
    }


    private void showUpdateLoadDialog() {
        // The upload variant of the loading dialog; it differs from showLoadDialog in that back
        // does not finish the activity.
        loadDialog = new LoadDialog(this, R.style.dialog);
        loadDialog.setView(R.layout.layout_loading);
        // Back cancels the upload only, so the form and the chosen images stay for another
        // attempt.
        loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {// 判断触发键码
                    if (httpHandler != null) {
                        httpHandler.cancel();
                    }
                    if (httpHandler != null) {
                        httpHandler.cancel();
                    }
                    // Returning false lets the dialog's own back handling run after the cancel.
                    return false;
                }
                return true;
            }
        });
        loadDialog.show();
    }

}
