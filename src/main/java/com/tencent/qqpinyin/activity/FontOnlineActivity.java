/*
 * Shows the online font catalogue fetched by a FontListTask on a background thread. The task
 * reports to the handler. Code 0 carries a Bundle whose "font_list" Bundles are copied into
 * fontBundles, converted to FontItem objects in fonts, and shown through a FontOnLineAdapter that
 * shares the fonts list and the handler. Codes -1 to -3 show the network error view, -4 toasts a
 * download failure, -5 marks the chosen item and 0xff starts a login. Tapping the error view
 * starts another load, and tapping an item makes the stored matching font current.
 */
package com.tencent.qqpinyin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.thirdfont.FontItem;
import com.tencent.qqpinyin.thirdfont.FontListTask;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.thirdfont.FontOnLineAdapter;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FontOnlineActivity extends CustomTitleBarActivity implements LoginListener {

    private ListView fontListView = null;
    /**
     * The adapter holds this same list, so it is only cleared and refilled in place, never
     * reassigned.
     */
    private List<FontItem> fonts = new ArrayList<FontItem>(); // 在线字体
    /**
     * Raw Bundles of the last received list, kept so that onResume can rebuild fonts from them.
     */
    private ArrayList<Bundle> fontBundles = new ArrayList<Bundle>();
    private FontOnLineAdapter adapter;
    private LinearLayout networkErrorView = null;
    private LinearLayout loadingView = null;
    private FontListTask fontLoader;
    /**
     * Created on the main thread during construction, so messages from the loader thread are
     * handled there and may update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: { // 读到了结果
                    // 加载完毕
                    loadingView.setVisibility(View.GONE);

                    Bundle data = (Bundle) msg.obj;
                    // A missing list only hides the loading view; the current fonts and views stay
                    // as they are.
                    ArrayList<Bundle> list = data.getParcelableArrayList("font_list");
                    if (null != list) {
                        fontBundles.clear();
                        fontBundles.addAll(list);
                        loadFontsFromBundles();
                        if (null != fonts && 0 != fonts.size()) {
                            // The adapter is built on the first non-empty result. Later results
                            // only notify it, since it already holds fonts.
                            if (null == adapter) {
                                adapter = new FontOnLineAdapter(FontOnlineActivity.this, handler, fonts);
                                fontListView.setAdapter(adapter);
                            } else if (null != adapter) {
                                adapter.notifyDataSetChanged();
                            }
                            fontListView.setVisibility(View.VISIBLE);
                            networkErrorView.setVisibility(View.GONE);
                        } else {
                            showNetworkError();
                        }
                    }
                }
                break;

                case -1:
                case -2:
                case -3: { // 网络问题
                    loadingView.setVisibility(View.GONE);
                    showNetworkError();
                }
                break;
                case -4: { // 下载问题
                    ToastUtil.makeText(FontOnlineActivity.this, "下载异常，请稍后重试！！", Toast.LENGTH_SHORT).show();
                }
                break;
                // arg1 is the list position sent by the item click listener.
                case -5: { // 设置当前字体
                    if (adapter != null)
                        adapter.setChooseInvisible(msg.arg1);
                }
                break;
                // obj must be a Button. It is kept in loginButton after the login flow is started
                // with this activity as listener.
                case 0xff: {
                    AccountApi.Holder.getInstance(FontOnlineActivity.this).login(FontOnlineActivity.this);
                    loginButton = (Button)msg.obj;
                }
                break;
            }
            super.handleMessage(msg);
        }
    };
    private Button loginButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.font_online);

        initViews();

        // 日志上报pingback
        SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 24);
    }

    /**
     * Both lists are emptied so that a later onResume rebuilds nothing stale. The adapter is not
     * notified here, since its list is hidden.
     */
    protected void showNetworkError() {
        fonts.clear();
        fontBundles.clear();
        fontListView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one FontItem per Bundle, in order. With no Bundles the method returns and fonts keeps
     * its old content. Keys absent from a Bundle give null strings and zero numbers. The two
     * language flags are true only for the exact value 1, so isContainCh 2 gives containsChinese
     * false.
     */
    protected void loadFontsFromBundles() {
        if (null != fontBundles && 0 < fontBundles.size()) {
            fonts.clear();
            for (int i = 0; i < fontBundles.size(); i++) {
                FontItem fontItem = new FontItem();
                Bundle fontBundle = fontBundles.get(i);
                fontItem.filePath = fontBundle.getString("fontUrl");
                fontItem.fileName = fontBundle.getString("fontFileName");
                fontItem.fontName = fontBundle.getString("fontName");
                fontItem.preDownloadUrl = fontBundle.getString("fontPreDownloadUrl");
                fontItem.dirPath = fontBundle.getString("fontSettings");
                fontItem.size = fontBundle.getInt("fontSize");
                fontItem.parentName = fontBundle.getString("fontParentName");
                fontItem.containsChinese = 1 == fontBundle.getInt("isContainCh");
                fontItem.containsEnglish = 1 == fontBundle.getInt("isContainEn");
                fontItem.price = fontBundle.getFloat("price");
                fontItem.twoCode = fontBundle.getString("twoCode");
                fontItem.author = fontBundle.getString("author");
                fontItem.updateTime = fontBundle.getString("updateTime");
                fontItem.contact = fontBundle.getString("contact");
                fontItem.description = fontBundle.getString("dis");
                fontItem.downloadNum = fontBundle.getInt("downloadNum");
                fontItem.type = fontBundle.getInt("type");
                fontItem.normalSize = fontBundle.getInt("norSize");
                fontItem.maxSize = fontBundle.getInt("maxSize");
                fontItem.minSize = fontBundle.getInt("minSize");
                fontItem.startVersion = fontBundle.getInt("startVersion");
                fontItem.endVersion = fontBundle.getInt("endVersion");
                fonts.add(fontItem);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Connectivity is checked on every resume. When it is up, the list is rebuilt from the
        // cached Bundles and an adapter is created even if fonts is still empty, so a later result
        // only needs a notify.
        if (DictConfigClient.isNetworkAvailable(this)) {
            fontListView.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
            loadFontsFromBundles();
            if (null == adapter) {
                adapter = new FontOnLineAdapter(this, handler, fonts);
                fontListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        } else {
            fontListView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    private void initViews() {
        fontListView = (ListView) this.findViewById(R.id.font_line_list);
        networkErrorView = (LinearLayout) this.findViewById(R.id.network_error);


        fontListView.setVisibility(View.VISIBLE);
        fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check covers taps that land after showNetworkError has emptied the
                // list.
                if (null != fonts && fonts.size() > position) {
                    FontItem font = fonts.get(position);
                    if (font == null) {
                        return;
                    }
                    // Taps on items for which FontManager returns no stored entry are ignored.
                    FontItem savedFont = (FontItem) FontManager.getInstance().getItem((Object) font);
                    if (savedFont == null) {
                        return;
                    }
                    FontManager.getInstance().setCurrentFont(savedFont);
                    // Selection marking goes through the handler as a -5 message carrying the
                    // position.
                    handler.obtainMessage(-5, position, 0).sendToTarget();
                }
            }
        });
        networkErrorView.setVisibility(View.GONE);
        networkErrorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each tap starts a new thread, and fontLoader keeps only the newest task. The
                // loading view is not shown again for a retry.
                fontLoader = new FontListTask(FontOnlineActivity.this.getApplicationContext(), handler);
                Thread t = new Thread(fontLoader);
                t.setName("mFontOnlineTask");
                t.start();
            }
        });

        loadingView = (LinearLayout) this.findViewById(R.id.full_screen_loading);
        // The loading view stays up until the handler receives code 0 or one of the network codes.
        loadingView.setVisibility(View.VISIBLE);


        // The first load starts as soon as the views exist, before onResume runs.
        fontLoader = new FontListTask(getApplicationContext(), handler);
        Thread x = new Thread(fontLoader);
        x.setName("mFontOnlineTask2");
        x.start();
    }

    @Override
    protected void onDestroy() {
        if (null != adapter) {
            // The adapter's image list is cleared before super.onDestroy runs.
            adapter.clearImageList();
        }
        super.onDestroy();
    }

    @Override
    public void handleLoginSuccess() {
        UserManager.getInstance().addHandler(null);
    }

    @Override
    public void handleLoginError(int statusCode, String errorMsg) {
    }

    @Override
    public void onUserInteraction() {
        // Each user interaction is reported to the monitor before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
