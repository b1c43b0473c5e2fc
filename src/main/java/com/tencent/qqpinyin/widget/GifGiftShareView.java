/*
 * Fills in and shows a gift share overlay inside UserCenterActivity. The overlay has a looping
 * video, static image or animated GIF background, the user's round avatar with an animated gift
 * icon, and a button for each installed share target. The constructor prepares the share payload
 * from GiftEventManager and the given query, then show wires content, icon, buttons and touch
 * handling in turn. For video, a surface callback creates the MediaPlayer and waits until the
 * surface view has drawn its preview. It then posts to a handler that loads and starts the file;
 * the path, holder and player are fields shared across these steps.
 */
package com.tencent.qqpinyin.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.UserCenterActivity;
import com.tencent.qqpinyin.custom_skin.util.SkinStyleUtils;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.event.GiftEventManager;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinData;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.manager.SkinShareUtils;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.widge.QQSurfaceView;
import com.tencent.qqpinyin.util.AppUtils;
import com.tencent.qqpinyin.util.BitmapUtils;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.Base64;
import com.tencent.qqpinyin.util.ShareHelper;
import com.tencent.qqpinyin.widget.gifview.GifView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GifGiftShareView implements View.OnClickListener, QQSurfaceView.PreviewDrawCompleteListener
{
    private UserCenterActivity activity;
    private SkinShareUtils.ShareInfo mShareBean = null;

    /**
     * Built with the default constructor, so it runs on the looper of the thread that creates this
     * object. Any message loads videoPath into the current player: reset, set the file descriptor,
     * prepare synchronously, set looping, then register a prepared listener that calls start.
     * Failures are printed and playback is skipped.
     */
    private Handler mUiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                File file = new File(videoPath);
                FileInputStream fis = new FileInputStream(file);
                player.reset();
                player.setDataSource(fis.getFD());
                player.prepare();
                player.setLooping(true);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    public void onPrepared(MediaPlayer player)
                    {
                        player.start();
                    }
                });
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            super.handleMessage(msg);
        }
    };

    public GifGiftShareView(Activity act, String query)
    {
        // Any other Activity type fails this cast, so callers must pass a UserCenterActivity.
        activity = (UserCenterActivity) act;

        initShareBean(query);
    }

    private void initShareBean(String query)
    {
        GiftEventManager unlockManager = GiftEventManager.getInstance();
        SkinData record = SkinManager.getInstance(activity).getCurrentSkinRecord();

        String shareUrl = unlockManager.getLinkUrl();
        // With an empty link URL no payload is built, and mShareBean stays null for every share
        // button.
        if (!TextUtils.isEmpty(shareUrl))
        {
            mShareBean = new SkinShareUtils.ShareInfo(record.skinName, null, shareUrl, false);
            User user = SettingsManager.getInstance().getUserInfo();
            // The user's name is wrapped in corner brackets and followed by the gift subtitle to
            // form the share title.
            String contentFormat = "「%s」" + unlockManager.getSubtitle();
            mShareBean.shareTitle = String.format(contentFormat, user.getName());
            // The query's bytes, in the platform default charset, are Base64-encoded and appended
            // as the q parameter to the manager's title value.
            mShareBean.shareUrlOverride = unlockManager.getTitle() + "?q="
                    + Base64.encode(query.getBytes());
            mShareBean.shareContent = unlockManager.getIconUrl();
        }
    }

    public void show(View shareView)
    {
        boolean weChat = ShareHelper.isWeChatInstalled(activity);
        boolean qq = ShareHelper.isQQInstalled(activity);
        boolean weiBo = ShareHelper.isWeiboInstalled(activity);
        // Any one of the three apps is enough to show the overlay; with none installed nothing is
        // set up or shown.
        boolean hasWeChat = weChat || qq || weiBo;
        if (hasWeChat)
        {
            // Content, icon, buttons and touch are all wired before the view is made visible.
            initContentShow(shareView);
            initUserIcon(shareView);
            initShareViewEvent(shareView);
            initTouchEvent(shareView);
            shareView.setVisibility(View.VISIBLE);
            activity.hideGiftIconDelayed();
        }
    }

    private void initTouchEvent(View shareView)
    {
        // A touch that reaches the overlay root dismisses it.
        shareView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                activity.hideGiftShare();
                return true;
            }
        });

        View findView = findView(shareView, R.id.iv_bg);
        // The background and gift icon consume their own touches, so touching them does not reach
        // the root listener and does not dismiss.
        findView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        View giftIcon = findView(shareView, R.id.iv_icon);
        giftIcon.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return true;
            }
        });
    }

    private void initUserIcon(View shareView)
    {
        final ImageView iv_portarit = findView(shareView, R.id.iv_portarit);
        ImageView iv_icon = findView(shareView, R.id.iv_icon);

        // The avatar is read from a path under the app's data directory; if it cannot be decoded,
        // the portrait keeps its existing image.
        Bitmap bm = BitmapFactory.decodeFile(activity.getApplicationInfo().dataDir
                + activity.getString(R.string.user_face_path));
        if (bm != null)
        {
            iv_portarit.setImageBitmap(BitmapHelper.toCircleAvatar(bm));
        }

        GiftEventManager unlockManager = GiftEventManager.getInstance();
        AnimationDrawable animation = unlockManager.buildAnimation(false);
        if (animation != null)
        {
            final AnimationDrawable qqad = animation;
            iv_icon.setImageDrawable(qqad);
            // Starting is posted so it runs on a later UI pass, after the drawable has been set on
            // the view.
            iv_icon.post(new Runnable()
            {
                @Override
                public void run()
                {
                    qqad.start();
                }
            });
        }
        // The decoded avatar is recycled once its circular version has been set.
        if (bm != null)
        {
            bm.recycle();
        }
    }

    private void initContentShow(View shareView)
    {
        ImageView iv_bg = findView(shareView, R.id.iv_bg);
        GifView gifIv = findView(shareView, R.id.gf_usercenter_bg);
        QQSurfaceView svVideo = findView(shareView, R.id.sv_uc_bg);

        GiftEventManager unlockManager = GiftEventManager.getInstance();
        String imagePath = unlockManager.getImagePath();
        String videoPath = unlockManager.getIconPath();

        // Video is chosen only for a non-empty path ending in mp4 on a screen that is not small.
        // Otherwise the image path's suffix, checked case-sensitively, picks the PNG or GIF
        // branch. With neither suffix, all three views keep their existing visibility.
        if (!TextUtils.isEmpty(videoPath) && !AppUtils.isSmallScreen() && videoPath.endsWith("mp4"))
        {
            svVideo.setVisibility(View.VISIBLE);
            gifIv.setVisibility(View.GONE);
            // The image view is made invisible rather than gone, so it still takes its place in
            // the layout.
            iv_bg.setVisibility(View.INVISIBLE);

            initVideoContent(svVideo, iv_bg, videoPath, imagePath);
        }
        else if (imagePath.endsWith(".png"))
        {
            Bitmap bitmap = unlockManager.getStaticIcon();
            iv_bg.setVisibility(View.VISIBLE);
            gifIv.setVisibility(View.GONE);
            svVideo.setVisibility(View.GONE);

            initStaticContentShow(iv_bg, bitmap);
        }
        else if (imagePath.endsWith(".gif"))
        {
            svVideo.setVisibility(View.GONE);
            iv_bg.setVisibility(View.GONE);
            gifIv.setVisibility(View.VISIBLE);

            initGifContentShow(gifIv);
        }
    }

    /**
     * Shared by the surface callback, onPreviewDrawComplete and mUiHandler: the path is set before
     * the surface exists, and the player is created in surfaceCreated and released in
     * surfaceDestroyed.
     */
    String videoPath;
    SurfaceHolder surfaceHolder;
    MediaPlayer player;

    private void initVideoContent(final QQSurfaceView svVideo, ImageView preview,
            String videoPath, String previewPath)
    {
        this.videoPath = videoPath;
        // The preview image sets the surface's size; if it cannot be decoded, no surface callback
        // is added and the video is never played.
        Bitmap bitmap = createPreview(previewPath);
        if (bitmap == null)
        {
            return;
        }

        // Sizes on this path are ordered height first, then width.
        int[] previewSize = new int[] {
                bitmap.getHeight(), bitmap.getWidth(),
        };
        // Example: a preview 600 wide by 400 high, on a 1080px short side where 50 dp is 150px,
        // becomes 930 wide and 620 high.
        previewSize = scaleByScreenWidth(previewSize);
        Drawable preDrawable = new BitmapDrawable(bitmap);
        // The drawn preview is 8px narrower than the surface.
        preDrawable.setBounds(0, 0, previewSize[1] - 8, previewSize[0]);
        svVideo.setDrawable(preDrawable);

        RelativeLayout.LayoutParams svParams = (RelativeLayout.LayoutParams) svVideo.getLayoutParams();
        svParams.height = previewSize[0];
        svParams.width = previewSize[1];

        surfaceHolder = svVideo.getHolder();
        // The surface stays below the window and uses a transparent format, so views layered over
        // it remain visible.
        svVideo.setZOrderOnTop(false);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(new SurfaceHolder.Callback()
        {

            public void surfaceDestroyed(SurfaceHolder holder)
            {
                if (player != null)
                {
                    if (player.isPlaying())
                    {
                        player.stop();
                    }
                    player.release();
                }
            }

            public void surfaceCreated(SurfaceHolder holder)
            {
                // A new player is made for each surface creation and bound to this holder; it is
                // stopped if playing and released when the surface is destroyed.
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDisplay(surfaceHolder);

                // Playback waits for the preview to be drawn: if it has not been drawn yet, this
                // object is registered to be told; otherwise loading starts now.
                if (!svVideo.getPreviewStatus())
                {
                    svVideo.setOnPreviewDrawCompleteListener(GifGiftShareView.this);
                }
                else
                {
                    onPreviewDrawComplete();
                }
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {
            }
        });
    }

    private int[] scaleByScreenWidth(int[] size)
    {
        // Available width is the screen's short side less 50 dp; the height keeps the input's
        // aspect ratio.
        int widthMax = SkinStyleUtils.getScreenShortSide(activity)
                - SkinStyleUtils.dpToPx(QQPYInputMethodApplication.getAppContext(), 50f);
        float scaledHeight = widthMax * 1f / size[1] * size[0];
        return new int[] {
                (int) scaledHeight, widthMax,
        };
    }

    @Override
    public void onPreviewDrawComplete()
    {
        // Loading is handed to mUiHandler instead of being done inside the callback.
        mUiHandler.sendEmptyMessage(0);
    }

    /**
     * Decodes the file into the image view and returns its height and width, in that order.
     */
    private int[] initPreview(ImageView ivPre, String path)
    {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int[] size = new int[] {
                bitmap.getHeight(), bitmap.getWidth(),
        };

        ivPre.setImageBitmap(bitmap);
        return size;
    }

    private Bitmap createPreview(String path)
    {
        return BitmapFactory.decodeFile(path);
    }

    private void initGifContentShow(GifView gifIv)
    {
        GiftEventManager unlockManager = GiftEventManager.getInstance();
        String imagePath = unlockManager.getImagePath();
        try
        {
            // This suffix check ignores case, unlike the branch choice in initContentShow; a
            // missing file leaves the GIF view empty.
            if (imagePath.toLowerCase().endsWith(".gif"))
            {
                File file = new File(imagePath);
                if (file.exists())
                {
                    gifIv.setGifImage(new FileInputStream(file));
                    // getTargetSize takes and returns width first, then height, the reverse of the
                    // video path's order.
                    int[] size = getTargetSize(gifIv.getGifWidth(), gifIv.getGifHeight());
                    gifIv.setShowDimension(size[0], size[1]);
                    gifIv.showAnimation();
                }
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void initStaticContentShow(ImageView imageView, Bitmap staticIcon)
    {
        if (staticIcon == null)
        {
            return;
        }
        int[] size = getTargetSize(staticIcon.getWidth(), staticIcon.getHeight());
        // Scaling uses no filtering; the source bitmap is recycled once the scaled one is set.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(staticIcon, size[0], size[1], false);

        imageView.setImageBitmap(scaledBitmap);
        if (staticIcon != null)
        {
            staticIcon.recycle();
        }
    }

    private int[] getTargetSize(int gWidth, int gHeight)
    {
        // Target width is the screen width less 25 dp on each side. Example: 1080px at 3x density
        // gives 1080 - 150 = 930, so a 300 by 200 source scales by 3.1 to 930 by 620.
        int width = com.tencent.qqpinyin.common.api.util.ScreenUtils.getScreenSize(activity)[0] - DensityUtils.dpToPx(activity, 25.0F) * 2;
        float scale = width * 1f / gWidth;
        return new int[] {
                width, (int) (scale * gHeight)
        };
    }

    protected <T extends View> T findView(View rootView, int viewId)
    {
        // Unchecked cast: the type is inferred from the assignment, and a view of another type
        // fails there with a ClassCastException.
        return (T) rootView.findViewById(viewId);
    }

    private void initShareViewEvent(View shareView)
    {
        View wx = findView(shareView, R.id.iv_share_weixin);
        View wxFriends = findView(shareView, R.id.iv_share_friends);
        View wb = findView(shareView, R.id.iv_share_weibo);
        View qq = findView(shareView, R.id.iv_share_qq);
        View qZone = findView(shareView, R.id.iv_share_qqzone);
        View close = findView(shareView, R.id.iv_keyeaster_close);

        // All six views share onClick, which tells them apart by id.
        wx.setOnClickListener(this);
        wxFriends.setOnClickListener(this);
        wb.setOnClickListener(this);
        qq.setOnClickListener(this);
        qZone.setOnClickListener(this);
        close.setOnClickListener(this);

        // Buttons for a missing app are hidden: no WeChat hides chat and moments, no QQ hides QQ
        // and QZone, no Weibo hides Weibo.
        boolean weChat = ShareHelper.isWeChatInstalled(activity);
        if (!weChat)
        {
            wx.setVisibility(View.GONE);
            wxFriends.setVisibility(View.GONE);
        }

        boolean qq2 = ShareHelper.isQQInstalled(activity);
        if (!qq2)
        {
            qq.setVisibility(View.GONE);
            qZone.setVisibility(View.GONE);
        }

        boolean weibo = ShareHelper.isWeiboInstalled(activity);
        if (!weibo)
        {
            wb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Each share target sends the common code 124 and then its own code before sharing the
            // prepared payload.
            case R.id.iv_share_weixin:
                SettingProcessBroadcastReceiver.sendSettingBroadcast(activity, 124);
                SettingProcessBroadcastReceiver.sendSettingBroadcast(activity, 125);
                SkinShareUtils.shareToWeChat(activity, mShareBean);
                break;

            case R.id.iv_share_friends:
                SettingProcessBroadcastReceiver.sendSettingBroadcast(activity, 124);
                SettingProcessBroadcastReceiver.sendSettingBroadcast(activity, 126);
                SkinShareUtils.shareToWeChatMoments(activity, mShareBean);
                break;

            case R.id.iv_share_weibo:
                SettingProcessBroadcastReceiver.sendSettingBroadcast(activity, 124);
                SettingProcessBroadcastReceiver.sendSettingBroadcast(activity, 127);
                SkinShareUtils.shareToWeibo(activity, mShareBean);
                break;

            case R.id.iv_share_qq:
                SettingProcessBroadcastReceiver.sendSettingBroadcast(activity, 124);
                SettingProcessBroadcastReceiver.sendSettingBroadcast(activity, 128);
                SkinShareUtils.shareToQQ(activity, mShareBean);
                break;

            case R.id.iv_share_qqzone:
                SettingProcessBroadcastReceiver.sendSettingBroadcast(activity, 124);
                SettingProcessBroadcastReceiver.sendSettingBroadcast(activity, 129);
                SkinShareUtils.shareToQZone(activity, mShareBean);
                break;

            // Close dismisses the overlay through the activity.
            case R.id.iv_keyeaster_close:
                activity.hideGiftShare();
                break;
        }
    }
}
