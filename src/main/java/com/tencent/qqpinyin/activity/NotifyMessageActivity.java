/*
 * Lists stored notification messages and lets the user open, delete or mark them read. Messages
 * come from NotifyMessageStore. They are reloaded into a QuickAdapter in onResume, after a
 * read-all, and whenever the content observer sees a change under
 * NotifyMessageProvider.CONTENT_URI. Each row is bound by message type, and a tap goes to
 * singleItemClick. That method marks the message read, then opens the detail activity or a URL
 * depending on the content type and open type. A swipe menu with a single delete item removes the
 * message from both the store and the adapter.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.notifymessage.NotifyMessageItem;
import com.tencent.qqpinyin.notifymessage.NotifyMessageProvider;
import com.tencent.qqpinyin.notifymessage.NotifyMessageStore;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.urihandler.UriHandler;
import com.tencent.qqpinyin.urihandler.UriHandlerFactory;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.widget.swipemenuview.SwipeMenu;
import com.tencent.qqpinyin.widget.swipemenuview.SwipeMenuCreator;
import com.tencent.qqpinyin.widget.swipemenuview.SwipeMenuItem;
import com.tencent.qqpinyin.widget.swipemenuview.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotifyMessageActivity extends BaseActivity implements View.OnClickListener {

    private Handler handler = new Handler();
    private SwipeMenuListView listView;
    private ImageView backButton;
    private TextView readAllButton;

    /**
     * Shared store used for reading, deleting and marking messages; it is set in onCreate before
     * any view or observer uses it.
     */
    private NotifyMessageStore messageManager;
    /**
     * The list last loaded from the store; it is replaced by a fresh getAllMessages() result on
     * every reload, not edited in place.
     */
    List<NotifyMessageItem> messageItems;
    private QuickAdapter<NotifyMessageItem> adapter;

    /**
     * Kept in a field so onDestroy can unregister the same instance it registered.
     */
    private ContentObserver observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notify_message_all);
        messageManager = NotifyMessageStore.getInstance(this);
        messageItems = messageManager.getAllMessages();

        initViews();
        // Callbacks are delivered on the main-thread handler, so the adapter and the button can be
        // touched directly.
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // The observer is created after initViews, so adapter is normally set; the check
                // only guards the refresh.
                if (adapter != null) {
                    messageItems = messageManager.getAllMessages();
                    adapter.replaceAll(messageItems);
                    // Read-all stays enabled only while the store reports at least one unread
                    // message.
                    readAllButton.setEnabled(messageManager.countUnread(false) > 0);
                }
            }
        };
        // Passing true also reports changes to URIs under CONTENT_URI, such as a single message's
        // row.
        getContentResolver().registerContentObserver(NotifyMessageProvider.CONTENT_URI, true,
                observer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up read-state changes made while another screen was open, such as
        // the detail page.
        messageItems = messageManager.getAllMessages();
        adapter.replaceAll(messageItems);
        readAllButton.setEnabled(messageManager.countUnread(false) > 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler, so no
            // observer work runs after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    private void initViews() {
        listView = (SwipeMenuListView) findViewById(R.id.lv_notify_list);
        // Seeded with the list loaded in onCreate; later reloads go through replaceAll.
        adapter = new QuickAdapter<NotifyMessageItem>(this, R.layout.view_list_notify_message,
                messageItems) {
            private View.OnClickListener itemClickListener;
            private float cornerRadius;
            private int strokeWidth;

            @Override
            protected void convert(AdapterHelper helper, NotifyMessageItem item, int position) {
                bindItem(helper, item, position);
            }

            @Override
            protected void init() {
                super.init();
                // Both sizes are scaled once, when the adapter is set up, and reused for every
                // row.
                cornerRadius = AutoLayoutResolver.scaleHeight(8.0F);
                strokeWidth = AutoLayoutResolver.scaleHeight(2.0F);
                // One listener is shared by all rows; the clicked row's message comes from the
                // view tag, not from position.
                itemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        singleItemClick(v);
                    }
                };
            }

            protected void bindItem(AdapterHelper helper, NotifyMessageItem item, int position) {
                String title = item.getTitle();
                // The unread dot is shown only when readStatus is 0.
                helper.setVisible(R.id.v_portrait_unread, item.getReadStatus() == 0);
                // Layers a translucent white rounded rect under a red one inset by strokeWidth on
                // all sides, so the red dot has a white ring strokeWidth thick.
                Drawable[] drawables = new Drawable[] {
                        DrawableFactory.createRoundedRect(0x7fffffff, cornerRadius),
                        new InsetDrawable(DrawableFactory.createRoundedRect(0xffff3838, cornerRadius),
                                strokeWidth)
                };
                helper.setBackground(R.id.v_portrait_unread, new LayerDrawable(drawables));

                helper.setText(R.id.tv_message_time, formatTime(item.getTime()));
                // Only types 1, 4 and 6 set the title, content and icon; a row of any other type
                // gets only the dot and the time.
                switch (item.getType()) {
                    case 1:
                        helper.setText(R.id.tv_message_title, getResources().getString(R.string.notify_message_heart));
                        helper.setText(R.id.tv_message_content, title);
                        helper.setImageResource(R.id.iv_portrait_read, R.drawable.notify_system_message);
                        break;
                    case 4:
                        helper.setText(R.id.tv_message_title, getResources().getString(R.string.notify_message_feedback));
                        helper.setText(R.id.tv_message_content, getResources().getString(R.string.notify_message_feedback_content) + item.getContent());
                        helper.setImageResource(R.id.iv_portrait_read, R.drawable.notify_feedback);
                        break;
                    case 6:
                        helper.setText(R.id.tv_message_title, getResources().getString(R.string.notify_message_system));
                        // A report-feedback message shows its title, two spaces and then its
                        // content; other system messages show only the title.
                        helper.setText(R.id.tv_message_content, title.equals("举报皮肤反馈") ? title + "  " + item.getContent() : title);
                        helper.setImageResource(R.id.iv_portrait_read, R.drawable.notify_system_message);
                        break;
                }
                // Stores the message under the container id as the key, which is the key
                // singleItemClick reads back.
                helper.setTag(R.id.message_click_container, R.id.message_click_container, item);
                helper.setOnClickListener(R.id.message_click_container, itemClickListener);
            }
        };

        listView.setAdapter(adapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFA,
                        0x3D, 0x3F)));
                // 65 dp is converted to pixels for the current screen density.
                deleteItem.setWidth(DensityUtils.dip2px(getApplicationContext(), 65.0F));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, delete: the message is removed from the store,
                // then from the adapter by position, and the deletion is logged.
                switch (index) {
                    case 0:
                        messageManager.deleteMessage(adapter.getItem(position));
                        adapter.remove(position);
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b662");
                }
                return false;
            }
        });
        backButton = (ImageView) findViewById(R.id.ll_back);
        backButton.setOnClickListener(this);
        readAllButton = (TextView) findViewById(R.id.tv_read_all);
        readAllButton.setOnClickListener(this);
        // Starts enabled; onResume then sets it from the real unread count.
        readAllButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back returns RESULT_OK to the caller before finishing.
            case R.id.ll_back:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.tv_read_all:
                // The list is reloaded and the button disabled only when the store reports the
                // update as done.
                boolean r = messageManager.markAllRead();
                if (r) {
                    readAllButton.setEnabled(false);
                    messageItems = messageManager.getAllMessages();
                    adapter.replaceAll(messageItems);
                }
                break;
        }
    }

    /**
     * 今天：显示具体时间，如14:33
     * 昨天：显示昨天
     * 更早：显示年月日，如2015-03-08
     *
     * @param time 需要显示的时间
     * @return 显示时间String
     */
    private String formatTime(long time) {
        long nowTS = System.currentTimeMillis();
        Date now = new Date(nowTS);
        // Subtracts today's elapsed hours, minutes and seconds from now. At 14:33:20, that is
        // 52400 s, which leaves today's midnight. Then 23:10 yesterday shows "昨天", and 09:05 today
        // shows "09:05".
        long cTodayTS = nowTS
                - (now.getHours() * 60 * 60 + now.getMinutes() * 60 + now.getSeconds()) * 1000;
        long cYesterdayTS = cTodayTS - 24 * 60 * 60 * 1000;
        if (time >= cTodayTS) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            return sdf.format(new Date(time));
        }

        if (time >= cYesterdayTS) {
            return "昨天";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(time));
    }

    public void singleItemClick(View v) {
        // The tag set in bindItem; a view with no tag does nothing.
        NotifyMessageItem item = (NotifyMessageItem) v.getTag(R.id.message_click_container);

        if (item == null)
            return;
        int UIType = item.getContentType();
        int openType = item.getOpenType();

        // The message is marked read before any navigation, whatever its content type.
        messageManager.markRead(item);

        // Content types 1 and 2 open the detail page, with type 2 also passing link data. Type 3
        // opens its URL directly. Any other type is only marked read.
        switch (UIType) {
            case 1:
            case 2:
                Intent intent = new Intent(this, NotifyMessageSingleActivity.class);
                Bundle bundle = new Bundle();

                bundle.putInt("id", item.getId());
                bundle.putInt("type", item.getType());
                bundle.putString("title", item.getTitle());
                bundle.putString("content", item.getContent());
                bundle.putInt("contenttype", UIType);
                if (UIType == 2) {
                    bundle.putString("H5", item.getH5Url());
                    bundle.putString("H5Name", item.getH5Name());
                    // An open type of 0 is stored as 1, so the detail page never receives 0.
                    bundle.putInt("openType", openType == 0 ? 1 : openType);
                }

                intent.putExtra("data", bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                break;
            case 3:
                final String url = item.getH5Url();

                if (!TextUtils.isEmpty(url)) {
                    // The same 0-to-1 default: 1 opens the in-app browser, 2 sends an ACTION_VIEW
                    // intent, and 3 hands the URI to a UriHandler.
                    switch (openType == 0 ? 1 : openType) {
                        case 1:
                            BoardEventBean bean = new BoardEventBean();
                            bean.actUrl = url;
                            QQBrowserActivity.startWithEventFrom(this, bean, 102, false);
                            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            break;
                        case 2:
                            // Parsing or starting the external view can throw, for example when no
                            // app handles the URI; the error is printed and the list stays open.
                            try {
                                Uri uri = Uri.parse(url);
                                Intent inte = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(inte);
                                this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 3:
                            UriHandler uriHandler = null;

                            // The factory may return null for a URI it does not handle; the list
                            // finishes either way.
                            uriHandler = UriHandlerFactory.create(Uri.parse(url), this);

                            if (uriHandler != null) {
                                uriHandler.handle();
                            }
                            finish();
                            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            break;
                    }
                }

                break;
        }
    }
}
