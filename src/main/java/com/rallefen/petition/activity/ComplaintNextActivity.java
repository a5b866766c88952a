/*
 * Collects the rest of a complaint, namely the complaint place, its text, an optional appointment,
 * pictures and a captcha, and submits it together with the personal details handed over in the
 * launching Intent. onCreate binds the views and starts a background captcha download whose bitmap
 * reaches the ImageView through imageHandler. It wires the listeners and finally starts the
 * place-list, recognition-token and image-grid setup. Appointment choices flow place, then date,
 * then time: picking a place clears date and time and fetches that place's slots to learn the
 * latest date, the date picker checks against it, and the time list shows only slots that fit the
 * chosen date. Pictures picked for the grid are uploaded one by one in onActivityResult, and their
 * returned ids collect in uploadedImageIds, which the save request sends; a photo taken through
 * takePhotoButton is instead sent to text recognition and fills the complaint text.
 */
package com.rallefen.petition.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.Permission;
import com.luck.picture.lib.permissions.RxPermissions;
import com.rallefen.petition.api.PetitionApi;
import com.rallefen.petition.api.ServerUrls;
import com.rallefen.petition.enetity.BaiduAccess;
import com.rallefen.petition.enetity.BaiduInfo;
import com.rallefen.petition.enetity.Complain;
import com.rallefen.petition.enetity.Place;
import com.rallefen.petition.enetity.PlaceSubscribe;
import com.rallefen.petition.utils.AddressPopupWindow;
import com.rallefen.petition.utils.FileAdapter;
import com.rallefen.petition.utils.MediaGridAdapter;
import com.rallefen.videopetition.MyApplication;
import com.rallefen.videopetition.utils.FullyGridLayoutManager;
import com.rallefen.videopetition.utils.TakePhotosActivity;
import com.xylink.sdk.sample.R;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fields are shared by the listeners built in onCreate and by asynchronous Retrofit callbacks. On
 * Android, Retrofit delivers those callbacks on the main thread, so they read and write views and
 * fields on the same thread as the listeners.
 */
public class ComplaintNextActivity extends AppCompatActivity {
    TextView complaintPlace;
    EditText complaintContent;
    RadioButton radioYes;
    RadioButton radioNo;
    RadioGroup  complaintFlagGroup;
    TextView appointmentPlaceId;
    TextView appointmentPlace;
    TextView appointmentTimeId;
    TextView appointmentDateId; //预约时间
    TextView appointmentTime;
    EditText verificationCode;
    EditText password;
    ImageView captchaImage;
    Button saveButton;
    ScrollView scrollView;
    /**
     * Parallel lists: index i of placeNames and placeIds describes one place, filled by
     * loadPlaces, and index i of placeTimes and placeTimeIds describes one time slot, filled by
     * loadAppointmentTimes. Each list is null until its first successful reply and is replaced,
     * not appended to, on each later one.
     */
    private List<String> placeNames, placeIds,placeTimes,placeTimeIds;
    private FileAdapter imageAdapter;
    TextView placeAId,placeBId,placeCId; //地址编号
    Button takePhotoButton; //拍照
    EditText appointmentDate; //预约日期
    /**
     * Set to 1 only by takePhotoButton and set back to 0 in onActivityResult once a photo has been
     * sent for recognition. It tells onActivityResult whether a request-code-1 result is a photo
     * to read text from.
     */
    private int takePhotoType;
    private int sex;
    /**
     * Access token for the text-recognition request, fetched by loadBaiduToken; null until that
     * request answers.
     */
    private String baiduToken;
    RecyclerView imageRecycler; //图片列表
    private MediaGridAdapter mediaAdapter;
    private PopupWindow popupWindow;
    /**
     * Given both to the grid adapter as its limit and to the gallery picker as the most pictures
     * one pick may select.
     */
    private int maxImageCount = 9;
    /**
     * Every picture added through the picker, in pick order; the grid adapter is given this same
     * list.
     */
    private List<LocalMedia> selectedMedia = new ArrayList();
    private List<LocalMedia> pendingMedia = new ArrayList();
    private int submitting = 0;//0：可提交；1：不可提交
    /**
     * Sent as the last argument of saveNewComplain. Ids are appended in the order upload replies
     * arrive, which can differ from pick order.
     */
    private List<String> uploadedImageIds = new ArrayList(); //文件上传ID
    private MyApplication app;
    /**
     * uploadedImageId holds only the latest successful upload reply. appointmentDateTime is the
     * picked date plus a midnight time, assigned when saving with the "是" button checked.
     */
    private String uploadedImageId, appointmentDateTime;
    /**
     * Latest bookable date as text, taken from the first slot of the most recent
     * loadAppointmentTimes reply. The date picker parses it; null when that reply had no slots or
     * none has arrived.
     */
    String endTime;
    EditText placeDescription; //场所说明
    LinearLayout appointmentPanel; //预约面板
    /**
     * Inflated once in onCreate and passed as the anchor view when the address popup is shown; it
     * is never set as content.
     */
    private View addressView;

