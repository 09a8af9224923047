/*
 * Lets the user enter a real name and an ID number, pick and crop a photo, upload it, and then
 * submit all three to bind them to the account. onCreate reads the flow ("register" or "setting")
 * and upload settings from the intent, then queries the user; the reply in handlerMessage either
 * unlocks the form or fills it read-only and shows the stored picture. A photo pick lands in
 * onActivityResult, which previews it and posts TO_UPLOAD_FILE to uploadHandler; UploadUtil's
 * callbacks post UPLOAD_FILE_DONE back to it, which stores the returned URL in userDriverUrl.
 * Submit needs that URL, so a successful upload must come before registerTwo.
 */
package com.qx.carlease.view.activity.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qx.carlease.R;
import com.qx.carlease.manager.UserManager;
import com.qx.carlease.util.L;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.T;
import com.qx.carlease.util.UploadUtil;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.activity.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UploadUtil.OnUploadProcessListener so that toUploadFile can register this activity
 * for upload progress and completion callbacks.
 */
public class UploadDrivingActivity extends BaseActivity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {
 
    /**
     * TO_UPLOAD_FILE and UPLOAD_FILE_DONE are the msg.what values that uploadHandler switches on.
     */
    protected static final int TO_UPLOAD_FILE = 1;  
    protected static final int UPLOAD_FILE_DONE = 2;  //上传文件响应  
    public static final int TO_SELECT_PHOTO = 3;  
    /**
     * Static, so every instance of this activity shares it; set from the "uploadUrl" extra, then
     * replaced by "uploadPath" from the user query, and used as the upload target.
     */
    private  static String requestURL = null;  
    private static final int UPLOAD_INIT_PROCESS = 4; // 初始化上传大小
    private static final int UPLOAD_IN_PROCESS = 5; // 正在上传中
    private static final int BIG_IMAGE = 1;
    private static  String imageFileLocaion="";
    
    private UserManager userManager;
    
    private Button submit;
    private Button ignore;
    private EditText realName;
    private EditText driverNumber;
    private ImageView driver;
    private TextView upload;
    private Uri imageUri;
    /**
     * Plain filesystem path of the cropped photo handed to UploadUtil; stays empty until a pick
     * returns RESULT_OK.
     */
    private String picPath = "";
    private String picUrl = null;
    /**
     * Server applyType value; inflat and the image-loading callbacks decide from it whether the
     * upload link and submit button are shown.
     */
    private String apply = null;
    private String isFrom;
    private ProgressBar loading;
    /**
     * Empty until an upload succeeds, and reset to empty when one fails; submit refuses to send
     * while it is empty.
     */
    private String  userDriverUrl ="";
    
