/*
 * Shows and edits the signed-in user's profile: head photo, mobile number and nickname. On create
 * it fills the views from values cached in shared preferences. When a network is available it
 * starts a refresh that posts to the user-info URL; a code of 1 puts the returned fields on screen
 * and writes them back under the same keys. Choosing a new photo runs a chain: permission check,
 * picker or camera activity, file path lookup, shrinking by createThumbnail to a square JPEG under
 * the size limit, display, then a multipart upload. Nickname edits return through an Otto
 * subscription, and the static helpers let other screens read, set or clear the same cached keys.
 */
package com.lormevio.funds;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.busevents.HeadPhotoChangedEvent;
import com.lormevio.busevents.NicknameChangedEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.data.GjjUserInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.ChoosePhotoDialog;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.Config;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.Utility;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, ChoosePhotoDialog.OnChoosePhotoListener {

    private static final String TAG = "UserInfoActivity";
    /**
     * Gates extra logging of the response JSON and of camera permission results.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a camera result from an album result.
     */
    public static final int REQUEST_CODE_CAMERA = 10;
    public static final int REQUEST_CODE_ALBUM = 11;
    /**
     * Shared preference keys. The photo key holds a server icon path that goes through
     * Utility.fillUrl before display. The default photo key holds a drawable resource name, not a
     * URL.
     */
    public static final String LOCAL_USER_INFO_PHOTO_KEY = "LOCAL_USER_INFO_PHOTO_KEY";
    public static final String LOCAL_USER_INFO_DEFAULT_PHOTO_KEY = "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY";
    public static final String LOCAL_USER_INFO_ACTNAME_KEY = "LOCAL_USER_INFO_ACTNAME_KEY";
    public static final String LOCAL_USER_INFO_MOBILENO_KEY = "LOCAL_USER_INFO_MOBILENO_KEY";
    public static final String LOCAL_USER_NICKNAME = "LOCAL_USER_NICKNAME";
    /**
     * Target edge in pixels used to work out inSampleSize. A 3000 pixel side gives ceil(3000/200)
     * = 15.
     */
    private static final int UPLOAD_FILE_RESOLUTION_LIMIT = 200;//单位：像素点
    /**
     * 100 * 1024 * 2 = 204800 bytes. Files at or under this are uploaded as they are, and larger
     * ones are re-encoded until the JPEG bytes fit.
     */
    private static final int UPLOAD_FILE_SIZE_LIMIT = 100 * 1024 * 2;//单位：字节，暂时设为200Kb
    /**
     * The camera writes to this name inside getCacheDirectory(), and onActivityResult rebuilds the
     * same path to find the shot, so the two uses must stay the same.
     */
    private static final String IMGNAME = "photo366.jpg";
    /**
     * Appended to the external storage root only on releases before Froyo.
     */
    private static final String DEFAULT_DIR = "/data/com.lormevio.funds/";
    /**
     * Fixed output name in the internal cache dir, so each new thumbnail overwrites the previous
     * one.
     */
    private static final String IMGNAME_THUNBNAIL = "photo366_thumbnail.jpg";
    /**
     * Request codes matched in onRequestPermissionsResult: the first for the camera, the second
     * for storage.
     */
    private static final int MSG_REQUEST_PERMISSION = 100;
    private static final int MSG_REQUEST_EXTERNAL_PERMISSION = 101;
    /**
     * 5 * 1024 * 1024 = 5242880 bytes. Picked files larger than this are refused with a toast, and
     * the value is also handed to the camera as EXTRA_SIZE_LIMIT.
     */
    private static final long  MAX_PHOTO_SIZE = 5 * 1024 * 1024;//照片最大5M 单位：字节
    /**
     * Path of the image to upload. onActivityResult sets it just before setupImage, because
     * changePhoto reads it to build the multipart body.
     */
    private String mImagePath;
    private ChoosePhotoDialog mChoosePhotoDialog;
    private SimpleDraweeView mPhotoView;
    private TextView mMobileNumberView;
    private TextView mNickNameTxt;

    private RefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

        // Fills the views from the cache first, so the screen shows the last known values even
        // when offline or before the refresh answers.
        initView();
        mRefreshLayout =  (RefreshLayout)findViewById(R.id.usercenter_refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshUserInfo();
            }
        });
        // The refresh is started automatically only when connected. Offline, the cached values
        // stay until the user pulls to refresh.
        if(isNetConneted()){
            mRefreshLayout.autoRefresh();
        }
    }

    private void initView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_user_center_title));

        mChoosePhotoDialog = new ChoosePhotoDialog(this);
        mChoosePhotoDialog.setOnChoosePhotoListener(this);
        mPhotoView = (SimpleDraweeView) findViewById(R.id.usercenter_photo);
        // The default photo is stored as a drawable resource name written by
        // initDefaultHeadPhotoUrl, so getIdentifier turns it back into an id for the placeholder.
        String defaultImgName = Utility.getSpData(this, LOCAL_USER_INFO_DEFAULT_PHOTO_KEY);
        int imgId = getResources().getIdentifier(defaultImgName,"drawable",getPackageName());
        mPhotoView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(this,imgId));
        mMobileNumberView = (TextView) findViewById(R.id.usercenter_mobilenumber);
        findViewById(R.id.usercenter_changeheadphoto).setOnClickListener(this);
        findViewById(R.id.usercenter_nickname_layout).setOnClickListener(this);
        mNickNameTxt = (TextView)findViewById(R.id.usercenter_nickname);
        // Passing true reads only the cache and ignores the null user info.
        initUserInfo(null,true);
    }

    /**
     * Picks a random default head photo once and stores its resource name. Once a name is set,
     * later calls keep it, and clearUserCenterInfo does not reset this key.
     */
    public static void initDefaultHeadPhotoUrl(Context context){
        String defaultUrl = Utility.getSpData(context,LOCAL_USER_INFO_DEFAULT_PHOTO_KEY,"");
        if(TextUtils.isEmpty(defaultUrl)){
            String[] userDefaultHeadPhotos = {
                    ExtendUtil.getResourceName(context,R.drawable.gjj_default_photo_1),
                    ExtendUtil.getResourceName(context,R.drawable.gjj_default_photo_2),
                    ExtendUtil.getResourceName(context,R.drawable.gjj_default_photo_3),
                    ExtendUtil.getResourceName(context,R.drawable.gjj_default_photo_4),
                    ExtendUtil.getResourceName(context,R.drawable.gjj_default_photo_5),
                    ExtendUtil.getResourceName(context,R.drawable.gjj_default_photo_6)
            };
            // nextInt(6) gives an index from 0 to 5, covering all six drawables.
            int index = new Random().nextInt(userDefaultHeadPhotos.length);
            Utility.setSpData(context,LOCAL_USER_INFO_DEFAULT_PHOTO_KEY,userDefaultHeadPhotos[index]);
        }
    }

    private void refreshUserInfo(){
        if(!isNetConneted()){
            // The refresh indicator must still be ended when offline, or it would keep spinning.
            mRefreshLayout.refreshComplete(null);
            return;
        }

        // An empty form: the request sends no fields of its own.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        OkhttpUtils.postRequest(UserInfoActivity.this, Config.getInstanceConfig(this).getURL_USER_INFO(), builder, new CyHttpInterface() {

            @Override
            public void postResult(RequestMsg result) {

                // Ends the refresh indicator before looking at the result, so it stops on success
                // and on error alike.
                mRefreshLayout.refreshComplete(null);

                // A code of 1 means success. The user data sits under "results", and a
                // JSONException is only logged, which leaves the views as they were.
                if (result.getCode() == 1) {
                    if (result.getResult() != null) {
                        try {
                            JSONObject jsonObject = result.getResult().getJSONObject("results");
                            GjjUserInfo gjjUserInfo = new GjjUserInfo();
                            gjjUserInfo.fromJson(jsonObject);

                            if (DEBUG) {
                                Log.i(TAG, jsonObject.toString());
                            }

                            initUserInfo(gjjUserInfo,false);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                } else {
                    // Shows the server's description, with the friendly-error string resource
                    // passed alongside it.
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Works in two modes. With initDefaultInfo true it shows the cached values and ignores
     * userInfo. With false it shows the server values and then caches them under the same keys.
     */
    private void initUserInfo(GjjUserInfo userInfo,boolean initDefaultInfo){
        if(initDefaultInfo){
            String iconUrl = Utility.getSpData(UserInfoActivity.this, LOCAL_USER_INFO_PHOTO_KEY, "");
            if(!TextUtils.isEmpty(iconUrl)){
                loadImage(mPhotoView, Utility.fillUrl(iconUrl));
            }else{
                String defaultImgName = Utility.getSpData(UserInfoActivity.this, LOCAL_USER_INFO_DEFAULT_PHOTO_KEY);
                int imgId = getResources().getIdentifier(defaultImgName,"drawable",getPackageName());
                mPhotoView.setImageURI(Uri.parse("res://" + this.getPackageName() + "/" + imgId));
            }
            mMobileNumberView.setText(Utility.getSpData(UserInfoActivity.this, LOCAL_USER_INFO_MOBILENO_KEY, ""));
            String nickName = Utility.getSpData(this,LOCAL_USER_NICKNAME,"");
            // An empty cached nickname is shown as "-".
            mNickNameTxt.setText(TextUtils.isEmpty(nickName) ? "-" : nickName);
            return;
        }

        if(userInfo == null){
            return;
        }
        // An empty icon keeps the current image on screen. The empty value is still cached below,
        // so the next cached open falls back to the default drawable.
        if (!TextUtils.isEmpty(userInfo.getCICON())) {
            loadImage(mPhotoView, Utility.fillUrl(userInfo.getCICON()));
        }
        mMobileNumberView.setText(userInfo.getCMOBILENO());
        mNickNameTxt.setText(userInfo.getUserNickName());

        //save to local
        Utility.setSpData(UserInfoActivity.this, LOCAL_USER_INFO_PHOTO_KEY, userInfo.getCICON());
        Utility.setSpData(UserInfoActivity.this, LOCAL_USER_INFO_ACTNAME_KEY, userInfo.getCREALNAME());
        Utility.setSpData(UserInfoActivity.this, LOCAL_USER_INFO_MOBILENO_KEY, userInfo.getCMOBILENO());
        Utility.setSpData(UserInfoActivity.this, LOCAL_USER_NICKNAME, userInfo.getUserNickName());
    }

    /**
     * Does nothing unless logged in or when no icon path is cached, which leaves the view's
     * existing image as it is.
     */
    public static void setUserHeadPhotoFromLocal(Context context, SimpleDraweeView view){
        if (Utility.isLogined(context)) {
            String iconUrl = Utility.getSpData(context, LOCAL_USER_INFO_PHOTO_KEY, "");
            if(!TextUtils.isEmpty(iconUrl)){
                view.setImageURI(Uri.parse(Utility.fillUrl(iconUrl)));
            }
        }
    }

    /**
     * Stores the raw path and applies fillUrl only for display, the same way the refresh caches
     * getCICON().
     */
    public static void saveUserHeadPhotoToLocal(Context context,SimpleDraweeView view,String url){
        if (Utility.isLogined(context)) {
            Utility.setSpData(context, LOCAL_USER_INFO_PHOTO_KEY, url);
            view.setImageURI(Uri.parse(Utility.fillUrl(url)));
        }
    }

    /**
     * Blanks the four profile keys. The random default photo name is not touched, so it survives
     * logout.
     */
    public static void clearUserCenterInfo(Context context){
        Utility.setSpData(context, LOCAL_USER_INFO_PHOTO_KEY, "");
        Utility.setSpData(context, LOCAL_USER_INFO_ACTNAME_KEY, "");
        Utility.setSpData(context, LOCAL_USER_INFO_MOBILENO_KEY, "");
        Utility.setSpData(context, LOCAL_USER_NICKNAME, "");
    }

    /**
     * Returns "" when not logged in, even if a number is still cached.
     */
    public static String getUserMobileNo(Context context){
        String mobileNo = "";
        if (Utility.isLogined(context)) {
            mobileNo = Utility.getSpData(context, LOCAL_USER_INFO_MOBILENO_KEY, "");
        }
        return mobileNo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.usercenter_changeheadphoto:
                mChoosePhotoDialog.showDialog(getString(R.string.gjj_user_center_choose_photo));
                break;
            case R.id.usercenter_nickname_layout:
                // Opens the nickname editor with the cached name. The edited name comes back
                // through onChangeNickName.
                UserNicknameActivity.startNicknamePage(this,Utility.getSpData(this,LOCAL_USER_NICKNAME,""));
                break;
        }
    }

    /**
     * 查看相机权限是否已经授予
     * @return 是否具有相机权限
     */
    private boolean checkCameraPermission(){
        // Returns true only if the permission is already granted. Otherwise it returns false, so
        // the caller does not open the camera now, and onRequestPermissionsResult only logs the
        // camera answer, so the user must choose the camera again.
        boolean isHasCameraPermission = false;
        int checkCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if ( checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
            // When a rationale should be shown, no request is made at all and the method just
            // returns false.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        MSG_REQUEST_PERMISSION);
            }
        }else{
            isHasCameraPermission = true;
        }
        return isHasCameraPermission;
    }

    /**
     * 查看相机访问SD卡权限权限是否已经授予
     * @return 是否具有相机访问SD卡权限
     */
    private boolean checkMediaPermission(){
        boolean isHasMediaPermission = false;
        // Storage Permissions
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Only the write permission is checked, but both storage permissions are requested
        // together.
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    MSG_REQUEST_EXTERNAL_PERMISSION
            );
        }else{
            isHasMediaPermission = true;
        }

        return isHasMediaPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Camera grants are only logged, while the storage branch below goes on to open the album.
        if(requestCode == MSG_REQUEST_PERMISSION){
            if(DEBUG){
                Log.i(TAG,"result:" + permissions + grantResults);
            }
        }else if(requestCode == MSG_REQUEST_EXTERNAL_PERMISSION){
            boolean isOpenAlbum = true;
            // Opens the album only if every requested storage permission was granted.
            for(int i = 0; i < grantResults.length; i ++){
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    isOpenAlbum = false;
                    break;
                }
            }
            if(isOpenAlbum){
                openAlbumForPhoto();
            }
        }
    }

    @Override
    public void onPhotoChose(@ChoosePhotoDialog.PhotoType int type) {
        switch (type){
            case ChoosePhotoDialog.TYPE_CAMERA:
                if(checkCameraPermission()) {
                    openCameraForPhoto();
                }
                break;
            case ChoosePhotoDialog.TYPE_ALBUM:
                if(checkMediaPermission()){
                    openAlbumForPhoto();
                }
                break;
        }
    }

    protected void openAlbumForPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // resolveActivity returns null when no installed app handles the pick intent, so a toast
        // is shown instead of starting an activity that cannot resolve.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_ALBUM);
        }else{
            showToast("手机中未安装相册应用");
        }
    }

    protected void openCameraForPhoto() {
        String state = Environment.getExternalStorageState();
        // The camera's output file lives on external storage, so nothing starts unless it is
        // mounted.
        if(!state.equals(Environment.MEDIA_MOUNTED)){
            showToast("无法访问SD卡");
        }else{
            // The same file name is reused for every shot, overwriting the previous capture.
            File tempFile = new File(getCacheDirectory(), IMGNAME);
            Uri uri = Uri.fromFile(tempFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Lets the camera app read and write the output URI passed in EXTRA_OUTPUT.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT,MAX_PHOTO_SIZE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }else{
                showToast("手机中未安装拍照应用.");
            }
        }
    }

    @SuppressLint("NewApi")
    private File getCacheDirectory() {
        File appCacheDir = null;

        // From Froyo on, the public DCIM folder is used. Older releases use a folder under the
        // storage root, which is created if it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            appCacheDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        } else {
            appCacheDir = new File(Environment.getExternalStorageDirectory() + DEFAULT_DIR);
            if (!appCacheDir.exists()) {
                appCacheDir.mkdirs();
            }
        }

        return appCacheDir;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored without any message.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    // A camera given EXTRA_OUTPUT may return no intent, so the fixed capture file
                    // is read back instead. This branch does not check MAX_PHOTO_SIZE.
                    if (data == null) {
                        File tempFile = new File(getCacheDirectory(), IMGNAME);
                        if (!tempFile.exists()) {
                            showToast(R.string.get_picture_failed);
                        } else {
                            String filePath = tempFile.getAbsolutePath();
                            String fileName = createThumbnail(filePath, IMGNAME_THUNBNAIL, true);
                            // mImagePath must be set before setupImage, because setupImage ends in
                            // changePhoto, which uploads that path.
                            mImagePath = fileName;
                            setupImage(fileName);
                        }
                    } else {
                        // Some camera apps return a URI instead, and it is handled the same way as
                        // an album pick.
                        Uri uri = data.getData();
                        if (uri != null) {
                            String filePath = getFilePathFromUri(uri);
                            if (filePath == null) {
                                showToast(R.string.get_picture_failed);
                            } else {
                                File photoFile = new File(filePath);
                                if(photoFile.length() > MAX_PHOTO_SIZE){
                                    showToast("图片尺寸不能超过5M");
                                }else {
                                    String fileName = createThumbnail(filePath, IMGNAME_THUNBNAIL, true);
                                    mImagePath = fileName;
                                    setupImage(fileName);
                                }

                            }
                        } else {
                            showToast(R.string.get_picture_failed);
                        }
                    }
                    break;
                case REQUEST_CODE_ALBUM:
                    // Album result: the URI is turned into a file path, checked against the 5 MB
                    // limit, shrunk, shown and uploaded.
                    Uri uri = data.getData();
                    if (uri != null) {
                        String filePath = getFilePathFromUri(uri);
                        if (filePath == null) {
                            showToast(R.string.get_picture_failed);
                        } else {
                            File photoFile = new File(filePath);
                            if(photoFile.length() > MAX_PHOTO_SIZE){
                                showToast("图片尺寸不能超过5M");
                            }else {
                                String fileName = createThumbnail(filePath, IMGNAME_THUNBNAIL, true);
                                mImagePath = fileName;
                                setupImage(fileName);
                            }
                        }

                    }
                    break;
            }
        }
    }

    private void setupImage(String fileName){
        // The thumbnail always has the same path, so Fresco's cached copy for that URI is evicted
        // first. Otherwise the view would show the previous image.
        Fresco.getImagePipeline().evictFromCache(Uri.fromFile(new File(fileName)));
        mPhotoView.setImageURI(Uri.fromFile(new File(fileName)));
        // Starts the upload as soon as the new image is shown.
        changePhoto();
    }

    private String getFilePathFromUri(Uri photoUri) {
        String filePath = null;
        if (photoUri.toString().startsWith("file:///")) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoUri.getPath(), options);
                filePath = photoUri.getPath();
            } catch (Exception e) {
                showToast("无法读取该文件夹图片，请选择其他图片");
            }
        } else {
            // Content URIs are resolved through the media DATA column. If there is no row or no
            // cursor, the path stays null and the callers show a toast.
            String[] projection = {MediaStore.Images.ImageColumns.DATA};
            Cursor cursor = getContentResolver().query(photoUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                filePath = cursor.getString(columnIndex);
            }
            // The cursor is closed whether or not a row was found.
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * Returns a JPEG path no larger than UPLOAD_FILE_SIZE_LIMIT where it can. Files already within
     * the limit, empty files, undecodable images, an unopenable output file and a failed write all
     * return the original path unchanged, so callers always get a path to upload.
     */
    private String createThumbnail(String fileName, String newfileName, boolean dealTurn) {
        //本地必须先生成缩略图再启动上传图片的功能
        File origFile = new File(fileName);
        long fileSize = origFile.length();

        // For example, a 150 KB file is returned without being decoded.
        if (fileSize <= UPLOAD_FILE_SIZE_LIMIT) {
            return fileName;
        }
        if (fileSize == 0)
            return fileName;

        OutputStream outStream = null;
        // The output file is opened before decoding, so the early returns below must close the
        // stream.
        File file = new File(this.getCacheDir(), newfileName);

        try {
            outStream = new FileOutputStream(file);
        } catch (FileNotFoundException e1) {
            Log.e(TAG, "createThumbnail FileOutputStream failed!");
            return fileName;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions, to work out the sample size before the full
        // decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        // Zero width or height means the file could not be decoded as an image.
        if (options.outWidth == 0 || options.outHeight == 0) {
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return fileName;
        }

        // Both sides are set to the shorter one, because only the centre square is kept. For
        // 4000x3000 both become 3000, so inSampleSize = ceil(3000/200) = 15, and the decoder may
        // use a smaller power of two such as 8, giving 500x375.
        if (options.outWidth > options.outHeight) {
            options.outWidth = options.outHeight;
        } else {
            options.outHeight = options.outWidth;
        }
        int width = options.outWidth;
        int height = options.outHeight;
        options.inSampleSize = (int) Math.max(
                Math.ceil(width * 1.0f / UPLOAD_FILE_RESOLUTION_LIMIT),
                Math.ceil(height * 1.0f / UPLOAD_FILE_RESOLUTION_LIMIT));
        options.inJustDecodeBounds = false;

        // Full decode at the reduced size, then a centre crop to a square. EXIF rotation is
        // applied after the crop, and since the bitmap is square its size does not change.
        Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
        bitmap = centerSquareScaleBitmap(bitmap);
        if (dealTurn) {
            int degree = readPictureDegree(fileName);
            bitmap = rotaingImageView(degree, bitmap);
        }
        // Each pass re-encodes the whole bitmap 10 quality points lower until the JPEG bytes fit
        // within 204800. For example, if quality 100 gives 300 KB it tries 90, then 80, and so on.
        int quality = 100;
        bitmap.compress(CompressFormat.JPEG, quality, output);
        while (output.toByteArray().length > UPLOAD_FILE_SIZE_LIMIT) {
            quality -= 10;
            output.reset();
            bitmap.compress(CompressFormat.JPEG, quality, output);
        }
        // On a write failure the stream is closed, the bitmap is recycled and the original path is
        // returned instead of the partly written file.
        try {
            outStream.write(output.toByteArray());
            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                outStream.close();
            } catch (IOException ignored) {
            }
            bitmap.recycle();
            return fileName;
        }
        bitmap.recycle();
        // Success returns the absolute path of the new thumbnail in the cache dir.
        return file.getAbsolutePath();
    }

    /**
     * 读取相片的角度
     */
    public static int readPictureDegree(String path) {
        // Stays 0 for normal, missing or unreadable EXIF orientation, and for any value other than
        // the three rotations.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // A null bitmap passes straight through, so the crop's null result reaches the caller
        // unchanged.
        if (bitmap == null)
            return null;
        // This returns a new bitmap and leaves the input bitmap unrecycled.
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        // postRotate takes degrees, so 90 turns the image a quarter turn to match the EXIF angle.
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    private void changePhoto() {
        // The progress dialog shown here is dismissed in the callback whatever the result code.
        showDialog();
        MultipartBuilder builder = new MultipartBuilder();
        // The part name is "icon", with mImagePath as its filename and image/jpeg as its media
        // type.
        builder.addFormDataPart("icon", mImagePath, RequestBody.create(MediaType.parse("image/jpeg"), new File(mImagePath)));
        OkhttpUtils.postFileRequest(getApplicationContext(), Config.getInstanceConfig(this).getURL_UPLOAD_ICON(), builder, new CyHttpInterface() {

            @Override
            public void postResult(RequestMsg result) {
                dismissDialog();
                if (result.getCode() == 1) {
                    showToast("头像上传成功!");
                    // Success only posts the event. The cached photo key changes on the next
                    // refresh of user info.
                    BusProvider.getEventBus().post(new HeadPhotoChangedEvent());
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Called with mPhotoView, a SimpleDraweeView, so the overridden setImageURI hands the URI to
     * Fresco.
     */
    private void loadImage(final ImageView view, String url) {
        Uri imageUri = Uri.parse(url);
        view.setImageURI(imageUri);
    }

    /**
     * 图片居中裁切
     */
    private Bitmap centerSquareScaleBitmap(Bitmap bitmap) {
        if (null == bitmap)
            return null;
        int bitmap_width = bitmap.getWidth();
        int bitmap_height = bitmap.getHeight();
        int slightDisparity = 1;
        // The target edge is one pixel smaller than the shorter side. For 500x375 it is 374.
        int destination = Math.min(bitmap_width, bitmap_height) - slightDisparity;
        if (bitmap_width <= destination || bitmap_height <= destination)
            return bitmap;
        // Scales the longer side in proportion with integer maths. For 500x375: 500 * 374 / 375 =
        // 498, so the scaled size is 498x374.
        int longer_side = Math.max(bitmap_width, bitmap_height) * destination / Math.min(bitmap_width, bitmap_height);
        int scale_width = bitmap_width > bitmap_height ? longer_side : destination;
        int scale_height = bitmap_width > bitmap_height ? destination : longer_side;
        Bitmap scale_bitmap = null;
        try {
            scale_bitmap = Bitmap.createScaledBitmap(bitmap, scale_width, scale_height, true);
        } catch (Exception e) {
            return null;
        }
        try {
            // Centred offsets. For 498x374 they are x = 62 and y = 0, giving a 374x374 square.
            int x = (scale_width - destination) / 2;
            int y = (scale_height - destination) / 2;
            Bitmap squareBitmap = Bitmap.createBitmap(scale_bitmap, x, y, destination, destination);
            // Only the scaled copy is recycled here. The input bitmap is left to the caller.
            scale_bitmap.recycle();
            return squareBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Subscribe
    public void onChangeNickName(NicknameChangedEvent change){
        Utility.setSpData(this,LOCAL_USER_NICKNAME,change.getNewName());
        mNickNameTxt.setText(change.getNewName());
    }


}
