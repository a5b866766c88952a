/*
 * Books a video petition appointment: the user picks a place, then a date, then a time slot loaded
 * from the server, adds contact details, complaint text and a captcha, and submits everything in
 * one request. Identity data (ID number, name, gender, address) comes from running Baidu OCR on an
 * image chosen through the picture selector. A photo taken through the photo button is also sent
 * to OCR, and its recognised words fill the complaint text. Fields shared between steps carry
 * state forward: the place choice sets orgCode and cityCode, the time request sets latestTime, the
 * OCR result sets the identity fields, and an accepted backfill sets complaintId. The captcha
 * image is downloaded on a worker thread and handed to the main thread through imageHandler.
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
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.rallefen.petition.enetity.PlaceSubscribe;
import com.rallefen.petition.enetity.complaintReback;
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
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VideoBookingActivity extends AppCompatActivity{

	/**
	 * Request code for the TakePhotosActivity launches in showPhotoDialog. onActivityResult acts
	 * on it only while pickMode is 1.
	 */
	private static final int REQUEST_CODE = 1;
	/**
	 * Holds the last date set in the picker and seeds the picker's initial year, month and day.
	 * Only year, month and day are ever set, so its time of day stays the moment the activity was
	 * created.
	 */
	Calendar calendar = Calendar.getInstance(Locale.CHINA); // 中国区域设置的日历

	private AlertDialog placeDialog; // 预约场所选择框

	TextView placeText;
	TextView timeText;
	/**
	 * These id views are never shown as choices; they carry server ids between steps. timeIdText's
	 * text is sent as the slot id on submit, and the save check requires it to be non-empty.
	 */
	TextView dateIdText; // 预约日期id
	TextView timeIdText; // 预约时间id
	TextView placeIdText; // 场所的id

	EditText dateInput;
	EditText emailInput;
	EditText phoneInput;
	EditText verificationInput;
	EditText contentInput;

	ImageView deleteImage;
	ImageView captchaImage;

	Button saveButton;
	Button photoButton;

	private int contentWarnCount = 0; // 投诉内容超出限制时重置

	/**
	 * Index i of placeNames, placeIds and orgIds always describes the same place, because
	 * loadPlaces fills all three in one loop; showPlaceDialog relies on this when it maps the
	 * clicked row back to ids.
	 */
	private List<String> placeNames;
	private List<String> placeIds;

	private List<String> orgIds;
	/**
	 * Parallel lists like the place lists: a row index chosen in the time dialog is used directly
	 * on timeIdList.
	 */
	private List<String> timeList;
	private List<String> timeIdList;

	/**
	 * Identity fields filled from the OCR result in onActivityResult. clearIdentity empties
	 * idNumber and name, and an empty idNumber makes the save check refuse to submit.
	 */
	private String idNumber;
	private String name;
	private int gender;
	private String address;
	/**
	 * provinceCode, cityCode and orgCode are set together when a place is chosen.
	 */
	private String provinceCode;
	private String cityCode;
	private String orgCode;

	/**
	 * Set by loadBaiduToken when its request answers and passed to every OCR call; it stays null
	 * until then.
	 */
	private String baiduToken;
	/**
	 * Set only when the user accepts the backfill dialog after an ID scan; submitComplaint sends
	 * an empty string while it is null.
	 */
	private String complaintId;
	/**
	 * End time of the first slot returned by requestAppointmentTimes; the date picker rejects
	 * dates after it.
	 */
	private String latestTime;

	//图片选择
	private View addressPopupView;
	private RecyclerView imageRecyclerView;
	private PopupWindow bottomPopup;

	private List<String> imagePaths = new ArrayList<>();
	private String complainType;

	/**
	 * Set to 1 by photoButton and put back to 0 after the photo branch of onActivityResult runs.
	 */
	private int pickMode = 0;  // 选择模式，0：默认 1：拍摄模式（识别拍摄图片内容）

	/**
	 * Shared by both OCR flows; each flow replaces it with a new dialog before its request and
	 * cancels it in the callbacks.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Backing list of selectedAdapter. Album results are appended to it, and the OCR flow always
	 * reads its first entry.
	 */
	private List<LocalMedia> selectedMedia = new ArrayList<>();
	private MediaGridAdapter  selectedAdapter;

	private MyApplication app;

	private FileAdapter imageAdapter = null;

	/**
	 * Caps both the gallery selection and the adapter, so with the value 1 a single image is
	 * picked per visit.
	 */
	private int maxSelectNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		app = (MyApplication) getApplicationContext();

		// Inflated without a parent; it is not attached to the window here.
		addressPopupView = LayoutInflater.from(this).inflate(R.layout.address_popupwindow, null);
		setContentView(R.layout.activity_video_booking);

		placeText = (TextView) findViewById(R.id.appointment_place);
		placeIdText = (TextView) findViewById(R.id.appointment_place_id);
		placeText = (TextView) findViewById(R.id.appointment_place);
		timeIdText = (TextView) findViewById(R.id.appointment_time_id);
		dateIdText = (TextView) findViewById(R.id.appointment_data_id);
		timeText = (TextView) findViewById(R.id.appointment_time);
		dateInput = (EditText) findViewById(R.id.complaint_date);
		verificationInput = (EditText) findViewById(R.id.complaint_verification);
		captchaImage = (ImageView) findViewById(R.id.identifyingcode_image);
		verificationInput.setInputType(InputType.TYPE_CLASS_PHONE);
		contentInput = (EditText) findViewById(R.id.complaint_content);
        photoButton = (Button) findViewById(R.id.tackPhoto);
		imageRecyclerView = (RecyclerView) findViewById(R.id.rv_selectImage);
		phoneInput = (EditText) findViewById(R.id.complaint_phone); // 电话
		emailInput = (EditText) findViewById(R.id.complaint_email); // 邮箱

		deleteImage = (ImageView) findViewById( R.id.iv_del);
		saveButton = (Button) findViewById(R.id.btn_save);

		// FileAdapter with one column is installed first; initMediaList, called at the end of
		// onCreate, sets a different adapter and layout manager on the same RecyclerView.
		imageAdapter = new FileAdapter(this);
		imageRecyclerView.setAdapter(imageAdapter);
		imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
		imageAdapter.setOnAddClickListener(new FileAdapter.OnAddClickListener() {
			@Override
			public void onAddClick() {
				//使用图片选择
				showPhotoDialog();
			}
		});

		// 加载验证码图片
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 发送消息，通知handler在主线程中更新UI
				Bitmap bitmap = downloadBitmap(ServerUrls.verifyCodeImageUrl);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = bitmap;
				imageHandler.sendMessage(msg);
			}
		}).start();

		// 重新加载验证码图片
		captchaImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap on the captcha starts a new download thread, so repeated taps can
				// finish in any order and the last message handled wins.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 发送消息，通知handler在主线程中更新UI
						Bitmap bitmap = downloadBitmap(ServerUrls.verifyCodeImageUrl);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = bitmap;
						imageHandler.sendMessage(msg);
					}
				}).start();
			}
		});

		// 预约场所列表获取
		placeText.setOnTouchListener(new View.OnTouchListener() {
			int clickCount = 0; // 记录点击次数

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the down event of a tap reaches showPlaceDialog, and clickCount is reset on
				// every call. Returning false leaves the view's default handling in place.
				if (event.getAction() != MotionEvent.ACTION_DOWN) { return false; }
				clickCount++;
				if (clickCount == 1) {
					showPlaceDialog(); }
				clickCount = 0;
				return false; }
		});

		// 预约日期选择
		dateInput.setOnTouchListener(new View.OnTouchListener() {
			int clickCount = 0; // 记录点击次数

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// clickCount is only reset inside the click handler, so the listener is installed
				// on the first touch and again on the first touch after each picker opens.
				clickCount++;
				if (clickCount == 1) {
					// With focus disabled, a tap on the field fires the click listener instead of
					// opening the keyboard.
					dateInput.setFocusable(false);
					dateInput.setFocusableInTouchMode(false);
					dateInput.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 检查是否选择了预约场所
							if ( TextUtils.isEmpty(placeText.getText()) ) {
								new AlertDialog.Builder(VideoBookingActivity.this).setTitle("提示") .setMessage("请先选择预约场所").setIcon(R.drawable.remind).create().show();
								return; }
							new DatePickerDialog(VideoBookingActivity.this,
									new DatePickerDialog.OnDateSetListener() {
										@Override
										public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
											//指定一个日期
											calendar.set(Calendar.YEAR, year);
											calendar.set(Calendar.MONTH, month);
											calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

											Date date = new Date();//系统当前时间
											Calendar yesterday = Calendar.getInstance();
											yesterday.setTime(date);
											// yesterday is now minus one day, so today passes the lower
											// check and yesterday fails it.
											yesterday.add(Calendar.DAY_OF_MONTH, -1);

											Date latestDate = null;
											// latestTime is set only after a place is chosen. If
											// it is null or does not parse, latestDate stays null and the
											// check below sets no latest date.
											SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
											try {
												latestDate = latestTime == null ? null : sd.parse(latestTime);//前面设定的时间
											} catch (ParseException e) {
												e.printStackTrace();
											}
											//获得最晚日期
											System.out.println(latestDate);
											//日期格式化显示
											if(latestDate != null && calendar.getTime().after(latestDate)){
												new AlertDialog.Builder(VideoBookingActivity.this).setTitle("提示").setMessage("预约日期不能超出最晚预约日期").setIcon(R.drawable.remind).create().show();
												dateInput.setText("");
											}else if(calendar.getTime().before(yesterday.getTime())){
												new AlertDialog.Builder(VideoBookingActivity.this).setTitle("提示").setMessage("预约日期不能晚于当前日期").setIcon(R.drawable.remind).create().show();
												dateInput.setText("");
											}else {
												SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
												dateInput.setText(sdf.format(calendar.getTime()));
												// Time slots are filtered by date in
												// requestAppointmentTimes, so a new date clears any
												// slot chosen for the old one.
												timeText.setText( "" );
												timeIdText.setText("");
											}
										}
									},
									calendar.get(Calendar.YEAR),
									calendar.get(Calendar.MONTH),
									calendar.get(Calendar.DAY_OF_MONTH)
							).show();
							clickCount = 0;

						} });
				} return false; }
		});

		// 预约时间选择
		timeText.setOnTouchListener(new View.OnTouchListener() {
			int clickCount = 0; // 记录点击次数

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// As with the place field, only the down event of a tap reaches showTimeDialog.
				if (event.getAction() != MotionEvent.ACTION_DOWN) { return false; }
				clickCount++;
				if (clickCount == 1) {
					showTimeDialog();
				} clickCount = 0;
				return false; }
		});

		photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the coming result as a photo whose text should be recognised into the
				// complaint body rather than into the identity fields.
				pickMode = 1;
				showPhotoDialog();
			}
		});

		//保存
		saveButton.setOnClickListener( new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
				// 检查邮箱格式
				if ( emailInput.getText().toString().length() > 0 ) {
					if ( !isEmailValid(emailInput.getText().toString().trim()) ) {
						new AlertDialog.Builder(VideoBookingActivity.this).setTitle("提示").setMessage("邮箱格式不对").setIcon(R.drawable.remind).create().show();
						return;
					} else {
						System.out.println("格式正确");
					}
				}
				// 判断手机号是否正确
				if (phoneInput.getText().toString().length() > 0) {
					// Only the first character is tested here; the length of at least 11 is
					// checked further down.
					String firstDigit = phoneInput.getText().toString().substring(0, 1);
					if (!firstDigit.equals("1")) {
						new AlertDialog.Builder(VideoBookingActivity.this).setTitle("提示").setMessage("手机号码格式不对").setIcon(R.drawable.remind).create().show();
						return;
					} else {
						System.out.println("格式正确");
					}
				}
				// 检查身份证信息是否完整
				if ( TextUtils.isEmpty(idNumber) || TextUtils.isEmpty(orgCode) || TextUtils.isEmpty(timeIdText.getText().toString()) ) {
					Toast.makeText(VideoBookingActivity.this, "请上传身份证照片或者填写预约信息！", Toast.LENGTH_LONG).show();
					return; }

                //投诉内容
				if (   contentInput.getText().toString().length() > 1950 ){
					new AlertDialog.Builder(VideoBookingActivity.this).setTitle("提示").setMessage("文字限制为30至2000字，建议包含事件发生时间、地点、人物和简要介绍，如内容过多请以附件形式上传。").setIcon(R.drawable.remind).create().show();
					contentWarnCount = 0;
					return;
				}else if ( contentInput.getText().toString().length() < 30 ) {
					new AlertDialog.Builder(VideoBookingActivity.this).setTitle("提示").setMessage("文字限制为30至2000字，建议包含事件发生时间、地点、人物和简要介绍，如内容过多请以附件形式上传。").setIcon(R.drawable.remind).create().show();
					return;
				 }else if (phoneInput.getText().toString().length() < 11) {
					new AlertDialog.Builder(VideoBookingActivity.this).setTitle("提示").setMessage("请完善联系号码！").setIcon(R.drawable.remind).create().show();
					return;
				} else if (  TextUtils.isEmpty(verificationInput.getText().toString()) ) {
					new AlertDialog.Builder(VideoBookingActivity.this).setTitle("提示").setMessage("请填写验证码！").setIcon(R.drawable.remind).create().show();
					return; }
				// 开始数据提交
				submitComplaint();
			}
		} );

		//场所数据加载
		loadPlaces();
		//百度token请求
		loadBaiduToken();

		//初始化图片
		initMediaList();

	}

	/**
	 * Fetches the slots of one place. It always rebuilds the time lists and latestTime, and shows
	 * the time dialog only when type is "shijian"; showPlaceDialog passes an empty type just to
	 * refresh them.
	 */
	private void requestAppointmentTimes( String placeId, final String type ) {
		// 加载预约时间
		Retrofit retrofit = new Retrofit.Builder().baseUrl(ServerUrls.userManageCnUrl).addConverterFactory(GsonConverterFactory.create()).build();
		PetitionApi api = retrofit.create(PetitionApi.class);
		final Call<PlaceSubscribe> timesCall = api.getPlaceTimes(app.getUserToken(), app.getAppToken(), placeId);
		timesCall.enqueue(new retrofit2.Callback<PlaceSubscribe>() {
			@Override
			public void onFailure(Call<PlaceSubscribe> call, Throwable t) {
				System.out.println("连接失败"); }
			@Override
			public void onResponse(Call<PlaceSubscribe> call, retrofit2.Response<PlaceSubscribe> response) {
				// A response without a body is routed to onFailure, which only logs.
				if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
				timeList = new ArrayList<String>();
				timeIdList = new ArrayList<String>();
				Date date = new Date();//系统当前时间
				String today = new SimpleDateFormat("yyyy-MM-dd").format(date);
				// latestTime comes only from the first entry's endTime; an empty list leaves it null.
				// The date picker checks the chosen day against this value.
				latestTime=response.body().getData().isEmpty() ? null : response.body().getData().get(0).getEndTime();
				for(int i=0; i<response.body().getData().size(); i++) {
					// 若日期相等，则判断小时
					if (  !"".equals( dateInput.getText().toString()) && dateInput.getText().toString() != null && today.equals(dateInput.getText().toString()) ){
						if ( date.getHours() <  Integer.parseInt( response.body().getData().get(i).placeTimes.toString().substring(0,2)) ) {
							timeList.add(response.body().getData().get(i).placeTimes.toString() );
							timeIdList.add(response.body().getData().get(i).placeTimeId.toString() );
						}
					}	else if (   !"".equals( dateInput.getText().toString()) && dateInput.getText().toString() != null && !today.equals(dateInput.getText().toString()) ) {
						timeList.add(response.body().getData().get(i).placeTimes.toString() );
						timeIdList.add(response.body().getData().get(i).placeTimeId.toString() );
					}

				}
				// 弹出列表框
				if ( "shijian".equals( type ) ) {
					// An empty list gives a dialog with no rows.
					final String[] timeItems = timeList == null ? new String[]{} : timeList.toArray( new String[timeList.size()] );
					AlertDialog.Builder builder = new AlertDialog.Builder(VideoBookingActivity.this);
					builder.setTitle("预约时间选择");
					builder.setItems(timeItems, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							timeText.setText( timeItems[i].toString() );
							timeIdText.setText( timeIdList.get(i).toString() );
							// The time dialog is stored in the same placeDialog field as the place
							// dialog, so this dismisses the dialog just shown.
							placeDialog.dismiss();
						}
					} );
					placeDialog = builder.create();
					placeDialog.show();
				}
			}
		});
	}

	/**
	 * Picks a power-free downsampling factor from the bounds read in the first decode pass. For a
	 * 3000 x 4000 image with the 480 x 800 target: heightRatio = round(4000/800) = 5, widthRatio =
	 * round(3000/480) = 6, and the smaller, 5, gives about 600 x 800. Images within the target
	 * keep factor 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
									   int reqWidth, int reqHeight) {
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
	 * First pass reads only the bounds into options without allocating pixels; the second pass
	 * decodes with the computed inSampleSize.
	 */
	public static Bitmap decodeSampledBitmap(String filePath) {
		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480,800);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		//解析得到的Bitmap信息
		return bitmap;
	}

	public static String bitmapToBase64(String filePath) {
		Bitmap bitmap = decodeSampledBitmap(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Re-encodes the downsampled image as JPEG at quality 40 to keep the OCR request small;
		// Base64.DEFAULT inserts line breaks into the output.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	public static Pattern emailPattern = Pattern.
			compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	/**
	 * Null and empty input return false before any matching; otherwise the pattern is compiled on
	 * every call and must match the whole string.
	 */
	public static boolean isEmailValid(String email) {
		if (email != null && !"".equals(email)) {
			String expression = "^[a-z0-9]+([._\\-]*[a-z0-9])*@([a-z0-9]+[-a-z0-9]*[a-z0-9]+.){1,63}[a-z0-9]+$";
			return Pattern.compile(expression).matcher(email).matches();
		}
		return false;
	}

	// 加载预约场所
	private void loadPlaces( ) {
		// Loads every bookable place once at startup and fills the three parallel lists that
		// showPlaceDialog reads.
		Retrofit retrofit = new Retrofit.Builder().baseUrl(ServerUrls.userManageCnUrl).addConverterFactory(GsonConverterFactory.create()).build();
		PetitionApi api = retrofit.create(PetitionApi.class);
		final Call<PlaceSubscribe> placesCall = api.getPlaces(app.getUserToken(), app.getAppToken() );
		placesCall.enqueue(new retrofit2.Callback<PlaceSubscribe>() {
			@Override
			public void onFailure(Call<PlaceSubscribe> call, Throwable t) { System.out.println("连接失败"); }
			@Override
			public void onResponse(Call<PlaceSubscribe> call, Response<PlaceSubscribe> response) {
				if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
				placeNames = new ArrayList<String>();
				placeIds = new ArrayList<String>();
				orgIds = new ArrayList<String>();
				for(int i=0;i < response.body().getData().size(); i++) {
					placeNames.add(response.body().getData().get(i).placeName.toString() );
					placeIds.add(response.body().getData().get(i).placeId.toString() );
					orgIds.add(response.body().getData().get(i).orgId.toString() );
				}
			}
		});
	}

	/**
	 * Runs on the main thread, where the captcha view may be changed. A null bitmap from a failed
	 * download clears the image.
	 */
	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
						Bitmap bitmap = (Bitmap) msg.obj;//获取消息携带的bitmap
						captchaImage.setImageBitmap(bitmap);// 设置到ImageView上显示
				default:
					break;
			}
		};
	};
	/**
	 * Bottom sheet offering camera or album, both handled by TakePhotosActivity with REQUEST_CODE;
	 * the extra TakePhoto_type tells it which one.
	 */
	private void showPhotoDialog(){
		Dialog dialog = new Dialog(this, R.style.DialogTheme);
		View view = View.inflate(this, R.layout.dialog_fr_bottom, null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.main_menu_animStyle);  //添加动画
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();//显示对话框
		view.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//拍摄照片
				Intent intent =new Intent(VideoBookingActivity.this, TakePhotosActivity.class);
				intent.putExtra("TakePhoto_type", 1);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		view.findViewById(R.id.tv_take_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				 //相册（选择图片）
				Intent intent=new Intent(VideoBookingActivity.this, TakePhotosActivity.class);
				intent.putExtra("TakePhoto_type", 2);//从相册选择
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//取消
				dialog.dismiss();
			}
		});
	}

	//预约场所
	public void showPlaceDialog() {

		// placeNames stays null until loadPlaces has answered, and the dialog then offers no place.
		final String[]	placeArray = placeNames == null ? new String[]{} : placeNames.toArray( new String[placeNames.size()] );
		AlertDialog.Builder builder = new AlertDialog.Builder(VideoBookingActivity.this);
		builder.setTitle("预约场所选择");
		builder.setItems(placeArray, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// cityCode is built from the first four characters of the orgId plus "00"; an
				// orgId such as "130105001" gives "130100". provinceCode is fixed to "130000".
				placeText.setText( placeArray[i].toString() );
				placeIdText.setText( placeIds.get(i).toString() );
				provinceCode = "130000";
				cityCode = orgIds.get(i).toString().substring(0, 4) + "00";
				orgCode = orgIds.get(i).toString();

				// 加载预约时间
				requestAppointmentTimes( placeIdText.getText().toString() ,"");

				placeDialog.dismiss();
				// A slot chosen for the previous place no longer applies, so the time fields are
				// emptied.
				timeText.setText( "" );
				timeIdText.setText("");
			}
		} );
		placeDialog = builder.create();
		placeDialog.show();
	}

	//预约时间
	public void showTimeDialog() {

		// Enforces the place, then date, then time order before asking the server for slots.
		if ( TextUtils.isEmpty(placeText.getText()) ) {
			new AlertDialog.Builder(VideoBookingActivity.this).setTitle("提示").setMessage("请先选择预约场所").setIcon(R.drawable.remind).create().show();
			return; } else if ( TextUtils.isEmpty(dateInput.getText()) ) {
			new AlertDialog.Builder(VideoBookingActivity.this).setTitle("提示").setMessage("请先选择预约日期"+dateInput.getText().toString()).setIcon(R.drawable.remind).create().show();
			return; }
		requestAppointmentTimes( placeIdText.getText().toString() ,"shijian");

	}

	/**
	 * 清除个人身份信息
	 */
	public void clearIdentity() {
		// Empty strings fail the TextUtils.isEmpty check on save, so the user must scan an ID
		// again before submitting.
		idNumber = "";
		name = "";
	}

	// 获取百度Token
	public void loadBaiduToken() {
		// Fetches the token that every OCR request sends. Until it answers, baiduToken is null.
		Retrofit retrofit = new Retrofit.Builder().baseUrl(ServerUrls.userManageCnUrl).addConverterFactory(GsonConverterFactory.create()).build();
		PetitionApi api = retrofit.create(PetitionApi.class);
		final Call<BaiduAccess> tokenCall = api.getBaiduToken();
		tokenCall.enqueue(new retrofit2.Callback<BaiduAccess>() {
			@Override
			public void onFailure(Call<BaiduAccess> call, Throwable t) {
				System.out.println("连接失败"); }
			@Override
			public void onResponse(Call<BaiduAccess> call, Response<BaiduAccess> response) {
				if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
				baiduToken = response.body().getData();
			}
		});
	}

	/**
	 * Sticky String events from EventBus clear the scanned identity and show the event text as a
	 * toast.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void deleteMessageEvent(String message) {
		//更新UI
		clearIdentity();
		Toast.makeText( VideoBookingActivity.this, message, Toast.LENGTH_LONG).show();
	}

	// 数据提交
	public void submitComplaint() {
			// 网络异步提交
			Retrofit retrofit = new Retrofit.Builder().baseUrl(ServerUrls.userManageCnUrl).addConverterFactory(GsonConverterFactory.create()).build();
			PetitionApi api = retrofit.create(PetitionApi.class);
			//身份证，姓名，性别，地址，邮箱，手机号码，省code，市code，政府部门org code，图形验证码（暂时不填不选），投诉类型（省长），投诉内容，预约时间，预约日期，投诉id，验证码
		String emailText = emailInput.getText().toString();
		final String email;
		if (emailText == null) {
			email = "";
		} else {
			email = emailText; }

		String phoneText = phoneInput.getText().toString();
		final String phone;
		if (phoneText == null) {
			phone = "";
		} else {
			phone = phoneText; }

		String contentText = contentInput.getText().toString();
		final String content;
		if (contentText == null) {
			content = "";
		} else {
			content = contentText; }

		final String date = dateInput.getText().toString();
		final String timeId = timeIdText.getText().toString();
		final String verification = verificationInput.getText().toString();

		String complaintIdText = complaintId;
		final String  complaintIdT;
		if (complaintIdText == null) {
			complaintIdT = "";
		} else {
			complaintIdT = complaintIdText; }

		// Arguments go in the order the api method declares; the fixed empty string and "8" are
		// sent unchanged on every submit.
		final Call<Complain> submitCall = api.submitComplaint( idNumber, name, gender, address, email, phone, provinceCode, cityCode, orgCode, "", "8", content, timeId, date, complaintIdT, verification);
		submitCall.enqueue(new retrofit2.Callback<Complain>() {
			@Override
			public void onFailure(Call<Complain> call, Throwable t) { System.out.println("连接失败！"); }
			@Override
			public void onResponse(Call<Complain> call, retrofit2.Response<Complain> response) {
				if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
				// On code "200" the phone, ID number, date and displayed time are kept in the
				// "user" preferences, then MainActivity is started.
				if ( response.body().getCode().equals("200") ) {
					SharedPreferences shared = getSharedPreferences("user", MODE_PRIVATE);
					SharedPreferences.Editor editor = shared.edit();
					editor.putString("iphone", phone);
					editor.putString("idcard", idNumber);
					editor.putString("date", date);
					editor.putString("time", timeText.getText().toString() );
					// commit writes synchronously before the toast and navigation.
					editor.commit();
					Toast.makeText(VideoBookingActivity.this, response.body().getMsg(), Toast.LENGTH_LONG).show();
					//成功跳转主页
					Intent intent =new Intent(VideoBookingActivity.this, MainActivity.class);
					startActivity(intent);
				} else {
					// 加载验证码图片
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 发送消息，通知handler在主线程中更新UI
							Bitmap bitmap = downloadBitmap(ServerUrls.verifyCodeImageUrl);
							Message msg = new Message();
							msg.what = 0;
							msg.obj = bitmap;
							imageHandler.sendMessage(msg);
						}
					}).start();
					Toast.makeText(VideoBookingActivity.this, response.body().getMsg(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// 加载远程图片
	public Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		HttpURLConnection con = null;
		try {
			URL bitmapUrl = new URL(ServerUrls.verifyCodeImageUrl);
			con = (HttpURLConnection) bitmapUrl.openConnection();
			// Only the connect timeout of 6000 ms is set here.
			con.setConnectTimeout(6000); // 连接的超时时间
			con.setDoInput(true); // 使用URL连接进行输入
			con.setUseCaches(false); // 不使用缓存
			con.connect();
			// 得到输入流
			InputStream is = con.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) { con.disconnect(); } // 关闭连接及其输入流
		} return bitmap; }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when registered, matching the guarded register in onCreate.
		if (!EventBus.getDefault().isRegistered(this)) {
			System.out.println("没有注册———————————————————————");
		} else {
			EventBus.getDefault().unregister(this); } }


	//图片选择器
	// 权限申请
	private MediaGridAdapter.PermissionRequester
			permissionRequester = new MediaGridAdapter.PermissionRequester() {
		// Handed to MediaGridAdapter, which calls it. Storage permission is requested first, and
		// the picker popup opens only once it is granted.
		@SuppressLint("CheckResult")
		@Override
		public void requestPermission() {
			new RxPermissions(VideoBookingActivity.this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
				@Override
				public void accept(Permission permission) throws Exception {
					onPermissionResult(permission);
				}
				void onPermissionResult(Permission permission){
					if (permission.granted) {
						// 确认权限后弹出面板进行选择
						showPickerPopup();
					} else {
						Toast.makeText(VideoBookingActivity.this, "拒绝", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			});
		}
	};


	/**
	 * Installs the adapter that shows selectedMedia. A tap on an item opens the picture library's
	 * preview matching the item's media type.
	 */
	private void initMediaList() {

		// 列表设置
		FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
		imageRecyclerView.setLayoutManager(manager);

		selectedAdapter = new MediaGridAdapter(this,
				permissionRequester);
		selectedAdapter.setData(selectedMedia);
		selectedAdapter.setMaxSelectNum(maxSelectNum);
		imageRecyclerView.setAdapter(selectedAdapter);
		selectedAdapter.setOnItemClickListener(new MediaGridAdapter.MediaItemClickListener() {
			@Override
			public void onItemClick(int position, View v) {

				// The size check keeps get(position) from running on an empty list.
				if (selectedMedia.size() > 0) {
					LocalMedia media = selectedMedia.get(position);
					String pictureType = media.getPictureType();
					int mediaType = PictureMimeType.pictureToVideo(pictureType);
					switch (mediaType) {
						case PictureConfig.TYPE_IMAGE:
							// 预览图片
							PictureSelector.create(VideoBookingActivity.this)
									.externalPicturePreview(position, selectedMedia);
							break;
						case PictureConfig.TYPE_VIDEO:
							// 预览视频
							PictureSelector.create(VideoBookingActivity.this).externalPictureVideo(media.getPath());
							break;
						case PictureConfig.TYPE_AUDIO:
							// 预览音频
							PictureSelector.create(VideoBookingActivity.this).externalPictureAudio(media.getPath());
							break;
					}
				}
			}
		});
	}

	/**
	 * Restores full window opacity after showPickerPopup dimmed it to half.
	 */
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1.0f;
			getWindow().setAttributes(lp);
		}
	};

	/**
	 * Shared by the album, camera and cancel rows of the picker popup. Every click ends in
	 * dismissPopup, so cancel needs no case of its own.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_album:
					PictureSelectionModel pictureSelectionModel =
							PictureSelector.create(VideoBookingActivity.this)
									.openGallery(PictureMimeType.ofImage())
									.maxSelectNum(maxSelectNum)
									.minSelectNum(1)
									.imageSpanCount(4)
									.selectionMode(PictureConfig.MULTIPLE);

					// Album and camera both use request code PictureConfig.CHOOSE_REQUEST, which onActivityResult matches.
					// Cancel only dismisses.
					pictureSelectionModel.forResult(PictureConfig.CHOOSE_REQUEST);

					break;
				case R.id.tv_camera:
					PictureSelectionModel pictureSelectionModel2 = PictureSelector.create(VideoBookingActivity.this).openCamera(PictureMimeType.ofImage());
					pictureSelectionModel2.forResult(PictureConfig.CHOOSE_REQUEST);
					break;
				default:
					break;
			}

			dismissPopup();
		}
	};

	/**
	 * Builds a new popup on every call and dims the window; dismissListener undoes the dimming
	 * when the popup closes.
	 */
	private void showPickerPopup() {

		View pickerPopupView = View.inflate(this, R.layout.layout_bottom_dialog, null);

		TextView albumButton = (TextView) pickerPopupView.findViewById(R.id.tv_album);
		TextView cameraButton = (TextView) pickerPopupView.findViewById(R.id.tv_camera);
		TextView cancelButton = (TextView) pickerPopupView.findViewById(R.id.tv_cancel);

		bottomPopup = new PopupWindow(pickerPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		bottomPopup.setOutsideTouchable(true);
		bottomPopup.setFocusable(true);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);

		bottomPopup.setOnDismissListener(dismissListener);

		bottomPopup.setAnimationStyle(R.style.main_menu_animStyle);
		bottomPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

		albumButton.setOnClickListener(clickListener);
		cameraButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);

	}

	// 关闭窗口
	public void dismissPopup() {
		// bottomPopup is set to null after dismissing, so a repeated call does nothing until
		// showPickerPopup creates a new one.
		if (null != bottomPopup && bottomPopup.isShowing()) {
			bottomPopup.dismiss();
			bottomPopup = null;
		}
	}

	/**
	 * 处理Activity的返回值
	 * @param requestCode the integer request code originally supplied to
	 *                    startActivityForResult(), allowing you to identify who this
	 *                    result came from.
	 * @param resultCode the integer result code returned by the child activity
	 *                   through its setResult().
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are ignored. A photo result with pickMode 1 fills the complaint text; a
		// picture selector result runs the ID card flow.
		super.onActivityResult(requestCode, resultCode, data);
		// 处理返回的结果
		if (resultCode == RESULT_OK) {

			// pickMode 1 is set only by photoButton, and this branch takes the photo dialog's result
			// (REQUEST_CODE) only. The recognised words go into the complaint text, not the identity fields.
			if (pickMode == 1 && requestCode == REQUEST_CODE) {  //拍照
				// The returned path has its "/my_images/" segment swapped for
				// "/storage/emulated/0/" before the file is read.
				String imagePath = data.getStringExtra("TakePhotosActivity_image").replace("/my_images/", "/storage/emulated/0/");

				progressDialog = ProgressDialog.show(this, "图片内容识别中", "图片内容识别中,请稍后...", false, true);

				Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

				// The image is sent to OCR as Base64 after downsampling and JPEG compression.
				String img = bitmapToBase64(imagePath);

				//百度OCR识别
				Retrofit retrofit = new Retrofit.Builder().baseUrl(ServerUrls.baiduOcrUrl).addConverterFactory(GsonConverterFactory.create()).build();

				PetitionApi api = retrofit.create(PetitionApi.class);
				//token,img,front,网络异步请求
				final Call<BaiduInfo> ocrCall = api.recognizeImage(baiduToken, img, "true");

				ocrCall.enqueue(new retrofit2.Callback<BaiduInfo>() {
					@Override
					public void onFailure(Call<BaiduInfo> call, Throwable t) {
						progressDialog.cancel();
						new AlertDialog.Builder(VideoBookingActivity.this).setTitle("提示").setMessage("识别失败，请重试").setIcon(R.drawable.remind).create().show();
					}

					@Override
					public void onResponse(Call<BaiduInfo> call, retrofit2.Response<BaiduInfo> response) {
						if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }

						// Recognised lines are joined with no separator and replace the whole
						// complaint text.
						String contentString = "";
						for (int i = 0; i < response.body().getWords_result().size(); i++) {
							contentString = contentString + response.body().getWords_result().get(i).getWords();
						}

						contentInput.setText(contentString);

						progressDialog.cancel();

					}
				});
				// Reset right after the request is queued, so the next result takes the picture
				// selector path.
				pickMode = 0;
			} else {
				//切换至图片选择
				if (requestCode == PictureConfig.CHOOSE_REQUEST) {
					// 图片选择结果回调
					List<LocalMedia> imgs = PictureSelector.obtainMultipleResult(data);

					// New picks are appended, and the OCR below always reads the first entry of
					// the list, not the newest one.
					selectedMedia.addAll(imgs);
					String imagePath = selectedMedia.get(0).getPath();

					progressDialog = ProgressDialog.show(this, "图片内容识别中", "图片内容识别中,请稍后...", false, true);
					Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
					String img = bitmapToBase64(imagePath);

					//百度OCR识别
					// 构造Retrofit实例
					Retrofit retrofit = new Retrofit.Builder().baseUrl(ServerUrls.baiduOcrUrl).addConverterFactory(GsonConverterFactory.create()).build();
					PetitionApi api = retrofit.create(PetitionApi.class);
					//token,img,front,网络异步请求
					final Call<BaiduInfo> ocrCall = api.recognizeImage(baiduToken, img, "true");
					ocrCall.enqueue(new retrofit2.Callback<BaiduInfo>() {
						@Override
						public void onFailure(Call<BaiduInfo> call, Throwable t) {
							progressDialog.cancel();
							new AlertDialog.Builder(VideoBookingActivity.this).setTitle("提示").setMessage("识别失败，请重试").setIcon(R.drawable.remind).create().show();
						}

						@Override
						public void onResponse(Call<BaiduInfo> call, retrofit2.Response<BaiduInfo> response) {
							try {
								idNumber = response.body().getWords_result().get(0).getWords().substring(2);
								name = response.body().getWords_result().get(5).getWords().substring(6);

								//性别
								String genderText = response.body().getWords_result().get(1).getWords().substring(2, 3);
								//地址
								String addressStart = response.body().getWords_result().get(3).getWords().substring(5);
								String addressRest = response.body().getWords_result().get(4).getWords();

								address = addressStart + addressRest;

								// Any gender text other than "男" gives 2.
								if (genderText.equals("男")) {
									gender = 1;
								} else {
									gender = 2;
								}

								// This type value is sent with the name and ID number to look up
								// an unhandled complaint.
								complainType = "2";

								Retrofit retrofit = new Retrofit.Builder().baseUrl(ServerUrls.userManageCnUrl).addConverterFactory(GsonConverterFactory.create()).build();

								PetitionApi api = retrofit.create(PetitionApi.class);
								final Call<complaintReback> unhandledCall = api.getUnhandledComplaint(name, idNumber, complainType);
								unhandledCall.enqueue(new retrofit2.Callback<complaintReback>() {
									@Override
									public void onFailure(Call<complaintReback> call, Throwable t) {
									}

									@Override
									public void onResponse(Call<complaintReback> call, final retrofit2.Response<complaintReback> response) {
										if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }

										if (response.body().getCode().equals("200")) {

											// Only when the first record's dataFlag is "0" is the
											// user asked; confirming copies its content, phone and
											// complaintId into the form, so a later submit sends
											// that id.
											if (response.body().getData().size() > 0 && "0".equals(response.body().getData().get(0).getDataFlag())) {
												new AlertDialog.Builder(VideoBookingActivity.this).setTitle("提示").setMessage("是否回填未处理信息").setPositiveButton("确认", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {

														contentInput.setText(response.body().getData().get(0).getComplaintContent());
														phoneInput.setText(response.body().getData().get(0).getPhone());
														complaintId = response.body().getData().get(0).getComplaintId();
													}
												}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {

													}
												}).setCancelable(false).create().show();
											}
										} else {
											// A non-200 answer empties idNumber, so the save check
											// blocks submission until a new scan.
											new AlertDialog.Builder(VideoBookingActivity.this).setTitle("提示").setMessage(response.body().getMsg()).setIcon(R.drawable.remind).create().show();
											progressDialog.cancel();
											idNumber = "";
										}
									}
								});
								// The progress dialog closes as soon as the lookup is queued,
								// without waiting for its answer.
								progressDialog.cancel();
							} catch (Exception e) {
								progressDialog.cancel();
								new AlertDialog.Builder(VideoBookingActivity.this).setTitle("提示").setMessage("识别失败，请重试").setIcon(R.drawable.remind).create().show();

								Intent intent2 = new Intent(VideoBookingActivity.this, MainActivity.class);
								startActivity(intent2);
							}
						}
					});

                    File file = new File(selectedMedia.get(0).getPath());
                    RequestBody fileType = RequestBody.create(MediaType.parse("image/png"), file);
					MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), fileType);


					//展示图片
					selectedAdapter.setData(selectedMedia);
					selectedAdapter.notifyDataSetChanged();
				}
			}
		}
	}

}
