/*
 * Shows the app's about screen: the version name, a channel code, a link to the official site and
 * a registration-number link. Taps on the icon and the version text feed one shared counter. A
 * sixth tap within a two-second window starts a background thread that copies, zips and empties,
 * or deletes and copies, log folders under the storage root. The counter and window flag are
 * static and are also cleared by a task on the shared Timer, so both listeners and every instance
 * of this screen share the same tap state.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.log.CrashHandler;
import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;
import com.tencent.qqpinyin.skinstore.helper.SpanUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VersionInfoActivity extends CustomTitleBarActivity {

    private TextView versionView = null;
    private TextView urlView = null;
    private TextView caseNumberView = null;
    private TextView installSourceView = null;
    /**
     * Read from string resources in onCreate and used both as the visible link text and as the URI
     * the link opens.
     */
    private String officialUrl;

    private ImageView iconView = null;

    Context context;

    /**
     * One Timer per activity; its single background thread runs every reset task that either
     * listener schedules.
     */
    Timer timer = new Timer();
    TimerTask resetTask = null;

    /**
     * Static, so taps on any view wired to either listener, in any instance, add to the same
     * count. The reset task writes these from the timer thread, not the UI thread.
     */
    private static int clickCount = 0;
    private static boolean clickWindowActive = false;

    /**
     * Handles taps on both the icon and the version text. While the count is below five, taps only
     * open or extend the window. The next tap runs the branch for whichever view was tapped. For
     * example, five taps within two seconds raise the count from 0 to 5, and a sixth tap before
     * the timer fires triggers the action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // check if in click window and move to end the window if not (timer reset the flag)
            if (clickCount < 5) {
                // Only the first tap of a window schedules a reset, so the two seconds are
                // measured from that tap, not from the latest one.
                if (! clickWindowActive) {
                    clickWindowActive = true;

                    // set up timer and callback
                    resetTask = new TimerTask() {
                        @Override
                        public void run() {
                            clickCount = 0;
                            clickWindowActive = false;
                        }
                    };
                    // After 2000 ms the count drops back to 0 and the next tap opens a new window,
                    // so slow taps never reach the threshold.
                    timer.schedule(resetTask, 2000);
                }
                clickCount++;
            } else if (clickCount >= 5) {
                if (view.getId() == R.id.icon) {
                    // The icon path ends with a slash because file names are appended directly to
                    // it in the worker below.
                    final String debugDir = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/debugCorelog/";
                    // The worker is started only when the debugCorelog folder does not exist at
                    // tap time.
                    if (new File(debugDir).exists() == false) {
                        // The order is copy, then zip, then empty, so the archive captures the
                        // folder before its contents are removed.
                        Thread m = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final String corelogDir = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/corelog/";
                                final String debugDir = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/debugCorelog/";
                                FileUtils.copyDirectoryContents(debugDir, FileUtils.getAppDataDir(VersionInfoActivity.this));
                                FileUtils.copyFileContent(debugDir + "native_crash.txt", CrashHandler.crashLogPath);
                                FileUtils.copyFileContent(debugDir + "activity_mini.txt", corelogDir + "activity_mini.txt");
                                FileUtils.copyFileContent(debugDir + "activity.txt", corelogDir + "activity.txt");
                                FileUtils.copyFileContent(debugDir + "trace.log",
                                        StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/java/trace.log");

                                final String zipFileName = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/debugCorelog.zip";
                                try {
                                    File file = new File(zipFileName);
                                    // An old archive is removed first so zipDirectory writes a
                                    // fresh file instead of meeting an existing one.
                                    if (file.isFile()) {
                                        file.delete();
                                    }
                                    ZipUtil.zipDirectory(debugDir, zipFileName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // This runs even if zipping threw, because that exception is
                                // caught and printed above; the folder is emptied either way.
                                FileUtils.deleteDirectoryContents(debugDir, true);
                            }
                        });
                        m.setName("VersionInfoTask");
                        m.start();
                    }

                    // The channel-code line is revealed on every qualifying icon tap, whether or
                    // not the worker thread was started.
                    installSourceView.setVisibility(View.VISIBLE);

                } else if (view.getId() == R.id.versionNo) {
                    final String debugDir = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/debugCorelog";
                    // The version-text path runs its worker only when the debugCorelog folder
                    // already exists, the opposite condition from the icon path.
                    if (new File(debugDir).exists() == true) {
                        Thread m = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final String dir = FileUtils.getAppDataDir(VersionInfoActivity.this);
                                // The app data directory is emptied before copyDirectoryContents
                                // is called with it and the debugCorelog folder.
                                FileUtils.deleteDirectoryContents(dir, true);
                                try {
                                    FileUtils.copyDirectoryContents(dir, debugDir);
                                    // The toast is built and shown from the worker thread, only
                                    // after the copy call returns without throwing.
                                    Toast toast = ToastUtil.makeText(VersionInfoActivity.this, "正在导入", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        m.setName("VersionInfoTask");
                        m.start();
                    }
                }

                // Only the count is cleared; the window flag stays set until the earlier timer
                // task fires, so taps made meanwhile schedule no new reset.
                clickCount = 0;
            }
        }
    };

    /**
     * Uses the same tap gating as clickListener but checks no view id, uses the application
     * context for the data directory and shows no toast.
     */
    private View.OnClickListener restoreLogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // check if in click window and move to end the window if not (timer reset the flag)
            if (clickCount < 5) {
                if (! clickWindowActive) {
                    clickWindowActive = true;

                    // set up timer and callback
                    resetTask = new TimerTask() {
                        @Override
                        public void run() {
                            clickCount = 0;
                            clickWindowActive = false;
                        }
                    };
                    timer.schedule(resetTask, 2000);
                }
                clickCount++;
            } else if (clickCount >= 5) {

                final String debugDir = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/debugCorelog";
                if (new File(debugDir).exists() == true) {
                    Thread m = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String dir = FileUtils
                                    .getAppDataDir(QQPYInputMethodApplication.getApplictionContext());
                            FileUtils.deleteDirectoryContents(dir, true);
                            try {
                                FileUtils.copyDirectoryContents(dir, debugDir);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    m.setName("VersionInfoTask");
                    m.start();
                }

                clickCount = 0;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version);
        context = this;

        urlView = (TextView) findViewById(R.id.url);
        // INVISIBLE keeps the link's layout space while hiding it when isConnectedAgain is false.
        if (!ReportParamBuilder.getInstance(context).isConnectedAgain()) {
            urlView.setVisibility(TextView.INVISIBLE);
        }
        officialUrl = getResources().getString(R.string.inputmethod_official_url);
        // Opens officialUrl with ACTION_VIEW; failures such as having no app to handle the URI are
        // printed rather than crashing the screen.
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse(officialUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
            }
        };
        // The clickable span covers the whole URL text, since the same string is passed as both
        // the text and the part to link.
        SpannableStringBuilder ssb = SpanUtils.setClickSpan(officialUrl, officialUrl, span);

        urlView.setText(ssb);
        urlView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan; the transparent
        // highlight keeps the tapped link from being tinted.
        urlView.setMovementMethod(LinkMovementMethod.getInstance());

        setupCaseNumber();

        versionView = (TextView)findViewById(R.id.versionNo);

        installSourceView = (TextView)findViewById(R.id.installSource);
        iconView = (ImageView)findViewById(R.id.icon);
        // Both views share one listener, so taps on the icon and on the version text count toward
        // the same window.
        iconView.setOnClickListener(clickListener);
        versionView.setOnClickListener(clickListener);

        try {
            PackageInfo pi = InstalledAppListMonitor.getPackageInfo(getPackageManager(), getPackageName(), PackageManager.GET_CONFIGURATIONS);

            // The version name is appended to whatever label text the layout already gives this
            // view.
            versionView.setText(versionView.getText() + pi.versionName);


            installSourceView.setText(String.format("渠道号 : %s", ReportParamBuilder.getInstance(getApplicationContext()).getOperatorCode()));
        } catch (PackageManager.NameNotFoundException e) {
            // Can't happen.
        }
    }

    /**
     * Builds the registration-number line as a blue clickable span over the whole resource string
     * that opens a fixed web page, with the same error handling as the site link.
     */
    private void setupCaseNumber() {
        caseNumberView = (TextView) findViewById(R.id.tv_case_number);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse("https://beian.miit.gov.cn/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
            }
        };
        String case_url = getResources().getString(
                R.string.about_case_number);
        SpannableStringBuilder sp123 = SpanUtils.setClickSpan(case_url, case_url, span);

        caseNumberView.setText(sp123);
        caseNumberView.setHighlightColor(getResources().getColor(
                android.R.color.transparent));
        caseNumberView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onUserInteraction() {
        // User interaction is reported to SilentCallMonitor before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