    private DisplayImageOptions options; 
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_activity);  
        Intent it  = this.getIntent();
        // Expected to be "register" or "setting"; any other value leaves the ignore button as laid
        // out and skips the user query.
        this.isFrom=it.getStringExtra("isFrom");
        this.picUrl = it.getStringExtra("picUrl");
        this.requestURL=it.getStringExtra("uploadUrl");
        this.apply = it.getStringExtra("apply");
        initView();
        initData();
    }
    
    private void initView(){
    	this.realName = (EditText) findViewById(R.id.editText1);
    	this.driverNumber = (EditText) findViewById(R.id.editText2);
    	this.loading = (ProgressBar) findViewById(R.id.progressBar2);
    	this.loading.setVisibility(View.GONE);
    	this.driver = (ImageView) findViewById(R.id.imageView1);
    	this.upload = (TextView) findViewById(R.id.textView4);
    	this.ignore = (Button) findViewById(R.id.button1);
    	this.submit  = (Button) findViewById(R.id.button3);
    	
    	this.upload.setOnClickListener(this);
    	this.ignore.setOnClickListener(this);
    	this.submit.setOnClickListener(this);
    	
    	if(isFrom.equals("register")){
    		this.ignore.setVisibility(View.VISIBLE);
    	}else if(isFrom.equals("setting")){
    		this.ignore.setVisibility(View.GONE);
    	}
    	
    }
    
    private void initData(){
    	this.options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_driver)
		.showImageForEmptyUri(R.drawable.img_driver)
		.showImageOnFail(R.drawable.img_driver)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
    	
    	// Initializes the global ImageLoader singleton, which must happen before loadPic calls
    	// displayImage.
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCacheSize(50 * 1024 * 1024) 
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs() // Remove for release app
		.build();
    	
    	ImageLoader.getInstance().init(config);
    	
    	//初始化数据
    	this.userManager = new UserManager(this.handler);
    	
    	if(isFrom.equals("setting")){
    		this.openDialog();
         	// The dialog opened here is closed when the query reply arrives as
         	// PROCESS_SUCCEED_TWO.
         	this.userManager.queryUser(app.userData.userId, app.userData.userToken);
    	}else if(isFrom.equals("register")){
    		// In the register flow the login and register screens tracked by app are finished
    		// before the same query runs.
    		app.finishActivity("login");
    		app.finishActivity("register");
    		this.openDialog();
         	this.userManager.queryUser(app.userData.userId, app.userData.userToken);
    	}
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == this.upload.getId()){
			this.chooseBigImage();
		}else if(v.getId() == this.ignore.getId()){
			Intent it = new Intent(this,MainActivity.class);
			this.startActivity(it);
			this.finish();
		}else if(v.getId() == submit.getId()){
			//判断输入框
			if(this.realName.getEditableText().toString().equals("")){
				T.showShort(this, "\u8bf7\u8f93\u5165\u771f\u5b9e\u59d3\u540d");
			}else if(this.driverNumber.getEditableText().toString().equals("")){
				T.showShort(this, "\u8bf7\u8f93\u5165\u9a7e\u9a76\u8bc1\u53f7");
			}else if(this.userDriverUrl.equals("")){
				T.showShort(this, "\u8bf7\u5148\u4e0a\u4f20\u7167\u7247");
			}else{
				//向服务器发送数据,绑定驾驶信息
				this.openDialog();
				// Arguments go as number, name, photo URL, user id, applyType; a success comes
				// back as PROCESS_SUCCEED_THREE.
				this.userManager.registerTwo(this.driverNumber.getEditableText().toString(), this.realName.getEditableText().toString(), this.userDriverUrl, app.userData.userId,this.apply);
			}
		}
	}
	
	private void chooseBigImage(){
		// Creates the target directory so the picker has somewhere to write its output file.
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/eakay/image/");  
		  if (!file.exists()) {  
			  file.mkdirs();
		 }
        Intent intent = new Intent(Intent.ACTION_PICK,null);  
        intent.setType("image/*");  
        intent.putExtra("crop", "true");  
        // The output is always the same file, so each new pick overwrites the previous temp image.
        imageFileLocaion = "file://" + Environment.getExternalStorageDirectory().getPath() + "/eakay/image/temp_driver.jpg";
        imageUri = Uri.parse(imageFileLocaion);  
        intent.putExtra("scale", false);
        // With return-data off and EXTRA_OUTPUT set, the cropped image is written to imageUri
        // instead of coming back in the result intent, so onActivityResult reads it from that
        // file.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);   
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());   
        intent.putExtra("noFaceDetection", true);  
        startActivityForResult(intent,BIG_IMAGE);
	}

    /**
     * Decodes the whole file at full size; returns null when the stream cannot be opened, and
     * BitmapFactory also yields null for data it cannot decode.
     */
    private Bitmap decodeUriAsBitmap(Uri uri){  
        Bitmap bitmap = null;  
        try (InputStream in = getContentResolver().openInputStream(uri)) {  
            bitmap = BitmapFactory.decodeStream(in);  
        } catch (IOException e) {  
            e.printStackTrace();  
            return null;  
        }  
        return bitmap;  
    } 
    
	@Override
	public  void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch(msg.what){
			case MessageType.PROCESS_SUCCEED_TWO: // 用户信息查询结果
				this.closeDialog();
			    this.inflat((JSONObject)msg.obj);
			    break;
			case MessageType.PROCESS_SUCCEED_THREE: //两步注册成功
				 this.closeDialog();
				 Toast.makeText(this, "\u63d0\u4ea4\u6210\u529f,\u7b49\u5f85\u5ba1\u6838.", Toast.LENGTH_LONG).show();
				 // After a successful submit, the register flow moves on to MainActivity, while
				 // the setting flow just returns to the previous screen.
				 if(isFrom.equals("register")){
					 Intent it = new Intent(this,MainActivity.class);
					 this.startActivity(it);
					 this.finish();
				 }else if(isFrom.equals("setting")){
					 this.finish();
				 }
				 break;
		     default:break;	
		}
	}
	
	private void inflat(JSONObject json){
		try {
			// getString throws JSONException on a missing key; the catch only prints it, leaving
			// the later fields unset and the views as laid out.
			this.requestURL=json.getString("uploadPath");
			this.picUrl = json.getString("driverCard");
			this.apply = json.getJSONObject("user").getString("applyType");
			// Only these two applyType values leave the form editable; any other value fills the
			// fields read-only and shows the stored picture.
			if(apply.equals("\u6ce8\u518c\u4e2d") || apply.equals("\u672a\u901a\u8fc7")){
				this.upload.setVisibility(View.VISIBLE);
				this.submit.setVisibility(View.VISIBLE);
			}else{
				 String realNameStr = json.getJSONObject("user").getString("name");
				 String driverNumberStr = json.getJSONObject("user").getString("idCard");
				 this.driverNumber.setText(driverNumberStr);
				 this.realName.setText(realNameStr);
				 this.driverNumber.setEnabled(false);
				 this.realName.setEnabled(false);
				 this.upload.setVisibility(View.GONE);
				 this.submit.setVisibility(View.GONE);
				 this.loadPic();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void loadPic(){
		ImageLoader imageLoader = ImageLoader.getInstance();
		// With android's org.json, a JSON null read through getString arrives as the text "null",
		// so that case counts as no picture; the image view then keeps its layout drawable.
		if(this.picUrl == null || this.picUrl.equals("") || this.picUrl.equals("null")){
			
		}else{
			imageLoader.displayImage(this.picUrl,this.driver,options,new ImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loading.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					loading.setVisibility(View.GONE);
					// On failure only the first applyType value reshows the upload link, whereas
					// on completion both editable values do.
					if(apply.equals("\u6ce8\u518c\u4e2d")){
						upload.setVisibility(View.VISIBLE);
					}else{
						upload.setVisibility(View.GONE);
					}
					Toast.makeText(UploadDrivingActivity.this, "\u56fe\u7247\u52a0\u8f7d\u5931\u8d25,\u8bf7\u91cd\u8bd5!", Toast.LENGTH_LONG).show();
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					loading.setVisibility(View.GONE);
					if(apply.equals("\u6ce8\u518c\u4e2d") || apply.equals("\u672a\u901a\u8fc7")){
						upload.setVisibility(View.VISIBLE);
					}else{
						upload.setVisibility(View.GONE);
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d("resultCode"+resultCode);
		 // A cancelled pick uploads nothing. BIG_IMAGE shares the value 1 with TO_UPLOAD_FILE,
		 // but they travel on different channels.
		 if (resultCode == RESULT_OK && requestCode == BIG_IMAGE) {  
			 // imageUri is null when no pick was started in this instance, and then nothing is
			 // previewed or uploaded.
			 if(imageUri!=null){	
				 Bitmap bitmap = decodeUriAsBitmap(imageUri);  
				 this.picPath = Environment.getExternalStorageDirectory().getPath() + "/eakay/image/"+"temp_driver.jpg";
				 this.driver.setImageBitmap(bitmap);
				 // The upload is started through uploadHandler's TO_UPLOAD_FILE case instead of by
				 // a direct call.
				 this.uploadHandler.sendEmptyMessage(TO_UPLOAD_FILE);  
			 }
		 }
    }

    /**
     * Built with the no-argument constructor, so it runs on the thread that created the activity;
     * the upload callbacks post here so the views are changed on that thread.
     */
    private Handler uploadHandler = new Handler() {  
  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            switch (msg.what) {  
                case TO_UPLOAD_FILE: {  
                    toUploadFile();  
                    break;  
                }  
                case UPLOAD_FILE_DONE: { 
                    // The text is built only for the log line below.
                    String result="\u54cd\u5e94\u7801\uff1a"+msg.arg1+"\n\u54cd\u5e94\u4fe1\u606f\uff1a"+msg.obj+"\n\u8017\u65f6\uff1a"+UploadUtil.getRequestTime()+"\u79d2";
                    Log.d("UploadActivity", result);
                    // arg1 is the responseCode from onUploadDone; only 1 counts as success, and
                    // any other code clears userDriverUrl.
                    if(msg.arg1 ==1){
                    	loading.setVisibility(View.GONE);
						upload.setVisibility(View.VISIBLE);
						String temp[] = picPath.split("/");
						int length = temp.length;
						try {
							// The reply must be JSON whose "data" field holds the photo URL; if
							// parsing fails, userDriverUrl keeps its earlier value.
							JSONObject json = new JSONObject((String)msg.obj);
							String url = json.getString("data");
							userDriverUrl = url;
							T.showShort(UploadDrivingActivity.this, "\u7167\u7247\u4e0a\u4f20\u6210\u529f");
							L.d("------------->"+url);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }else{
                    	closeDialog();
                    	loading.setVisibility(View.GONE);
						upload.setVisibility(View.VISIBLE);
						userDriverUrl="";
                    	Toast.makeText(UploadDrivingActivity.this, "\u4e0a\u4f20\u5931\u8d25,\u8bf7\u91cd\u65b0\u4e0a\u4f20.", Toast.LENGTH_SHORT).show();
                    } 
                    
                    break;  
                }  
                default:  
                    break;  
            }  
        }  
    };  
  
    /**
     * The upload link stays hidden and the spinner shown until UPLOAD_FILE_DONE restores them.
     */
    private void toUploadFile() {
    	this.loading.setVisibility(View.VISIBLE);
		this.upload.setVisibility(View.GONE);
    	
        String fileKey = "upload";  
        // The listener is set on the shared instance before each upload, so callbacks reach this
        // activity.
        UploadUtil uploadUtil = UploadUtil.getInstance();  
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
  
        Map<String, String> params = new HashMap<String, String>();  
        // Extra form field sent along with the file part named by fileKey.
        params.put("filename", "driver_img");
  
        uploadUtil.uploadFile( picPath, fileKey, requestURL,params);  
    }  
  
    @Override  
    public void onUploadProcess(int uploadSize) {  
        Message msg = Message.obtain();  
        msg.what = UPLOAD_IN_PROCESS;  
        msg.arg1 = uploadSize;  
        uploadHandler.sendMessage(msg);
    }  
  
    @Override  
    public void initUpload(int fileSize) {  
        Message msg = Message.obtain();  
        msg.what = UPLOAD_INIT_PROCESS;  
        msg.arg1 = fileSize;  
        uploadHandler.sendMessage(msg);
    }

	@Override
	public void onUploadDone(int responseCode, String message) {
		Message msg = Message.obtain();  
        msg.what = UPLOAD_FILE_DONE;  
        msg.arg1 = responseCode;  
        msg.obj = message;  
        uploadHandler.sendMessage(msg);
	}
  
}