    private ProgressDialog progressDialog;
    /**
     * The most recently created place or time list dialog; both item click handlers dismiss
     * whatever this field points at when they run.
     */
    private AlertDialog dialog;
    /**
     * Holds the last picked appointment date and seeds the date picker's initial year, month and
     * day. onDateSet overwrites only its date fields, so its time of day stays the one from when
     * the activity was created.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA); //时间

    /**
     * Picks a downsampling factor from the size left in options by a bounds-only decode. When
     * either side exceeds its target, each side's ratio is rounded and the smaller one is used;
     * otherwise 1 is returned. For 4000 wide and 3000 high against 480 by 800: heightRatio =
     * round(3000/800) = round(3.75) = 4, widthRatio = round(4000/480) = round(8.33) = 8, so 4 is
     * returned. A 400 by 600 image gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Decodes in two passes over the same options object. The first pass, with inJustDecodeBounds
     * set, fills only outWidth and outHeight, which calculateInSampleSize turns into a factor for
     * a 480 by 800 target. The second pass decodes the pixels at that factor.
     */
    public static Bitmap decodeSampledBitmap(String imagePath) {
        // 首先不加载图片,仅获取图片尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 当inJustDecodeBounds设未true时.不会加载的内存
        //但是可以获得宽高
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        //生成合适的压缩比
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        //设置为false,解析图片
        options.inJustDecodeBounds = false;
        // 使用获取到的inSampleSize值再次解析图片
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

        return bitmap;
    }
    /*
     *          图片转成base64字符串
     *          @param imgPath 图片路径
     *          @return base64编码串
     */
    public static String encodeBase64Image(String imgPath) {
        byte[] data;
        String httpString;
        // Downsampling comes first so the JPEG compressed below is built from a bitmap near 480 by
        // 800 rather than from the full-size photo. That keeps the Base64 string sent for
        // recognition smaller.
        Bitmap bitmap=decodeSampledBitmap(imgPath); //采样压缩
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,40,out); //质量为40

        data= out.toByteArray(); //返回压缩后的图片数据的Btye数组

