/*
 * Decides on launch whether to show a swipeable guide or a short splash screen, then hands off to
 * LoginActivity. loadViewLayout reads the "config" preferences and the package version code to set
 * flag and pick the layout. findViewById and processLogic build the pager only when flag is true,
 * so onCreate must call them in that order. The guide's start or skip button clears "loginState",
 * so later launches of the same version take the splash path. On both paths, LodingDB copies the
 * database files from assets on a worker thread if the main file is missing or empty.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppContext;
import com.galdarix.internet.conditioner.v2.app.common.AssetCopyUtil;
import com.itotem.loghandler.Log;

import java.io.File;
import java.util.ArrayList;

public class SplashActivity extends Activity {
    /**
     * Version code of the running package, set by loadViewLayout and written to preferences by
     * saveCurrVerNum.
     */
    private int curr_ver_num = 0;
    private SharedPreferences sp;
    /**
     * Runs on the main thread when the splash timer thread posts its message; it opens
     * LoginActivity without the fromspalash extra and finishes this activity, so Back does not
     * return to the splash.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();

        };
    };

    // 定义ArrayList<View>集合，用于存放滑动的View对象
    private ArrayList<View> views;
    private ViewPager mViewPager;

    // 引导页面
    private View view1, view2, view3, view4, view5, view6;
    /**
     * Page indicator dots, one per guide page; mPage5 is hidden unless in Chinese mode, matching
     * the sixth page that addView adds only then.
     */
    private ImageView mPage0;
    private ImageView mPage1;
    private ImageView mPage2;
    private ImageView mPage3;
    private ImageView mPage4;
    private ImageView mPage5;
    /**
     * True when the guide pager should be shown instead of the timed splash; set in loadViewLayout
     * and read by findViewById and processLogic.
     */
    private boolean flag;

    private File file;
    /**
     * 数据库文件路径路径
     */
    private static final String FILEPATH = "/data/data/com.galdarix.internet.conditioner.v2/files/haiercity.db";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: loadViewLayout sets flag and the content view that findViewById searches,
        // and processLogic needs the mViewPager that findViewById assigns.
        loadViewLayout();
        findViewById();
        processLogic();
    }

    protected void processLogic() {
        LodingDB();
        // The database check above runs on both paths; only the guide path builds the pager.
        if (flag) {
            boolean isChina = ((AppContext) getApplication()).isChinese();
            addView(isChina);
            PagerAdapter mPagerAdapter = new PagerAdapter() {

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    // instantiateItem returns the page View itself as the key object, so an
                    // identity comparison is enough.
                    return arg0 == arg1;
                }

                @Override
                public int getCount() {
                    return views.size();
                }

                @Override
                public void destroyItem(View container, int position,
                        Object object) {
                    ((ViewPager) container).removeView(views.get(position));
                }

                @Override
                public Object instantiateItem(View container, int position) {

                    View view = views.get(position);
                    boolean isChinese = ((AppContext) getApplication())
                            .isChinese();
                    // Listeners are attached each time a page is instantiated, replacing any
                    // earlier listener on the same reused button.
                    setclick(isChinese, position, view);
                    ((ViewPager) container).addView(views.get(position));

                    return views.get(position);
                }

                private void setclick(boolean isChinese, int position,
                        View view) {
                    // The last page holds the start button: index 5 of six pages in Chinese mode,
                    // index 4 of five otherwise, where the button is also made visible.
                    if (isChinese) {
                        if (position == 5) {
                            Button start_btn = (Button) view
                                    .findViewById(R.id.start_Btn);
                            start_btn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    saveAndStartActivity();
                                }
                            });
                        }
                    } else if (position == 4) {
                        Button start_btn = (Button) view
                                .findViewById(R.id.start_Btn);
                        start_btn.setVisibility(View.VISIBLE);
                        start_btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                saveAndStartActivity();
                            }
                        });
                    }
                    // The first page has a skip button that ends the guide the same way as the
                    // start button.
                    if (position == 0) {
                        Button skip_btn = (Button) view
                                .findViewById(R.id.skip_btn);
                        skip_btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                saveAndStartActivity();
                            }
                        });
                    }
                }
            };
            // 绑定适配器
            mViewPager.setAdapter(mPagerAdapter);
        }

    }

    protected void findViewById() {
        if (flag) {
            mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
            mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

            mPage0 = (ImageView) findViewById(R.id.page0);
            mPage1 = (ImageView) findViewById(R.id.page1);
            mPage2 = (ImageView) findViewById(R.id.page2);
            mPage3 = (ImageView) findViewById(R.id.page3);
            mPage4 = (ImageView) findViewById(R.id.page4);
            mPage5 = (ImageView) findViewById(R.id.page5);
            AppContext app = (AppContext) getApplication();
            mPage5.setVisibility(app.isChinese() ? View.VISIBLE : View.GONE);
        }

    }

    protected void loadViewLayout() {
        // loginState defaults to true, so a fresh install or cleared data shows the guide even
        // before the version check below.
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        flag = sp.getBoolean("loginState", true);
        int last_start_ver_num = sp.getInt("last_start_ver_num", 0);
        curr_ver_num = getVersion();
        // Example: a stored 3 with a current 4 forces the guide and records 4; a stored 4 with a
        // current 4 leaves flag as saved. A stored 0 means no version was ever recorded.
        if (last_start_ver_num == 0 || curr_ver_num > last_start_ver_num) {
            flag = true;
            // The version is recorded now rather than when the guide ends; if the guide is left
            // early, loginState stays as it was, so the guide can still reappear.
            saveCurrVerNum();
        }
        if (flag) {
            Log.i("set layout", "R.layout.specification");
            setContentView(R.layout.specification);

        } else {
            Log.i("set layout", "R.layout.splash");
            setContentView(R.layout.splash);// 设置闪屏

            // Waits about one second off the main thread, then posts to handler, which does the
            // navigation on the main thread.
            new Thread() {
                public void run() {

                    try {
                        Thread.sleep(1000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Message msg = Message.obtain();
                    handler.sendMessage(msg);

                };
            }.start();
        }

    }

    /**
     * 检查数据库文件，如果没有，则拷贝到files目录下
     */
    public void LodingDB() {

        file = new File(FILEPATH);

        // A file of zero length is treated like a missing one and triggers a fresh copy of both
        // database files.
        if (!file.exists() || file.length() <= 0) {
            // The copy runs on a worker thread and onCreate does not wait for it, so the files may
            // not be in place yet when the next screen opens.
            new Thread() {
                public void run() {
                    boolean result = AssetCopyUtil.copyFile(
                            getApplicationContext(), "haiercity.db",
                            "haiercity.db");
                    if (result)
                        Log.i("SplashActivity", "copy is ok");
                    else
                        Log.i("SplashActivity", "copy is error");
                    // The second database is copied only together with the first, whenever the
                    // first needs copying; only the first result is logged.
                    AssetCopyUtil.copyFile(getApplicationContext(),
                            "haiercity_en.db", "haiercity_en.db");
                };
            }.start();
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

            // Only the selected dot and its immediate neighbours are updated; for example,
            // selecting page 3 marks dot 3 focused and dots 2 and 4 unfocused.
            switch (arg0) {
            case 0:
                mPage0.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_indicator_focused));
                mPage1.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_indicator_unfocused));

                break;
            case 1:
                mPage1.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_indicator_focused));
                mPage0.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_indicator_unfocused));
                mPage2.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_indicator_unfocused));
                break;
            case 2:
                mPage2.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_indicator_focused));
                mPage1.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_indicator_unfocused));
                mPage3.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_indicator_unfocused));
                break;
            case 3:
                mPage3.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_indicator_focused));
                mPage4.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_indicator_unfocused));
                mPage2.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_indicator_unfocused));
                break;
            case 4:
                mPage4.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_indicator_focused));
                mPage3.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_indicator_unfocused));
                mPage5.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_indicator_unfocused));
                break;
            case 5:
                mPage5.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_indicator_focused));
                mPage4.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_indicator_unfocused));
            default:
                break;
            }
        }
    }

    /**
     * 将当前的版本号保存起来
     */
    private void saveCurrVerNum() {
        // Reloads the same "config" preferences if sp has not been assigned yet.
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("last_start_ver_num", curr_ver_num);
        // commit writes synchronously, so the stored version is saved before loadViewLayout goes
        // on to choose the layout.
        edit.commit();
    }

    /**
     * 得到应用的版本号
     * 
     * @return
     */
    private int getVersion() {
        PackageManager pm = getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package cannot be found, 1 is used; with a stored 0 that still counts as a
            // first launch, and against a stored 1 or more it never forces the guide.
            versionCode = 1;
        }
        return versionCode;
    }

    /**
     * 给ViewPager添加View元素
     */
    public void addView(boolean isChina) {
        LayoutInflater mLi = LayoutInflater.from(this);
        view1 = mLi.inflate(R.layout.spl1, null);
        view2 = mLi.inflate(R.layout.spl2, null);
        view3 = mLi.inflate(R.layout.spl3, null);
        view4 = mLi.inflate(R.layout.spl4, null);
        view5 = mLi.inflate(R.layout.spl5, null);
        if (isChina) {
            view6 = mLi.inflate(R.layout.spl6, null);
        }

        // Pages are added in order spl1 to spl5, then spl6 only in Chinese mode, so the indices
        // match those checked in setclick and onPageSelected.
        views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        views.add(view5);
        if (isChina) {
            views.add(view6);
        }
    }

    private void saveAndStartActivity() {
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Clearing loginState makes later launches of this version take the timed splash path.
        edit.putBoolean("loginState", false);
        edit.commit();
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        // Unlike the splash timer path, this path marks LoginActivity as reached from the guide
        // with the fromspalash extra.
        intent.putExtra("fromspalash", true);
        startActivity(intent);
        finish();
    }
}
