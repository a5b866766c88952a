/*
 * Serves as the home screen: a nine-entry menu grid that opens the query, complaint, booking, news
 * and reply screens, plus a background reminder for a booked video meeting. A daemon Timer
 * re-reads the stored booking date and time every ten seconds. When 5, 3 or 1 whole minutes
 * remain, it asks on the UI thread whether to join. Confirming starts login on a worker thread: a
 * Retrofit lookup by phone and ID number yields a room number, then comes the NemoSDK account
 * login, then makeCall, and a successful call opens XyCallActivity. The network receiver and the
 * timer are started in onCreate and stopped in onDestroy.
 */
package com.rallefen.petition.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.log.L;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvirex.sdk.otf.ConnectNemoCallback;
import com.valvirex.sdk.otf.LoginResponseData;
import com.valvirex.sdk.otf.MakeCallResponse;
import com.valvirex.sdk.otf.NemoSDK;
import com.zaldafen.mppclient.behavior.AppStopTracker;
import com.rallefen.petition.api.PetitionApi;
import com.rallefen.petition.api.ServerUrls;
import com.rallefen.petition.enetity.UserCenter;
import com.rallefen.petition.utils.IndexMenuAdapter;
import com.rallefen.petition.utils.NetworkChangeReceiver;
import com.rallefen.videopetition.XyCallActivity;
import com.rallefen.videopetition.utils.TextUtils;
import com.xylink.sdk.sample.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends AppCompatActivity implements DialogInterface.OnClickListener  {

    private GridView menuGrid;
    private IndexMenuAdapter gridAdapter;
    private ImageView backImage;
    /**
     * Room returned by the lookup for code "200". It is written in onResponse before the SDK
     * login, then read by makeCall, getRecordingUri and the XyCallActivity extra.
     */
    private String roomNumber;

    private ProgressDialog loginDialog;
    private ProgressDialog callDialog;
    private NemoSDK nemoSdk;
    private BroadcastReceiver networkReceiver;

    private Timer timer;
    // The minute count last prompted for, so each of 5, 3 and 1 prompts once.
    private Long promptedMinutes;
    /**
     * Booking date and time and the user's ID card and phone, refreshed from the "user"
     * preferences on every timer tick, on the timer thread. loginTask reads phone and idCard when
     * it runs, so it uses whatever the latest tick stored.
     */
    String date;
    String time;
    String idCard;
    String phone;

    /**
     * The receiver instance is created here so that onCreate can register it and onDestroy can
     * unregister the very same object.
     */
    public MainActivity(){
        nemoSdk = NemoSDK.getInstance();
        networkReceiver = new NetworkChangeReceiver();
    }

    /**
     * Required by the implemented interface; it only logs the button index.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        System.out.println("点击事件:"+which);
    }

    /**
     * Run on a new Thread from the reminder dialog, so the login request is started off the UI
     * thread.
     */
    Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            login(phone,idCard);
        }
    };

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone into epoch milliseconds. On a
     * ParseException it prints the trace and returns null instead of throwing.
     */
    public Long parseTime(String time){
        try{
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return format.parse(time).getTime();
        }
        catch (ParseException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requested together at startup; checkAndRequestPermissions asks only when at least one of
     * them is missing.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.CALL_PHONE
    };

    /**
     * Rebuilt on each check with the entries not yet granted. requestCode 100 tags the request so
     * that onRequestPermissionsResult can recognise its answer.
     */
    List<String> pendingPermissions = new ArrayList<String>();
    private final int requestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(networkReceiver, intentFilter);
        menuGrid = findViewById(R.id.menu_grid);
        gridAdapter = new IndexMenuAdapter(this);
        menuGrid.setAdapter(gridAdapter);

        backImage = findViewById(R.id.tv_back);
        // The back arrow is hidden; the back key is handled in onKeyDown instead.
        backImage.setVisibility(View.INVISIBLE);

        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Positions 0 to 8 map to screens. NewsActivity is told which list to show by type
                // 1, 2 or 3, and ReplyListActivity by type 4 or 5. Any other position leaves
                // intent null, and nothing starts.
                switch (position) {
                    case 0:
                        intent = new Intent(MainActivity.this, QueryActivity.class);
                        break;
                    case 1:
                        intent = new Intent(MainActivity.this, ComplaintActivity.class);
                        break;
                    case 2:
                        intent = new Intent(MainActivity.this, BillPresentationActivity.class);
                        break;
                    case 3:
                        intent = new Intent(MainActivity.this, VideoBookingActivity.class);
                        break;
                    case 4:
                        intent = new Intent(MainActivity.this, NewsActivity.class);
                        intent.putExtra("type", 1);
                        break;
                    case 5:
                        intent = new Intent(MainActivity.this, NewsActivity.class);
                        intent.putExtra("type", 2);
                        break;
                    case 6:
                        intent = new Intent(MainActivity.this, ReplyListActivity.class);
                        intent.putExtra("type", 4);
                        break;
                    case 7:
                        intent = new Intent(MainActivity.this, ReplyListActivity.class);
                        intent.putExtra("type", 5);
                        break;
                    case 8:
                        intent = new Intent(MainActivity.this, NewsActivity.class);
                        intent.putExtra("type", 3);
                        break;

                }
                if (intent != null) {
                    startActivity(intent);
                }
                System.out.println(position);
            }
        });
        checkAndRequestPermissions();

        // A daemon timer (true), so its thread does not keep the process alive. The task runs at
        // once and then every 10000 ms until it is cancelled below or in onDestroy.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Preferences are re-read on each tick, so a booking written after onCreate is
                // picked up on the next tick. A missing phone or ID falls back to a fixed default
                // string, not to an empty one.
                SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                phone= sp.getString("iphone", "defaultname");
                idCard=sp.getString("idcard","0");
                date=sp.getString("date", "");
                time=sp.getString("time", "");
                // Without both a date and a time there is nothing to remind about, so the tick
                // ends early and the timer keeps running.
                if(date.isEmpty()){
                    return;
                }
                if(time.isEmpty()){
                    return;
                }
                // Only the first five characters of the stored time are used, and the seconds are
                // forced to zero: a time of "09:30:15" gives a string ending in " 09:30:00".
                String pDate = date+" "+ time.substring(0, 5)+":00";
                //转换为时间戳
                Long start = parseTime(pDate);
                Date now=new Date();
                // Formatting now and parsing it back drops the milliseconds, so both timestamps
                // are whole seconds in the same time zone.
                SimpleDateFormat dfnow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String nowText=dfnow.format(now);
                Long nowMillis = parseTime(nowText);
                // Long division truncates toward zero. At 3 min 30 s before the start,
                // 210000/60000 = 3. At 30 s before or 30 s after the start, the result is 0 either
                // way. So the negative branch is reached only once the start is at least a full
                // minute past.
                Long minutesLeft = (start - nowMillis)/60000;

                Long oneMinute = new Long(1);
                Long threeMinutes = new Long(3);
                Long fiveMinutes = new Long(5);
                Long zeroMinutes =new Long(0);
                // equals compares the boxed values. With a 10-second period, each of these minute
                // values holds for several ticks, but only its first tick prompts.
                if((minutesLeft.equals(oneMinute) || minutesLeft.equals(threeMinutes)  || minutesLeft.equals(fiveMinutes)) && !minutesLeft.equals(promptedMinutes)){
                    promptedMinutes = minutesLeft;
                    // The dialog is built and shown on the UI thread; this timer thread goes on
                    // ticking.
                    runOnUiThread(() -> new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage("是否进入视频会议").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After logging, it starts login only when TextUtils reports neither
                            // phone nor ID as empty. Otherwise the dialog just closes and the
                            // timer keeps running, so a later 3- or 1-minute tick can prompt
                            // again.
                            System.out.println("点击确认进入到方法");
                            System.out.println(start);
                            System.out.println(phone);
                            System.out.println(idCard);
                            System.out.println(now+" "+time);

                            if (TextUtils.isEmpty(phone)) {
                                return;
                            }
                            if (TextUtils.isEmpty(idCard)) {
                                return;
                            }
                            // Login runs off the UI thread; cancelling the timer stops any further
                            // prompts for this booking.
                            new Thread(loginTask).start();
                            timer.cancel();
                            System.out.println("定时器取消");
                        }
                    }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        // Cancel does nothing, so the timer keeps running and the next listed
                        // minute still prompts.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setCancelable(false).create().show());
                }else if(minutesLeft<zeroMinutes) {
                    // The start is a full minute or more in the past, so the reminder is over and
                    // the timer is stopped.
                    timer.cancel();
                    System.out.println("定时器取消");
                }
                else {
                    // minutesLeft == 0 and any difference other than 1, 3 or 5 is only logged.
                    System.out.println("时间相差："+minutesLeft+"分钟");
                }
            }
        }, 0, 10000);
    }


    /**
     * check and request permission
     */
    private void checkAndRequestPermissions() {
        // Cleared first so repeated checks don't pile up entries. Below API 23 nothing is added,
        // so no request is made.
        this.pendingPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(permissions[i]);//add pending request permission
            }
        }

        if (this.pendingPermissions.size() > 0) {
            // When any permission is missing, the whole permissions array is requested, not only
            // the pending entries.
            ActivityCompat.requestPermissions(this, permissions, this.requestCode);
        }
    }


    /**
     * request the permission result
     *
     * @param requestCode  requestCode
     * @param permissions  permission
     * @param grantResults grant result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == this.requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
            }
        }
    }

    /**
     * login nemo server
     */
    private void login(final String phoneNumber,final  String idNumber) {
        // Retrofit's enqueue returns at once. On Android it delivers onResponse and onFailure on
        // the main thread, which is why the "202" dialog and the failure toast are built directly
        // there.
        try {

            // A new Retrofit client is built on each call, against ServerUrls.xyLinkUrl, with Gson
            // decoding the reply into UserCenter.
            Retrofit retrofit=new Retrofit.Builder()
                    .baseUrl(ServerUrls.xyLinkUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            PetitionApi api=retrofit.create(PetitionApi.class);
            Call<UserCenter> call=api.getAddressBook(phoneNumber, idNumber);

            call.enqueue(new Callback<UserCenter>() {
                @Override
                public void onResponse(Call<UserCenter> call, Response<UserCenter> response) {
                    // Outcome by body and code. No body: routed to onFailure with the HTTP status.
                    // Null code or "201": only logged. "200": SDK login, then the call. "202": a
                    // wait dialog. Any other code: nothing happens.
                    if(response.body()!=null) {
                        if(response.body().getCode() != null && !response.body().getCode().equals("201")){
                    if (response.body().getCode().equals("200")) {

                        // Stored in the field before login, because the SDK callbacks that read it
                        // run later.
                        roomNumber=response.body().getRoomNUmber();
                        System.out.println(roomNumber);
                        try{
                        // Logs into the SDK with the same phone and ID used for the lookup; every
                        // outcome arrives through this callback.
                        nemoSdk.loginExternalAccount(phoneNumber, idNumber, new ConnectNemoCallback() {
                            @Override
                            public void onFailed(final int code) {
                                dismissLoginDialog();
                                L.e("MainActivity", "登录失败，错误码：" + code);
                                try {
                                    // Toasts are posted with runOnUiThread so they show whatever
                                    // thread the SDK calls back on.
                                    runOnUiThread(() -> Toast.makeText(MainActivity.this, "登录失败，错误码：" +code, Toast.LENGTH_SHORT).show());
                                } catch (Exception e) {
                                    L.e("MainActivity", e.getMessage());
                                }
                            }

                            @Override
                            public void onNetworkTopologyDetectionFinished(LoginResponseData responseData) {
                                L.i("MainActivity", "net detect onNetworkTopologyDetectionFinished 1");
                                try {
                                    runOnUiThread(() -> Toast.makeText(MainActivity.this, "探测完成", Toast.LENGTH_SHORT).show());
                                } catch (Exception e) {
                                    L.e("MainActivity", e.getMessage());
                                }
                            }

                            @Override
                            public void onSuccess(LoginResponseData responseData, boolean needDetect) {
                                dismissLoginDialog();
                                L.i("MainActivity", "登录成功，号码为：" + responseData);
                                try {
                                    String message = "登录成功";
                                    // needDetect only changes the toast text; the call is placed
                                    // either way.
                                    if (needDetect) {
                                        message += ", 需要探测网络";
                                    }
                                    String finalMessage = message;
                                    runOnUiThread(() -> Toast.makeText(MainActivity.this, finalMessage, Toast.LENGTH_SHORT).show());
                                } catch (Exception e) {
                                    L.e("MainActivity", e.getMessage());
                                }

                                // Dials the looked-up room, with an empty second argument, as soon
                                // as login succeeds.
                                NemoSDK.getInstance().makeCall(roomNumber, "", new MakeCallResponse() {
                                    @Override
                                    public void onCallFail(final int code, final String msg) {
                                        // Observable.just(0).observeOn(mainThread) only moves the
                                        // dialog dismissal and toast onto the main thread; the
                                        // emitted 0 is ignored.
                                        Observable.just(0).observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Consumer<Integer>() {
                                                    @Override
                                                    public void accept(Integer integer) throws Exception {
                                                        dismissCallDialog();
                                                        Toast.makeText(MainActivity.this, "llllError Code: " + code + ", msg: " + msg, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onCallSuccess() {
                                        L.i("MainActivity", "success go XyCallActivity");
                                        dismissCallDialog();
                                        Intent intent = new Intent(MainActivity.this, XyCallActivity.class);
                                        intent.putExtra("number", roomNumber);
                                        startActivity(intent);

                                    }
                                });

                                // Issued straight after makeCall is requested, without waiting for
                                // the call outcome.
                                NemoSDK.getInstance().getRecordingUri(roomNumber);

                            }
                        });
                        }catch (Exception e){
                            // Exceptions thrown synchronously by loginExternalAccount are printed
                            // here and go no further.
                            e.printStackTrace();
                        }
                    } else if (response.body().getCode().equals("202")) {
                            // Confirm starts MainActivity again with a plain Intent; cancel only
                            // closes the dialog.
                            new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage("会议室暂无空缺，请稍等......").setIcon(R.drawable.remind).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();

                        }
                    }
                        else {
                            System.out.println("暂无用户信息，请重新登录。");

                        }
                    }
                    else {
                        System.out.println("暂无用户信息");
                        // A missing body, as Retrofit gives for a non-2xx status, is handed to
                        // onFailure as an IOException naming the HTTP code. The user then sees the
                        // same toast as for a connection error.
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }

                }

                @Override
                public void onFailure(Call<UserCenter> call, Throwable t) {
                    System.out.println("连接失败");
                    Toast.makeText(MainActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){
            Log.e("MainActivity", e.toString());
        }
    }

    /**
     * Nulls the reference after dismissing, so a second call does nothing.
     */
    private void dismissCallDialog() {
        if(callDialog != null && callDialog.isShowing()) {
            callDialog.dismiss();
            callDialog = null;
        }
    }

    /**
     * Unlike dismissCallDialog, it keeps the reference, and a dialog that is not showing is left
     * alone.
     */
    private void dismissLoginDialog() {
        if(loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
        // No more meeting prompts once this screen is gone.
        timer.cancel();
        try {
            // Any exception from the stop report is swallowed, so it cannot interrupt destruction.
            AppStopTracker.getInstance().reportAppStop();
        } catch (Exception e) {
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press sends the user to the launcher and consumes the event. This
        // activity is not finished, so its timer keeps running in the background. Repeats from a
        // held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