        httpString = Base64.encodeToString(data, Base64.DEFAULT); //byte【】转换为String
        return httpString;
    }
    //加载预约场所
    private void loadPlaces() {
        // A Retrofit client is built per call against the user-management base URL, with Gson
        // converting the JSON reply. Both tokens come from app, which onCreate assigns before
        // calling this.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerUrls.userManageCnUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PetitionApi api = retrofit.create(PetitionApi.class);
        Call<Place> call;
        call = api.selectComplainOrg(  app.getUserToken(),app.getAppToken() );
        call.enqueue(new Callback<Place>() {

            @Override
            public void onFailure(Call<Place> call, Throwable t) {
                System.out.println("连接失败");
            }

            @Override
            public void onResponse(Call<Place> call, Response<Place> response) {
                // A reply without a body is handled like a failed connection, which only logs.
                // placeNames and placeIds then keep their previous contents, or stay null if no
                // reply has succeeded yet.
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                // Fresh lists replace the old ones so a reload never duplicates entries. Both are
                // filled in one loop, so their indices stay aligned for showPlacePicker.
                placeNames = new ArrayList<String>();
                placeIds = new ArrayList<String>();

                for (int i=0;i<response.body().getData().size();i++)
                {
                    placeNames.add(response.body().getData().get(i).placeName.toString());
                    placeIds.add(response.body().getData().get(i).placeId.toString());
                }
            }
        });
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread during construction. Background captcha downloads post their bitmap here with what 0,
     * and handleMessage then sets it on captchaImage from the main thread.
     */
    private Handler imageHandler=new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what){
                case 0:

                    // A failed download posts null, which is passed on to setImageBitmap as it is.
                    Bitmap bm=(Bitmap) msg.obj;

                    captchaImage.setImageBitmap(bm);
                    break;

            }
        }
    };
    /**
     * Both choices start TakePhotosActivity with request code 1 and differ only in the
     * TakePhoto_type extra. How the result is handled depends on takePhotoType together with this
     * request code.
     */
    private void showPhotoSourceDialog() {

        // DialogTheme and the window settings below make the dialog a full-width sheet pinned to
        // the bottom of the screen.
        final Dialog bottomDialog = new Dialog(this, R.style.DialogTheme);
        bottomDialog.setContentView(View.inflate(this, R.layout.dialog_fr_bottom, null));


        Window window = bottomDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        bottomDialog.show();

        // Both the camera and the picture choice dismiss the sheet before starting
        // TakePhotosActivity, so returning from it shows the form and not the sheet.
        bottomDialog.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
                Intent intent = new Intent(ComplaintNextActivity.this, TakePhotosActivity.class);
                intent.putExtra("TakePhoto_type",1);
                startActivityForResult(intent, 1);
            }
        });
        bottomDialog.findViewById(R.id.tv_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
                Intent intent = new Intent(ComplaintNextActivity.this, TakePhotosActivity.class);
                intent.putExtra("TakePhoto_type",2);
                startActivityForResult(intent, 1);
            }
        });

        bottomDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
            }
        });
    }
    private void setupImageGrid() {
        // Three fixed columns. The adapter works on the same selectedMedia list that
        // onActivityResult appends to and is capped at maxImageCount. Its permission callback is
        // the route to showImagePicker.
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        imageRecycler.setLayoutManager(layoutManager);
        mediaAdapter = new MediaGridAdapter(this,permissionRequester);
        mediaAdapter.setData(selectedMedia);
        mediaAdapter.setMaxSelectNum(maxImageCount);
        imageRecycler.setAdapter(mediaAdapter);
        mediaAdapter.setOnItemClickListener(new MediaGridAdapter.MediaItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Previews the tapped entry with the picker library according to its MIME group.
                // Images open the gallery preview at the tapped index within selectedMedia; video
                // and audio play from the file path. Any other group does nothing.
                if (selectedMedia.size() > 0) {
                    LocalMedia media = selectedMedia.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case PictureConfig.TYPE_IMAGE:
                            // 预览图片
                            PictureSelector.create(ComplaintNextActivity.this).externalPicturePreview(position, selectedMedia);
                            break;
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            PictureSelector.create(ComplaintNextActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            // 预览音频
                            PictureSelector.create(ComplaintNextActivity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });
    }
    private void showImagePicker() {
        View bottomView = View.inflate(ComplaintNextActivity.this, R.layout.layout_bottom_dialog, null);
        TextView mAlbum = (TextView) bottomView.findViewById(R.id.tv_album);
        TextView mCamera = (TextView) bottomView.findViewById(R.id.tv_camera);
        TextView mCancel = (TextView) bottomView.findViewById(R.id.tv_cancel);

        // Full-width popup shown at the bottom of the activity window; it is focusable and
        // touchable outside, with a transparent background.
        popupWindow = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The activity window is dimmed to half opacity while the popup is up. The dismiss
        // listener below restores full opacity however the popup closes.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        //popupwindow取消后，背景变亮
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        //设置出现动画
        popupWindow.setAnimationStyle(R.style.main_menu_animStyle);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);


        // One listener serves all three rows. Album allows 1 to maxImageCount images in a 4-column
        // chooser; camera takes a single photo. Both use PictureConfig.CHOOSE_REQUEST, which sends
        // the result to the upload branch of onActivityResult. Cancel does nothing but reach
        // dismissPopup, which every row ends with.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureSelectionModel model = null;
                switch (v.getId()) {
                    case R.id.tv_album:
                        model = PictureSelector.create(ComplaintNextActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(maxImageCount)
                                .minSelectNum(1)
                                .imageSpanCount(4)
                                .selectionMode(PictureConfig.MULTIPLE);
                        model.forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                    case R.id.tv_camera:
                        model = PictureSelector.create(ComplaintNextActivity.this).openCamera(PictureMimeType.ofImage());
                        model.forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                }
                dismissPopup();
            }
        };
        mAlbum.setOnClickListener(clickListener);
        mCamera.setOnClickListener(clickListener);
        mCancel.setOnClickListener(clickListener);
    }
    /**
     * Handed to the grid adapter. Asks for external-storage write permission through
     * RxPermissions. A grant opens showImagePicker; a refusal only shows a short toast.
     */
    private MediaGridAdapter.PermissionRequester permissionRequester = new MediaGridAdapter.PermissionRequester() {
        @Override
        @SuppressLint("CheckResult")
        public void requestPermission() {
            RxPermissions rxPermission = new RxPermissions(ComplaintNextActivity.this);
            rxPermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
                @Override
                public void accept(Permission permission) throws Exception {
                    if (permission.granted) {

                        showImagePicker();
                    } else {
                        Toast.makeText(ComplaintNextActivity.this,"拒绝",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };
    /**
     * Blocking download of one captcha image, so it has to run off the main thread; every caller
     * wraps it in a new Thread. The URL is ServerUrls.verifyCodeImageUrl, the same constant each
     * caller passes. With caching off, each call fetches a fresh image. Any error, including the
     * 6-second connect timeout, is printed and null is returned.
     */
    public Bitmap downloadCaptcha(String urlPath){

        Bitmap bmp = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(ServerUrls.verifyCodeImageUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            InputStream is = conn.getInputStream();

            bmp = BitmapFactory.decodeStream(is);
            is.close();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (conn != null) {
                conn.disconnect(); //关闭连接及其输入流
            }
        }
        return bmp;
    }

    //验证预约时间信息
    public void validateAppointment(){
        // The checks run in order. With no place, or with no date, a hint dialog is shown and
        // nothing is requested. Only with both set does it fetch slots with type "shijian", the
        // one value that makes loadAppointmentTimes open the time list.
        if(TextUtils.isEmpty(appointmentPlace.getText()))
        {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("请先选择预约场所").setIcon(R.drawable.remind).create().show();
        }
        else {
            if(TextUtils.isEmpty(appointmentDate.getText()))
            {
                new AlertDialog.Builder(this).setTitle("提示").setMessage("请先选择预约日期"+appointmentDate.getText().toString()).setIcon(R.drawable.remind).create().show();
            }
            else {
                loadAppointmentTimes(appointmentPlaceId.getText().toString(),"shijian");
            }
        }
    }
    /**
     * Fetches the time slots of placeId. With type "shijian", a time list dialog opens when the
     * reply arrives. Any other value, such as the empty string showPlacePicker passes, only
     * refreshes endTime and the slot lists and shows nothing.
     */
    private void loadAppointmentTimes(String placeId,final String type) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerUrls.userManageCnUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PetitionApi api = retrofit.create(PetitionApi.class);
        Call<PlaceSubscribe> call;
        call = api.selectSubscribeRewrite(  app.getUserToken(),app.getAppToken(),placeId);
        call.enqueue(new Callback<PlaceSubscribe>() {

            @Override
            public void onFailure(Call<PlaceSubscribe> call, Throwable t) {
                System.out.println("连接失败");
            }

            @Override
            public void onResponse(Call<PlaceSubscribe> call, Response<PlaceSubscribe> response) {
                // A missing body is treated as a failure, which only logs; endTime and the slot
                // lists keep their previous values.
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                placeTimes = new ArrayList<String>();
                placeTimeIds = new ArrayList<String>();
                Date date = new Date();
                // today uses the yyyy-MM-dd pattern so it can be compared as text with
                // appointmentDate; date also supplies the current hour for the check below.
                String today = new SimpleDateFormat("yyyy-MM-dd").format(date);
                // endTime is taken from the first entry only, and the date picker later checks the
                // chosen date against it. An empty data list leaves no latest date (null).
                endTime=response.body().getData().isEmpty() ? null : response.body().getData().get(0).getEndTime();
                // A slot is kept only when appointmentDate holds text and either its date differs
                // from today's, or it is today and the slot's starting hour is later than the
                // current hour. The date is the yyyy-MM-dd text that the date picker writes. The
                // hour comes from the first two characters of placeTimes. At 13:20, a slot starting
                // "14" is kept and one starting "13" is dropped. An empty date keeps no slot at all.
                for (int i=0;i<response.body().getData().size();i++)
                {
                    //当天可预约时间
                    if(       (
                            !"".equals(appointmentDate.getText().toString())&&(appointmentDate.getText().toString()) != null && today.equals(appointmentDate.getText().toString())
                                    &&
                                    (date.getHours()< (Integer.parseInt(response.body().getData().get(i).placeTimes.toString().substring(0,2))))
                    )||
                            (       !"".equals(appointmentDate.getText().toString())&&(appointmentDate.getText().toString()) != null && !today.equals(appointmentDate.getText().toString()))
                                    ){
                        // A slot's id is added in the same step as its label, so index which in
                        // the dialog finds the matching id.
                        placeTimes.add(response.body().getData().get(i).placeTimes.toString());
                        placeTimeIds.add(response.body().getData().get(i).placeTimeId.toString());
                    }
                }
                if("shijian".equals(type))
                {
                    // When every slot was filtered out, for example because all of today's slots
                    // have already started, the dialog opens with an empty list.
                    final String[] placeTimeS = placeTimes ==null ? new String[]{}:placeTimes.toArray(new String[placeTimes.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintNextActivity.this);
                    builder.setTitle("预约时间选择");
                    builder.setItems(placeTimeS, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, final int which) {
                            // Shows the slot label and puts its id into appointmentTimeId, whose
                            // text the save request sends.
                            appointmentTime.setText(placeTimeS[which].toString());
                            appointmentTimeId.setText(placeTimeIds.get(which).toString());
                            dialog.dismiss();
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }
    public void showPlacePicker() {
        // loadPlaces fills placeNames and placeIds together, so position which points at the same
        // place in both. Until it has answered the dialog offers no place.
        final String[] placeNameS = placeNames == null ? new String[]{} : placeNames.toArray(new String[placeNames.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("预约场所选择");
        builder.setItems(placeNameS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, final int which) {
                // Setting appointmentPlace's text fires the TextWatcher from onCreate, which
                // clears the date and time first. The slot request that follows therefore keeps no
                // slots, because the date is now empty; it serves to refresh endTime for the date
                // picker. The time id is cleared here because the watcher leaves it alone.
                appointmentPlace.setText(placeNameS[which].toString());
                appointmentPlaceId.setText(placeIds.get(which).toString());
                loadAppointmentTimes(appointmentPlaceId.getText().toString(),"");
                dialog.dismiss();
                appointmentTime.setText("");
                appointmentTimeId.setText("");
            }
        });
        dialog = builder.create();
        dialog.show();
    }
    //加载百度token  loadBaiduToken
    public void loadBaiduToken() {
        // Fetches the recognition access token from the app's own server, with no arguments. The
        // reply's data is kept in baiduToken for the OCR request in onActivityResult. A failure
        // only logs and leaves any earlier token in place.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerUrls.userManageCnUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PetitionApi api = retrofit.create(PetitionApi.class);
        Call<BaiduAccess> call;
        call = api.getBaiduAccessToken( );
        call.enqueue(new Callback<BaiduAccess>() {

            @Override
            public void onFailure(Call<BaiduAccess> call, Throwable t) {
                System.out.println("连接失败");
            }

            @Override
            public void onResponse(Call<BaiduAccess> call, Response<BaiduAccess> response) {
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }

                baiduToken=response.body().getData();

            }
        });
    }

    /**
     * Dismisses only a popup that is showing and drops the reference, so the next showImagePicker
     * builds a new one. With nothing showing it does nothing.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // takePhotoType 1 is set only by takePhotoButton. That branch runs OCR for the result of
        // the photo dialog (request code 1). takePhotoType then goes back to 0, so the next result
        // is handled as a grid pick; a grid pick after a cancelled photo is one too.
        if(resultCode==RESULT_OK){

            //拍照
            if(takePhotoType==1 && requestCode==1){
                // Both the decode and the Base64 encoding below read the file at this rewritten
                // path.
                String imagePath=data.getStringExtra("TakePhotosActivity_image").replace("/my_images/","/storage/emulated/0/");
                // The progress dialog can be cancelled by the user (last argument true); otherwise
                // either OCR callback cancels it.
                progressDialog = ProgressDialog.show(ComplaintNextActivity.this,
                        "图片内容识别中", "图片内容识别中,请稍后...", false, true);
                final Bitmap bitmapImage=BitmapFactory.decodeFile(imagePath);
                final String imagebase64Str=encodeBase64Image(imagePath);
                Retrofit ocrRetrofit = new Retrofit.Builder()
                        .baseUrl(ServerUrls.baiduOcrUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                PetitionApi api = ocrRetrofit.create(PetitionApi.class);
                Call<BaiduInfo> call;

                // Sends the token, the Base64 JPEG and a fixed "true" flag to the recognition
                // endpoint on its own base URL. If loadBaiduToken has not answered yet, baiduToken
                // is still null at this point.
                call = api.recognizeGeneralText(  baiduToken,imagebase64Str,"true"
                );
                call.enqueue(new Callback<BaiduInfo>() {

                    @Override
                    public void onFailure(Call<BaiduInfo> call, Throwable t) {
                        progressDialog.cancel();
                        new AlertDialog.Builder(ComplaintNextActivity.this).setTitle("提示").setMessage("识别失败，请重试").setIcon(R.drawable.remind).create().show();
                    }

                    @Override
                    public void onResponse(Call<BaiduInfo> call, Response<BaiduInfo> response) {
                        if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }

                        // Joins the words of every result line in order, with no separator between
                        // lines, and replaces whatever complaintContent held. An empty result list
                        // leaves the content empty.
                        String recognizedText="";
                        for (int i=0;i<response.body().getWords_result().size();i++)
                        {
                            recognizedText=recognizedText+response.body().getWords_result().get(i).getWords();
                        }
                        complaintContent.setText(recognizedText);
                        progressDialog.cancel();
                    }
                });
                // Reset right after queuing the request, without waiting for its reply, so the
                // next result is treated as a picker result.
                takePhotoType=0;
            }
            else {
                if (requestCode == PictureConfig.CHOOSE_REQUEST) {

                    List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);

                    // selectedMedia backs the grid. pendingMedia holds picks whose upload the
                    // server has not yet acknowledged; each pick is uploaded on its own and leaves
                    // it on its "200" reply.
                    selectedMedia.addAll(localMedias);
                    pendingMedia.addAll(localMedias);
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(ServerUrls.userManageCnUrl)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                    PetitionApi api = retrofit.create(PetitionApi.class);
                    // Each picked file gets its own multipart request under the form field "file",
                    // labelled image/png whatever its format. Replies can arrive in any order.
                    for (final LocalMedia media : localMedias) {
                        File file = new File(media.getPath());

                        RequestBody requestFile =
                                RequestBody.create(MediaType.parse("image/png"), file);
                        MultipartBody.Part body =
                                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                        Call<Complain> call;
                        call = api.uploadAppFile(body);
                        call.enqueue(new Callback<Complain>() {

                            @Override
                            public void onFailure(Call<Complain> call, Throwable t) {
                                // Every upload reply, success or not, sets submitting back to 0,
                                // which lets the save button run again.
                                submitting = 0;
                                System.out.println("连接失败");
                            }

                            @Override
                            public void onResponse(Call<Complain> call, Response<Complain> response) {
                                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                // Only the code "200" counts as success: its data is the stored
                                // file id, which is added to uploadedImageIds, and the media
                                // leaves pendingMedia. Any other code shows the server's message
                                // and records no id, so the media stays in both the grid and
                                // pendingMedia.
                                if (response.body().getCode().equals("200")) {
                                    uploadedImageId = response.body().getData();
                                    uploadedImageIds.add(uploadedImageId);
                                    submitting = 0;
                                    pendingMedia.remove(media); //移出待上传图片列表
                                } else {
                                    submitting = 0;
                                    new AlertDialog.Builder(ComplaintNextActivity.this).setTitle("提示").setMessage("图片上传失败," + response.body().getMsg()).setIcon(R.drawable.remind).create().show();
                                }
                            }
                        });
                    }

                    // The grid is refreshed as soon as the uploads are queued, so new pictures
                    // appear before any reply.
                    mediaAdapter.setData(selectedMedia);
                    mediaAdapter.notifyDataSetChanged();

                }
            }
        }
    }
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // app has to be assigned before the requests started at the end of onCreate, which read
        // both tokens from it.
        app=(MyApplication)getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(this);
         // Inflated without a parent and used only as the anchor view for the address popup.
         addressView = inflater.inflate(R.layout.address_popupwindow, null);
        setContentView(R.layout.activity_complaint_next);
        this.complaintPlace = (TextView)this.findViewById(R.id.complaint_place); //投诉地点
        this.complaintContent = (EditText)this.findViewById(R.id.complaint_content);//投诉内容
        this.radioYes = (RadioButton)this.findViewById(R.id.radio0);//是
        this.radioNo = (RadioButton)this.findViewById(R.id.radio1);// 否
        this.complaintFlagGroup= (RadioGroup)this.findViewById(R.id.complaint_flag);
        this.appointmentPlaceId= (TextView)this.findViewById(R.id.appointment_place_id);
        this.appointmentPlace= (TextView)this.findViewById(R.id.appointment_place);
        this.appointmentTimeId= (TextView)this.findViewById(R.id.appointment_time_id);
        this.appointmentDateId= (TextView)this.findViewById(R.id.appointment_data_id);

        this.appointmentTime= (TextView)this.findViewById(R.id.appointment_time);
        this.verificationCode=(EditText)this.findViewById(R.id.complaint_verification);
        this.password=(EditText)this.findViewById(R.id.complaint_password);
        this.captchaImage=(ImageView)this.findViewById(R.id.identifyingcode_image);
        this.saveButton=(Button)this.findViewById(R.id.btn_save);
        this.scrollView=(ScrollView)this.findViewById(com.luck.picture.lib.R.id.scrollView);
        this.placeAId=(TextView)this.findViewById(R.id.complaint_placeA_Id);
        this.placeBId=(TextView)this.findViewById(R.id.complaint_placeB_Id);
        this.placeCId=(TextView)this.findViewById(R.id.complaint_placeC_Id);
        this.takePhotoButton=(Button)this.findViewById(R.id.tackPhoto);
        this.appointmentDate=(EditText)this.findViewById(R.id.complaint_date);
        imageRecycler = findViewById(R.id.rv_selectImage); //图片选择器
        this.placeDescription=(EditText)this.findViewById(R.id.complaint_placeDes);//地址描述
        this.appointmentPanel=(LinearLayout)this.findViewById(R.id.yuyue_panel);//预约面板
        // FileAdapter and a 3-column GridLayoutManager are set first; setupImageGrid, called at
        // the end of onCreate, replaces both.
        imageAdapter = new FileAdapter(this);
        imageRecycler.setAdapter(imageAdapter);
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 3));

        imageAdapter.setOnAddClickListener(new FileAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
                showPhotoSourceDialog();
            }
        });
        //焦点改变
        complaintContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus scrolls the page to a fixed y offset of 830 pixels; losing it
                // scrolls to the very bottom.
                if (hasFocus) { //获得焦点
                    scrollView.scrollTo(0,830);
               } else {//失去焦点

                     scrollView.fullScroll(ScrollView.FOCUS_DOWN );//滚动到底部
                }

                }

        });

        // The phone input type gives the captcha field a number-style keyboard.
        this.verificationCode.setInputType(EditorInfo.TYPE_CLASS_PHONE);
        Intent intent = getIntent();
        // Personal and case details come from the launching activity. They are final so the save
        // listener can capture them, and they are sent unchanged in the save request. phone is
        // also length-checked before saving, and it is stored with idNumber after a successful
        // save.
        final String address = intent.getStringExtra("address");

        final String complaintPerson = intent.getStringExtra("complaintPerson");
        final String idNumber = intent.getStringExtra("idnumber");
        final String email = intent.getStringExtra("email");
        final String zipCode = intent.getStringExtra("zipCode");
        final String company = intent.getStringExtra("company");
        final String phone = intent.getStringExtra("phone");
        final String caseCode = intent.getStringExtra("caseCode");
        final String complaintAddressAId  = intent.getStringExtra("complaintAddressAId");
        final String complaintAddressBId   = intent.getStringExtra("complaintAddressBId");
        final String complaintAddressCId   = intent.getStringExtra("complaintAddressCId");
        final String complaintAddressDId    = intent.getStringExtra("complaintAddressDId");
        final String birthday = intent.getStringExtra("birthday");
        sex = intent.getIntExtra("sex",1);


        // The first captcha loads in the background at start; tapping the image runs the same
        // download again to get a new one.
        new Thread(new Runnable() { //加载验证码图片
            @Override
            public void run() {
                //加载网络图片
                Bitmap bmp=downloadCaptcha(ServerUrls.verifyCodeImageUrl);
                Message msg = new Message();
                msg.what = 0;
                msg.obj=bmp;
                imageHandler.sendMessage(msg);
            }
        }).start();

        this.captchaImage.setOnClickListener(new View.OnClickListener() { //点击验证码
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //加载网络图片
                        Bitmap bmp=downloadCaptcha(ServerUrls.verifyCodeImageUrl);
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj=bmp;
                        imageHandler.sendMessage(msg);
                    }
                }).start();
            }
        });
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(ComplaintNextActivity.this,ReceiptActivity.class);

                startActivity(intent);
            }
        });
        // Any change of the appointment place, including the one showPlacePicker makes, empties
        // the date and time so they cannot stay set from another place.
        this.appointmentPlace.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                appointmentTime.setText(""); //清空预约时间
                appointmentDate.setText("");//清空预约日期
            }
        });

        // Opens the address popup on each press: clickCount reaches 1 and is reset at once, so
        // every ACTION_DOWN counts. Returning false leaves the touch to the view's normal
        // handling.
        this.complaintPlace.setOnTouchListener(new View.OnTouchListener() {
            int clickCount=0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) { //一次点击只响应按下
                    return false;
                }
                clickCount++;
                if (clickCount == 1) {

                    AddressPopupWindow addressPop = new AddressPopupWindow(ComplaintNextActivity.this);
                    addressPop.showAtLocation(addressView, Gravity.BOTTOM, 0, 0);
                    // The chosen address text is shown, and its province, city and county ids go
                    // into placeAId, placeBId and placeCId, whose text the save request sends.
                    addressPop.setOnAddressSelectedListener(new AddressPopupWindow.OnAddressSelectedListener() {
                        @Override
                        public void onAddressSelected(String completeAddress,String provinceId,String cityId,String countyId) {



                                complaintPlace.setText(completeAddress);
                                placeAId.setText(provinceId);
                                placeBId.setText(cityId);
                                placeCId.setText(countyId);



                        }
                    });
                    clickCount=0;
                }

                return false;
            }
        });
        // Being set later, this is the click listener the save button keeps.
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A save still waiting for its answer keeps submitting at 1 until its callback.
                if(submitting==1)
                {
                    return;
                }
                // With the "yes" radio checked, place, time and date must all be filled. This
                // check happens before submitting is raised, so a rejection here leaves it
                // unchanged.
                if(radioYes.isChecked()&&(TextUtils.isEmpty(appointmentPlace.getText()) || TextUtils.isEmpty(appointmentTime.getText()) ||TextUtils.isEmpty(appointmentDate.getText())))
                {

                    new AlertDialog.Builder(ComplaintNextActivity.this).setTitle("提示").setMessage("请完善预约信息").setIcon(R.drawable.remind).create().show();
                    return;
                }
                else {
                    submitting = 0;
                }

                //判断是否可以提交
                if(submitting==0)
                {
                    // Raised before validation. Each failed check shows a dialog and falls through
                    // to the reset at the end of this block. Only the branch that sends the
                    // request returns early, which leaves submitting at 1 until a callback resets
                    // it.
                    submitting=1;
                    if (TextUtils.isEmpty(complaintPlace.getText()) || TextUtils.isEmpty(complaintContent.getText() )) {
                        new AlertDialog.Builder(ComplaintNextActivity.this).setTitle("提示").setMessage("请完善必填项").setIcon(R.drawable.remind).create().show();
                    }
                    else {


                        // phone comes from the launching Intent, so the check is on the number
                        // passed in, not on a field of this page.
                        if(phone.length()<11)
                        {
                            new AlertDialog.Builder(ComplaintNextActivity.this).setTitle("提示").setMessage("请完善联系号码").setIcon(R.drawable.remind).create().show();
                        }
                        else {
                            // Accepted content length after trimming runs from 30 to 1950
                            // characters inclusive: 29 or 1951 characters show the length hint,
                            // while 30 and 1950 pass.
                            if(complaintContent.getText().toString().trim().length()>1950){
                                new AlertDialog.Builder(ComplaintNextActivity.this).setTitle("提示").setMessage("文字限制为30至2000字，建议包含事件发生时间、地点、人物和简要介绍，如内容过多请以附件形式上传。").setIcon(R.drawable.remind).create().show();
                            }
                            else{
                                if(complaintContent.getText().toString().trim().length()<30){
                                    new AlertDialog.Builder(ComplaintNextActivity.this).setTitle("提示").setMessage("文字限制为30至2000字，建议包含事件发生时间、地点、人物和简要介绍，如内容过多请以附件形式上传。").setIcon(R.drawable.remind).create().show();
                                }
                                else {
                                    if (!TextUtils.isEmpty(verificationCode.getText().toString()))  {
                                        Retrofit retrofit = new Retrofit.Builder()
                                                .baseUrl(ServerUrls.userManageCnUrl)
                                                .addConverterFactory(GsonConverterFactory.create())
                                                .build();
                                        PetitionApi api = retrofit.create(PetitionApi.class);
                                        Call<Complain> call;
                                        String complaintContents=complaintContent.getText().toString();
                                        String appointmentPlaceIds=appointmentPlaceId.getText().toString();
                                        String  appointmentTimeIds=appointmentTimeId.getText().toString();
                                        // The checked button's label decides the appointment date.
                                        // For "是", the picked yyyy-MM-dd date gets a midnight
                                        // time; otherwise appointmentDateTime is not assigned
                                        // here.
                                        RadioButton radio = (RadioButton)findViewById(complaintFlagGroup.getCheckedRadioButtonId());
                                        String radioStr=radio.getText().toString();

                                        if("是".equals(radioStr))
                                        {
                                            appointmentDateTime=appointmentDate.getText()+" 00:00:00";
                                        }
                                        String captchaCode=verificationCode.getText().toString();
                                        String passwordText=password.getText().toString();

                                        // Sends the Intent details, the three address ids from the
                                        // popup, the appointment place, slot and date, the
                                        // captcha, the password, the further address ids from the
                                        // Intent, the birthday, three fixed codes, the place
                                        // description and every uploaded file id.
                                        call = api.saveNewComplain(app.getUserToken(),app.getAppToken(),address,complaintPerson,idNumber,email,zipCode,company,phone,caseCode,placeAId.getText().toString(),placeBId.getText().toString(),placeCId.getText().toString(),complaintContents,appointmentPlaceIds,appointmentTimeIds,appointmentDateTime,captchaCode,passwordText,complaintAddressAId,complaintAddressBId,complaintAddressCId,complaintAddressDId
                                                ,birthday,"1","1","8",placeDescription.getText().toString(),uploadedImageIds
                                        );
                                        call.enqueue(new Callback<Complain>() {

                                            @Override
                                            public void onFailure(Call<Complain> call, Throwable t) {
                                                submitting=0;
                                                System.out.println("连接失败");
                                            }

                                            @Override
                                            public void onResponse(Call<Complain> call, Response<Complain> response) {
                                                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }

                                                // On code "200", the phone and ID number are saved
                                                // in the private "user" preferences with a
                                                // synchronous commit. ReceiptActivity then opens
                                                // with the returned data as backCode and params "1";
                                                // this activity is not finished.
                                                if (response.body().getCode().equals("200"))
                                                {
                                                    SharedPreferences sharedPreferences=getSharedPreferences("user",MODE_PRIVATE); //保存用户手机号，身份证号码
                                                    SharedPreferences.Editor editor=sharedPreferences.edit();//获取编辑器
                                                    editor.putString("iphone",phone);
                                                    editor.putString("idcard",idNumber);
                                                    editor.commit();//提交修改


                                                    String caseCode = response.body().getData();
                                                    submitting=0;
                                                    Intent intent = new Intent(ComplaintNextActivity.this, ReceiptActivity.class);
                                                    intent.putExtra("backCode", caseCode);
                                                    intent.putExtra("params", "1");
                                                    startActivity(intent);
                                                }
                                                else
                                                {
                                                    // On any other code, the server message is shown, a
                                                    // new captcha is downloaded, and the typed code is
                                                    // cleared for the next attempt.
                                                    submitting=0;
                                                    new AlertDialog.Builder(ComplaintNextActivity.this).setTitle("提示").setMessage("保存失败,"+response.body().getMsg()).setIcon(R.drawable.remind).create().show();
                                                    new Thread(new Runnable() { //重新加载验证码图片
                                                        @Override
                                                        public void run() {
                                                            //加载网络图片
                                                            Bitmap bmp=downloadCaptcha(ServerUrls.verifyCodeImageUrl);
                                                            Message msg = new Message();
                                                            msg.what = 0;
                                                            msg.obj=bmp;
                                                            imageHandler.sendMessage(msg);
                                                        }
                                                    }).start();
                                                    verificationCode.setText("");
                                                }
                                            }
                                        });
                                        return;
                                    }
                                    else
                                    {
                                        new AlertDialog.Builder(ComplaintNextActivity.this).setTitle("提示").setMessage("请填写验证码！").setIcon(R.drawable.remind).create().show();
                                    }
                                }
                            }
                        }
                    }
                    // Reached only after a failed check; the sending branch has already returned.
                    submitting=0;
                }
            }
        });
        // Each press opens the place list; clickCount resets at once, so every ACTION_DOWN counts.
        this.appointmentPlace.setOnTouchListener(new View.OnTouchListener() {
            int clickCount=0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) { //一次点击只响应按下
                    return false;
                }
                clickCount++;
                if (clickCount == 1) {
                    showPlacePicker();
                    clickCount=0;
                }
                return false;
            }
        });

        // Each press runs validateAppointment, which opens the time list only when both place and
        // date are set.
        this.appointmentTime.setOnTouchListener(new View.OnTouchListener() {
            int clickCount=0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) { //一次点击只响应按下
                    return false;
                }
                clickCount++;
                if (clickCount == 1) {
                    validateAppointment();
                    clickCount=0;
                }
                return false;
            }
        });

        // takePhotoType is raised before the sheet opens, so onActivityResult sends the returning
        // photo for text recognition.
        this.takePhotoButton.setOnClickListener(new View.OnClickListener() { //拍照
            @Override
            public void onClick(View v) {
                takePhotoType=1;
                showPhotoSourceDialog();
            }
        });
        // This listener counts every touch action, not only ACTION_DOWN. The first counted touch
        // makes the field unfocusable, so no keyboard opens, and installs the click listener that
        // does the work; later touches at most install it again.
        this.appointmentDate.setOnTouchListener(new View.OnTouchListener() { //选择日期
            int clickCount=0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clickCount++;
                if (clickCount == 1) {
                    appointmentDate.setFocusable(false);
                    appointmentDate.setFocusableInTouchMode(false);
                    appointmentDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // No date can be chosen without a place, because endTime, the latest
                            // allowed date, comes from that place's slots.
                            if(TextUtils.isEmpty(appointmentPlace.getText()))
                            {
                                new AlertDialog.Builder(ComplaintNextActivity.this).setTitle("提示").setMessage("请先选择预约场所").setIcon(R.drawable.remind).create().show();
                            }
                            else
                            {
                                new DatePickerDialog(ComplaintNextActivity.this, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker, int year,
                                                          int month, int dayOfMonth) {

                                        // The picker's month is zero-based like Calendar.MONTH, so
                                        // the values are copied as they are.
                                        calendar.set(Calendar.YEAR, year);
                                        calendar.set(Calendar.MONTH, month);
                                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                        Date date=new Date();
                                        // yesterday is now minus one day, and the picked date,
                                        // carrying the calendar's time of day, must not fall
                                        // before that instant. Picking today passes; picking two
                                        // days ago is rejected.
                                        Calendar yesterday = Calendar.getInstance();
                                        yesterday.setTime(date);
                                        yesterday.add(Calendar.DAY_OF_MONTH,-1);
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                                        Date latestDate=null;
                                        try{
                                            latestDate = endTime == null ? null : sdf.parse(endTime);
                                        }catch (ParseException  e ){
                                            e.printStackTrace();
                                        }
                                        //验证预约日期
                                        //1.不能超出最晚预约日期 (a missing or unparsable latest date sets no limit)
                                        if(latestDate != null && calendar.getTime().after(latestDate))
                                        {
                                            // A date past the latest one shows the hint and
                                            // empties the field; the too-early case below shows
                                            // its hint but leaves the field's text unchanged.
                                            new AlertDialog.Builder(ComplaintNextActivity.this).setTitle("提示").setMessage("预约日期不能超出最晚预约日期").setIcon(R.drawable.remind).create().show();
                                            appointmentDate.setText("");
                                        }
                                        //不能早于当前日期
                                        else {
                                            if(calendar.getTime().before(yesterday.getTime()))
                                            {
                                                new AlertDialog.Builder(ComplaintNextActivity.this).setTitle("提示").setMessage("预约日期不能晚于当前日期").setIcon(R.drawable.remind).create().show();
                                            }
                                            else {
                                                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                                                // The date is written as yyyy-MM-dd, the format
                                                // loadAppointmentTimes compares with today's.
                                                // The time fields are cleared because the available
                                                // slots depend on the date.
                                                appointmentDate.setText(sdf2.format(calendar.getTime()));
                                                appointmentTime.setText("");
                                                appointmentTimeId.setText("");
                                            }
                                        }
                                    }
                                },
                                        calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH)).show();
                                clickCount=0;
                            }
                        }
                    });
                }
                return false;
            }
        });

        // Shows the appointment panel when the checked button reads "是" and hides it for any other
        // label; the save check looks at radioYes instead of this label.
        this.complaintFlagGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                RadioButton radio = (RadioButton)findViewById(complaintFlagGroup.getCheckedRadioButtonId());
                if(radio.getText().toString().equals("是"))
                {
                    appointmentPanel.setVisibility(View.VISIBLE);
                }
                else {
                    appointmentPanel.setVisibility(View.GONE);
                }
            }

        });
        // These setup calls run last: the place list and the recognition token load
        // asynchronously, and setupImageGrid installs the adapter that imageRecycler ends up with.
        this.loadPlaces();
        this.loadBaiduToken();
        this.setupImageGrid();
    }


}
