package com.zalvabex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.velvolor.Lock;
import com.velvolor.R;
import com.keep.KeepService;
import com.qq.e.ads.cfg.MultiProcessFlag;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LockScreenActivity extends Activity {
    private static final int msgKey1 = 1;
    protected AQuery $;
    private TextView tv_time;
    private TextView tv_year;
    private TextView tv_week;
    private ImageView imageView;
    private SlideUnlockView slideUnlockView;
    private Vibrator vibrator;
    private RelativeLayout adContainer;
    private Lock lockad;
    private TimeThread timeThread;
    Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.lockscreen_activity_lock_screen);
        initView();
        initData();
        initAd();
        // Started after initView so tv_time is set before the first tick arrives about one second
        // later; onDestroy stops it.
        timeThread = new TimeThread();
        timeThread.start();
        slideUnlockView.setOnUnLockListener(new SlideUnlockView.OnUnLockListener() {
            @Override
            public void setUnLocked(boolean unLock) {
                // Vibrate before finish; reset and hide run after finish() and only affect this
                // instance's view, which is already being closed.
                if (unLock == true) {
                    //系统震动
                    vibrator.vibrate(100);
                    finish();
                    slideUnlockView.reset();
                    slideUnlockView.setVisibility(View.GONE);
                }
            }
        });

    }

    private void initAd() {
        adContainer = (RelativeLayout) this.findViewById(R.id.lock_ad_container);
        adContainer.setVisibility(View.GONE);

        // Set before the ad object is read or loaded, so the ad SDK sees multi-process mode for
        // this process.
        MultiProcessFlag.setMultiProcess(true);
        // May be null if KeepService has not created the ad yet; then no ad is shown or loaded
        // here.
        lockad = KeepService.getLockad();
        $ = new AQuery(this);
        if (null != lockad) {
            // An ad already received is shown at once; otherwise a load is started and the
            // container stays hidden for this screen.
            if (lockad.isReceive) {
                showAD();
            } else {
                Log.e("tag", "lockad is net receive");
                //加载广告
                lockad.load(1);
            }
        } else {
            Log.e("tag", "lockad is null");
        }

    }


    @Override
    public void onDestroy() {
        timeThread.interrupt();
        if (null != lockad) {
            // Loads the next ad on exit, so a later lock screen can find isReceive set and show it
            // without waiting.
            lockad.load(1);
        }
        super.onDestroy();
    }


    /**
     * Requires lockad and its adItem to be non-null; only called after isReceive is checked.
     */
    public void showAD() {
        //展示广告
        findViewById(R.id.lock_ad_container).setVisibility(View.VISIBLE);
        $.id(R.id.img_logo).image(lockad.adItem.getIconUrl(), false, true);
        $.id(R.id.text_name).text(lockad.adItem.getTitle());
        $.id(R.id.text_desc).text(lockad.adItem.getDesc());
        // Exposure is reported with the container only after it has been made visible and filled.
        lockad.adItem.onExposured(findViewById(R.id.lock_ad_container));
        $.id(R.id.lock_ad_container).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockad.adItem.onClicked(v);
                // A click passes the event to the ad and then closes the lock screen.
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // On reuse, a new load starts before isReceive is checked, so an ad received earlier is
        // still shown this time.
        if (null != lockad) {
            lockad.load(1);
            if (lockad.isReceive) {
                showAD();
            }
        }
    }

    private void initView() {
        //通过系统服务,返回系统振动引用对象
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        tv_year = (TextView) findViewById(R.id.tv_year);
        tv_week = (TextView) findViewById(R.id.tv_week);
        tv_time = (TextView) findViewById(R.id.tv_time);
        imageView = (ImageView) findViewById(R.id.imageView);

        slideUnlockView = (SlideUnlockView) findViewById(R.id.slideUnlockView);
        // Minimum width in pixels, not dp.
        slideUnlockView.setMinimumWidth(300);

        imageView.setClickable(true);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //隐藏解锁 View
        slideUnlockView.setVisibility(View.INVISIBLE);

    }


    private void initData() {
        long time = System.currentTimeMillis();
        //年月日,时分秒
        Date date = new Date(time);
        // Only the MM月dd日, HH:mm and EEEE formats reach the views; the rest are logged only. Day
        // names follow the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒 EEE");
        Log.e("time", "=====time1====" + simpleDateFormat.format(date));
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.e("time", "time2=" + simpleDateFormat2.format(date));

        SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("MM月dd日");
        tv_year.setText(simpleDateFormat3.format(date));
        Log.e("time", "time3=" + simpleDateFormat3.format(date));

        SimpleDateFormat simpleDateFormat4 = new SimpleDateFormat("HH:mm");
        tv_time.setText(simpleDateFormat4.format(date));
        Log.e("time", "time4=" + simpleDateFormat4.format(date));

        SimpleDateFormat simpleDateFormat5 = new SimpleDateFormat("EEEE");

        tv_week.setText(simpleDateFormat5.format(date));
        Log.e("time", "time5=" + simpleDateFormat5.format(date));
        SimpleDateFormat simpleDateFormat6 = new SimpleDateFormat("E");
        Log.e("time", "time6=" + simpleDateFormat6.format(date));
    }

    private void init() {
        // Must run before setContentView, otherwise requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets this activity appear over the keyguard; a secure keyguard still asks for
        // credentials when it is dismissed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        //设置参数
        window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.setAttributes(attributes);
        // setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
        // skip the whole block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 以下的两个设置, 在5.0,以上的系统的设备才会有。 否则程序会挂掉
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // 实现全透明, 才能盖住顶部的状态栏, 底部的导航栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    //线程
    public class TimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (true) {
                try {
                    // Ticks once a second, though the shown text changes only once a minute; an
                    // interrupt ends the thread.
                    Thread.sleep(1000);
                    Message message = new Message();
                    message.what = msgKey1;
                    handler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case msgKey1:
                    long time = System.currentTimeMillis();
                    Date date = new Date(time);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    tv_time.setText(simpleDateFormat.format(date));
                    break;
            }
        }

    };

    //处理物理按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back closes the screen; every key is consumed because true is always returned,
        // including volume keys. Home normally never reaches an activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("tag", "===BACK====");
            this.finish();
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            Log.i("tag", "===HOME====");
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            Log.i("tag", "===KEYCODE_MENU====");
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            //增加音量
            Log.i("tag", "===KEYCODE_MENU====");
        }
        Log.i("tag", "===KEYCODE_MENU====   " + keyCode);
        return true;
    }

    //收起状态栏
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Uses reflection because StatusBarManager.collapse is not public API; it runs on every
        // focus change, gained or lost, and any failure is only logged.
        try {
            @SuppressLint("WrongConstant")
            Object service = getSystemService("statusbar");
            Class<?> claz = Class.forName("android.app.StatusBarManager");
            Method method = claz.getMethod("collapse");
            method.invoke(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
