/*
 * Builds and sends shares of quick-phrase collections (cate beans) and of single custom phrases
 * (share items) to QQ, Qzone, WeChat chat, WeChat timeline and Weibo. The QQ and Qzone paths put a
 * title, summary, target URL and image URL into a Bundle and pass it straight to ShareUtils. The
 * WeChat paths load a thumbnail in an HttpAsyncTask, then build a WXMediaMessage around a webpage
 * object in onPostExecute. The Weibo paths draw a full poster bitmap in the task, save it through
 * ScreenshotHelper, and send the saved path with randomly picked text. Both poster renderers share
 * one layout: an asset background, a header, a column of speech bubbles with an 838 px height
 * budget that ends in an ellipsis bubble on overflow, a QR code of the share URL, and a footer.
 */
package com.tencent.qqpinyin.skinstore.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.text.TextDirectionHeuristicsCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseCateShareBean;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseShareItem;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;
import com.tencent.qqpinyin.skinstore.helper.ScreenshotHelper;
import com.tencent.qqpinyin.skinstore.helper.StaticLayoutCompat;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.QrCodeUtils;
import com.tencent.qqpinyin.util.ShareUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Every member is static and the only field is a constant, so calls share no state and can run in
 * any order.
 */
public class QuickPhraseShareHelper {

    // region 常用语合集分享

    public static void shareCateToQq(Activity activity, QuickPhraseCateShareBean cateBean) {
        // A null activity or bean makes the share a silent no-op, and nothing is reported to the
        // caller. The request uses the formatted collection name as title, the collection id in
        // the target URL and the collection logo URL as its image.
        if (activity == null || cateBean == null) {
            return;
        }
        String title = activity.getString(R.string.quick_phrase_cate_share_title, cateBean.cateName);
        String desc = activity.getString(R.string.quick_phrase_cate_share_desc);
        String url = activity.getString(R.string.quick_phrase_cate_share_url, cateBean.cateId);
        String appName = activity.getString(R.string.skin_share_app_name);
        Bundle params = new Bundle();
        // The Bundle keys are plain string literals with no shared constants, so a misspelled key
        // still compiles.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        params.putString("appName", appName);
        params.putString("imageUrl", cateBean.cateLogo);
        // Only ExceptionInInitializerError is caught here, so any other runtime exception from the
        // QQ call reaches the caller. The Qzone variants catch every Exception instead.
        try {
            ShareUtils.shareToQq(activity, params, null);
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }
    }

    public static void shareCateToQzone(Activity activity, QuickPhraseCateShareBean cateBean) {
        // Same request as the QQ share, minus the appName entry, sent through the Qzone entry
        // point.
        if (activity == null || cateBean == null) {
            return;
        }
        String title = activity.getString(R.string.quick_phrase_cate_share_title, cateBean.cateName);
        String desc = activity.getString(R.string.quick_phrase_cate_share_desc);
        String url = activity.getString(R.string.quick_phrase_cate_share_url, cateBean.cateId);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        params.putString("imageUrl", cateBean.cateLogo);
        try {
            ShareUtils.shareToQzone(activity, params, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareCateToWeChat(final Activity activity, final QuickPhraseCateShareBean cateBean) {
        // The logo URL given to execute arrives as strings[0] in doInBackground. The message text
        // is built only in onPostExecute, after the thumbnail attempt has finished.
        if (activity == null || cateBean == null) {
            return;
        }
        // The application context is enough for loading the bitmap. The activity is still captured
        // because onPostExecute resolves strings with it and hands it to the WeChat share call.
        final Context context = activity.getApplicationContext();
        new HttpAsyncTask<String, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... strings) {
                return ShareUtils.loadShareBitmap(context, strings[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                String title = activity.getString(R.string.quick_phrase_cate_share_title, cateBean.cateName);
                String desc = activity.getString(R.string.quick_phrase_cate_share_desc);
                String url = activity.getString(R.string.quick_phrase_cate_share_url, cateBean.cateId);
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpageObject);
                msg.title = title;
                msg.description = desc;
                // A null or recycled thumbnail is left out, so the message is still sent, with no
                // image, when the logo fails to load.
                if (bitmap != null && !bitmap.isRecycled()) {
                    msg.setThumbImage(bitmap);
                }
                // WXSceneSession sends to a single chat. The timeline variant below differs in its
                // scene constant and its text.
                ShareUtils.shareToWeixin(activity, SendMessageToWX.Req.WXSceneSession, msg, null);
            }
        }.execute(cateBean.cateLogo);
    }

    public static void shareCateToWeChatTimeline(final Activity activity, final QuickPhraseCateShareBean cateBean) {
        // Same thumbnail flow as the chat share, but the title is a randomly chosen friends-circle
        // template and there is no separate description.
        if (activity == null || cateBean == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        new HttpAsyncTask<String, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... strings) {
                return ShareUtils.loadShareBitmap(context, strings[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                String url = activity.getString(R.string.quick_phrase_cate_share_url, cateBean.cateId);
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpageObject);
                msg.title = buildCateFriendsShareText(context, cateBean);
                // The description is set to a single space rather than left null or empty.
                msg.description = " ";
                if (bitmap != null && !bitmap.isRecycled()) {
                    msg.setThumbImage(bitmap);
                }
                ShareUtils.shareToWeixin(activity, SendMessageToWX.Req.WXSceneTimeline, msg, null);
            }
        }.execute(cateBean.cateLogo);
    }

    public static void shareCateToWeibo(final Activity activity, final QuickPhraseCateShareBean cateBean) {
        // The task gets the bean itself. Its background step renders the poster and saves it under
        // the name cateId + ".jpg", returning the saved path or an empty value.
        if (activity == null || cateBean == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        new HttpAsyncTask<QuickPhraseCateShareBean, Integer, String>() {
            @Override
            protected String doInBackground(QuickPhraseCateShareBean... cateBeans) {
                QuickPhraseCateShareBean shareBean = cateBeans[0];
                // Rendering happens inside the task because the renderer blocks on Glide downloads
                // and on QR generation.
                Bitmap shareBitmap = renderCateShareImage(context, shareBean);
                return ScreenshotHelper.saveBitmap(context, shareBitmap, shareBean.cateId + ".jpg");
            }

            @Override
            protected void onPostExecute(String shareImage) {
                super.onPostExecute(shareImage);
                // An empty path means rendering or saving produced nothing. The share is then
                // dropped without any message to the user.
                if (TextUtils.isEmpty(shareImage)) {
                    // error
                    return;
                }
                // The Weibo text is built after the image exists, and it embeds the same share URL
                // that the QR code on the image encodes.
                String desc = buildCateWeiboShareText(context, cateBean);
                ShareUtils.shareToWeibo(activity, desc, shareImage);
            }
        }.execute(cateBean);
    }

    private static String buildCateFriendsShareText(Context context, QuickPhraseCateShareBean cateBean) {
        // Picks one template from the string array at random and formats it with the collection
        // name. Any exception, including a format mismatch, leaves the result as an empty string.
        String str = "";
        try {
            String[] descArr = context.getResources().getStringArray(R.array.quick_phrase_cate_share_friends);
            if (descArr != null) {
                // nextInt(length) returns an index from 0 to length - 1; with three templates that
                // is 0, 1 or 2. An empty array makes nextInt throw IllegalArgumentException, which
                // the catch below turns into "".
                String desc = descArr[new Random().nextInt(descArr.length)];
                str = String.format(desc, cateBean.cateName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private static String buildCateWeiboShareText(Context context, QuickPhraseCateShareBean cateBean) {
        // Works like the friends text, but each template gets two arguments in order: the
        // collection name, then the share URL. A template with more placeholders than that throws
        // a format exception and yields "", while extra arguments are ignored.
        String str = "";
        try {
            String[] descArr = context.getResources().getStringArray(R.array.quick_phrase_cate_share_weibo);
            if (descArr != null) {
                String desc = descArr[new Random().nextInt(descArr.length)];
                String url = context.getResources().getString(R.string.quick_phrase_cate_share_url, cateBean.cateId);
                str = String.format(desc, cateBean.cateName, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    private static Bitmap renderCateShareImage(Context context, QuickPhraseCateShareBean cateBean) {
        // A null bean yields a null bitmap, which the caller passes on to saveBitmap as is. All
        // coordinates are absolute pixels. Horizontal text widths are computed against a fixed
        // right edge of 1080, while the QR code and footer follow the real background height.
        if (cateBean == null) {
            return null;
        }
        // loadAssetBitmap returns a mutable ARGB_8888 copy. Canvas can only draw into a mutable
        // bitmap, and the poster is drawn straight onto it and returned.
        Bitmap bgBitmap = loadAssetBitmap(context, "bg_quick_phrase_cate_share.png");

        Canvas canvas = new Canvas(bgBitmap);
        // canvasHeight anchors the bottom block: the QR wrapper sits 54 px above the bottom edge,
        // and the footer lines sit 214 and 132 px above it.
        int canvasHeight = bgBitmap.getHeight();

        // An empty logo URL skips the icon and leaves the header with text only.
        if (!TextUtils.isEmpty(cateBean.cateLogo)) {
            RoundedBorderTransformation roundTransformation = new RoundedBorderTransformation(12,
                    0xccffffff, 3.0F);
            try {
                // Glide's submit().get() blocks until the image is ready and must not run on the
                // main thread. This method is reached only from the Weibo task's doInBackground.
                Bitmap cateIcon = Glide.with(context)
                        .asBitmap()
                        .load(cateBean.cateLogo)
                        .transform(roundTransformation)
                        .submit(152, 152)
                        .get();
                // The 152 px icon at x 72 ends at x 224, and the name starts at x 266, leaving a
                // 42 px gap. A failed load is printed and rendering goes on without the icon.
                canvas.drawBitmap(cateIcon, 72, 75, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(72);
        textPaint.setFakeBoldText(true);
        // The 72 px bold name is cut to 648 px with an ellipsis at the end. Laying it out at the
        // same width keeps it on a single line, from x 266 to 914.
        CharSequence cateName = TextUtils.ellipsize(cateBean.cateName, textPaint, 648, TextUtils.TruncateAt.END);
        StaticLayout cateNameLayout = new StaticLayout(cateName, textPaint, 648, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        // A StaticLayout draws from the canvas origin, so each text block is drawn between
        // save/translate and restore. Without the restore, every later draw would be shifted.
        canvas.save();
        canvas.translate(266, 65);
        cateNameLayout.draw(canvas);
        canvas.restore();

        textPaint.setFakeBoldText(false);
        // With no contributor names, a fixed author credit is drawn on the second header row at y
        // 177, the same row the label and avatars use otherwise.
        if (CollectionUtils.isEmpty(cateBean.userNames)) {
            textPaint.setTextSize(39);
            String author = "by QQ输入法";
            // The layout width is the measured text width, so the short credit never wraps.
            int authorWidth = (int) textPaint.measureText(author);
            StaticLayout authorLayout = new StaticLayout(author, textPaint, authorWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            canvas.save();
            canvas.translate(266, 177);
            authorLayout.draw(canvas);
            canvas.restore();
        } else {
            // left is the x where the count text will start. It stays at 266 if no avatar loads,
            // so the text then overlaps the "by" label.
            float left = 266;
            textPaint.setTextSize(39);
            int labelWidth = (int) textPaint.measureText("by");
            StaticLayout labelLayout = new StaticLayout("by", textPaint, labelWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            canvas.save();
            canvas.translate(266, 177);
            labelLayout.draw(canvas);
            canvas.restore();
            List<Bitmap> userIcons = new ArrayList<>();
            // Each userNames entry is passed as an image URL. Entries that are empty, or that fail
            // to load, simply add no avatar.
            for (String url : cateBean.userNames) {
                Bitmap userIcon = loadRoundedThumbnail(context, url);
                if (userIcon != null) {
                    userIcons.add(userIcon);
                }
            }
            // mergeBitmapsHorizontally recycles every avatar and clears userIcons, so those
            // bitmaps must not be touched after this call.
            Bitmap userIconOverlay = mergeBitmapsHorizontally(userIcons);
            if (userIconOverlay != null) {
                int userIconOverlayWidth = userIconOverlay.getWidth();
                canvas.drawBitmap(userIconOverlay, 312, 177, null);
                // Example: three 51 px avatars merge to 51 * 3 - 12 * 2 = 129 px, drawn from x
                // 312, so left becomes 441 before the 12 px gap is added.
                left = 312 + userIconOverlayWidth;
            }

            int userCount = CollectionUtils.size(cateBean.userNames);
            // userCount counts every name, including those whose avatar failed. More than 4 names
            // selects the "more" string, otherwise the "less" string, and both are formatted with
            // the count.
            int otherCntResId = userCount > 4 ? R.string.quick_phrase_detail_other_more : R.string.quick_phrase_detail_other_less;
            String otherCntText = context.getResources().getString(otherCntResId, userCount);

            textPaint.setTextSize(42);
            left += 12;
            // Continuing the example, left is 453 and the count text may use 1080 - 453 - 90 = 537
            // px before it is ellipsized.
            int otherCntTextLayoutWidth = 1080 - (int) left - 90;
            CharSequence otherCntName = TextUtils.ellipsize(otherCntText, textPaint,
                    otherCntTextLayoutWidth, TextUtils.TruncateAt.END);
            StaticLayout otherCntLayout = new StaticLayout(otherCntName, textPaint,
                    otherCntTextLayoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            canvas.save();
            canvas.translate(left, 177);
            otherCntLayout.draw(canvas);
            canvas.restore();
        }

        // From here the same TextPaint draws the bubble text, purple on white bubbles, so the
        // header's color and size are replaced.
        textPaint.setColor(0xff6942ff);
        textPaint.setTextSize(42);
        List<String> wordContents = cateBean.wordContents;

        Paint bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);
        bubblePaint.setColor(0xffffffff);

        // The tail image is drawn at each bubble's bottom-right corner. If the asset fails to
        // load, the bubbles are drawn without tails.
        Bitmap bubble = loadAssetBitmap(context, "ic_quick_phrase_bubble.png");
        int bubbleLeft = 72;
        int bubbleLeftPadding = 84;
        int bubbleRadius = 42;
        // Text is inset from the bubble's left edge by the corner radius: 72 + 42 = 114.
        float contentLeft = bubbleRadius + bubbleLeft;
        // Path radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners. Only the bottom-right corner is square, and that is where the tail bitmap
        // attaches.
        float[] bubbleRadii = {bubbleRadius, bubbleRadius, bubbleRadius, bubbleRadius,
                0, 0, bubbleRadius, bubbleRadius};
        Path bubblePath = new Path();
        RectF rectF = new RectF();
        // The first bubble's top is y 294 and its text starts 42 px lower. All bubbles, gaps
        // included, must fit in 838 px, so nothing drawn here goes below y 294 + 838 = 1132.
        float top = 294;
        float destY = bubbleRadius + top;
        int destMaxWidth = 852;
        int maxContentHeight = 838;

        int listWrapHeight = 0; // 内容布局总高度
        int contentHeight;     // 每个内容布局高度
        int wrapHeight;        // 每个内容布局高度+左右上下间距
        int bubbleVerticalPadding = 36;

        for (int i = 0; i < wordContents.size(); i++) {
            String content = wordContents.get(i);
            // The layout width is fixed at 852 and includepad is off. Because Layout.getWidth
            // returns the width passed in, every bubble is equally wide whatever the text length.
            StaticLayout contentLayout = new StaticLayout(content, textPaint, destMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

            // Bubble height is text height plus 84, which is 42 of padding above and 42 below. The
            // wrap height adds the 36 px gap before the next bubble.
            contentHeight = contentLayout.getHeight() + bubbleLeftPadding; // 左右padding相等
            wrapHeight = contentHeight + bubbleVerticalPadding;

            // Example: if each item's text is 56 px tall, a wrap is 56 + 84 + 36 = 176. Four items
            // use 704, and a fifth would reach 880 > 838, so it goes to the truncation branch.
            int nextWrapHeight = listWrapHeight + wrapHeight;
            if (nextWrapHeight <= maxContentHeight) {
                // Right edge = 852 + 72 + 84 = 1008 for every bubble, so every tail starts at x
                // 1008.
                float bubbleRight = contentLayout.getWidth() + bubbleLeft + bubbleLeftPadding;
                float bubbleBottom = top + contentLayout.getHeight() + bubbleLeftPadding;
                rectF.set(bubbleLeft, top, bubbleRight, bubbleBottom);
                bubblePath.reset();
                bubblePath.addRoundRect(rectF, bubbleRadii, Path.Direction.CW);
                canvas.drawPath(bubblePath, bubblePaint);
                if (bubble != null) {
                    int bubbleHeight = bubble.getHeight();
                    // The tail's bottom is aligned with the bubble's bottom, and its left edge
                    // sits on the bubble's right edge.
                    canvas.drawBitmap(bubble, rectF.right, rectF.bottom - bubbleHeight, null);
                }

                canvas.save();
                canvas.translate(contentLeft, destY);
                contentLayout.draw(canvas);
                canvas.restore();

                // All three counters move by the same wrap height, so the text origin stays 42 px
                // below each bubble's top.
                listWrapHeight += wrapHeight;
                top += wrapHeight;
                destY += wrapHeight;
            } else {
                // 剩余高度放不下时截断本条内容，并在末尾追加省略号气泡
                StaticLayout ellipsisLayout = new StaticLayout("...", textPaint, 44, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                // The space left for a truncated bubble is the rest of the budget minus one gap
                // and the 84 px bubble padding. Example: after 528 px used, 838 - 528 - 36 - 84 =
                // 190, which with a 56 px line gives 3 lines.
                int maxVisibleHeight = maxContentHeight - listWrapHeight;
                maxVisibleHeight -= bubbleVerticalPadding;
                maxVisibleHeight -= bubbleLeftPadding;
                int maxVisibleLines = maxVisibleHeight / ellipsisLayout.getHeight();
                // If not even one line fits (after 704 px used, 838 - 704 - 120 = 14 px), no
                // partial bubble is drawn and only the ellipsis bubble follows.
                if (maxVisibleLines > 0) {
                    // The item is laid out again at the same 852 px width, capped at the computed
                    // line count and ellipsized at the end, with 852 - 84 = 768 passed as the
                    // ellipsize width.
                    StaticLayout truncatedLayout = StaticLayoutCompat.buildEllipsizedLayout(content, 0, content.length(), textPaint, destMaxWidth,
                            Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false, TextUtils.TruncateAt.END, destMaxWidth - 84,
                            maxVisibleLines, TextDirectionHeuristicsCompat.LTR, 0, 0, 0, null, null);
                    float bubbleRight = truncatedLayout.getWidth() + bubbleLeft + bubbleLeftPadding;
                    float bubbleBottom = top + truncatedLayout.getHeight() + bubbleLeftPadding;
                    rectF.set(bubbleLeft, top, bubbleRight, bubbleBottom);
                    bubblePath.reset();
                    bubblePath.addRoundRect(rectF, bubbleRadii, Path.Direction.CW);
                    canvas.drawPath(bubblePath, bubblePaint);
                    if (bubble != null) {
                        int bubbleHeight = bubble.getHeight();
                        canvas.drawBitmap(bubble, rectF.right, rectF.bottom - bubbleHeight, null);
                    }

                    canvas.save();
                    canvas.translate(contentLeft, destY);
                    truncatedLayout.draw(canvas);
                    canvas.restore();

                    // Advancing by the truncated height plus padding and gap places the ellipsis
                    // bubble below the partial one.
                    top += (truncatedLayout.getHeight() + bubbleLeftPadding + bubbleVerticalPadding);
                    destY += (truncatedLayout.getHeight() + bubbleLeftPadding + bubbleVerticalPadding);
                }

                // The ellipsis bubble sits at x 882 and spans 44 + 84 = 128 px, so it ends at 1010
                // with its tail after that. Its text starts at 882 + 42 = 924.
                float ellipsisBubbleLeft = 882;
                float ellipsisContentLeft = bubbleRadius + ellipsisBubbleLeft;
                float ellipsisBubbleRight = ellipsisLayout.getWidth() + ellipsisBubbleLeft + bubbleLeftPadding;
                float ellipsisBubbleBottom = ellipsisLayout.getHeight() + top + bubbleLeftPadding;

                rectF.set(ellipsisBubbleLeft, top, ellipsisBubbleRight, ellipsisBubbleBottom);
                bubblePath.reset();
                bubblePath.addRoundRect(rectF, bubbleRadii, Path.Direction.CW);
                canvas.drawPath(bubblePath, bubblePaint);
                if (bubble != null) {
                    int bubbleHeight = bubble.getHeight();
                    canvas.drawBitmap(bubble, rectF.right, rectF.bottom - bubbleHeight, null);
                }

                canvas.save();
                canvas.translate(ellipsisContentLeft, destY);
                ellipsisLayout.draw(canvas);
                canvas.restore();
                // The loop stops after the first item that does not fit, so each image has at most
                // one ellipsis bubble and later items are never drawn.
                break;
            }
        }

        bubblePaint.setColor(0xffffffff);
        RectF qrCodeWrapperRectF = new RectF();
        int qrCodeWrapperWidth = 192;
        int qrCodeWrapperHeight = 192;
        // The white QR backing is a 192 px square with 9 px corners, 54 px above the bottom edge
        // at x 72. The code inside is 192 - 2 * 6 = 180 px, inset by 6 on each side.
        int qrCodeWrapperTop = canvasHeight - 54 - qrCodeWrapperHeight;
        int qrCodeWrapperBottom = qrCodeWrapperTop + qrCodeWrapperHeight;
        int qrCodeWrapperLeft = 72;
        int qrCodeWrapperRight = qrCodeWrapperLeft + qrCodeWrapperWidth;

        int qrCodePadding = 6;
        int qrCodeWidth = qrCodeWrapperWidth - qrCodePadding * 2;
        int qrCodeTop = qrCodeWrapperTop + qrCodePadding;
        int qrCodeLeft = qrCodeWrapperLeft + qrCodePadding;

        qrCodeWrapperRectF.set(qrCodeWrapperLeft, qrCodeWrapperTop, qrCodeWrapperRight, qrCodeWrapperBottom);
        canvas.drawRoundRect(qrCodeWrapperRectF, 9, 9, bubblePaint);
        // The QR code encodes the same collection URL used as the share link and in the Weibo
        // text.
        String qrCodeText = context.getResources().getString(R.string.quick_phrase_cate_share_url, cateBean.cateId);
        try {
            // The logo overlay is decoded from assets on every render and passed to
            // createQrCodeBitmap with the 0.256f argument as given.
            Bitmap qrCodeLogo = BitmapFactory.decodeStream(context.getAssets().open("ic_qrcode_logo.png"));
            Bitmap qrCode = QrCodeUtils.createQrCodeBitmap(qrCodeText, qrCodeWidth, qrCodeLogo, 0.256f);
            canvas.drawBitmap(qrCode, qrCodeLeft, qrCodeTop, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The footer starts at x 292, which is 28 px right of the QR backing's right edge at 264.
        // The name is 54 px white, and the description below is 36 px white at alpha 0xb2 (178 of
        // 255) and wraps within 450 px.
        String weiboName = context.getResources().getString(R.string.quick_phrase_cate_weibo_name);
        String weiboDesc = context.getResources().getString(R.string.quick_phrase_cate_weibo_desc);
        int weiboNameLeft = 292;
        int weiboNameTop = canvasHeight - 214;
        textPaint.setTextSize(54);
        textPaint.setColor(0xffffffff);
        StaticLayout weiboNameLayout = new StaticLayout(weiboName, textPaint, 720, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        canvas.save();
        canvas.translate(weiboNameLeft, weiboNameTop);
        weiboNameLayout.draw(canvas);
        canvas.restore();

        textPaint.setTextSize(36);
        textPaint.setColor(0xb2ffffff);
        StaticLayout weiboDescLayout = new StaticLayout(weiboDesc, textPaint, 450, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        canvas.save();
        canvas.translate(weiboNameLeft, canvasHeight - 132);
        weiboDescLayout.draw(canvas);
        canvas.restore();

        // The mutated background bitmap itself is returned. The caller saves it as a JPEG.
        return bgBitmap;
    }

    private static Bitmap mergeBitmapsHorizontally(List<Bitmap> bitmaps) {
        // A null or empty list returns null, and the caller then keeps the count text at x 266.
        // Each later bitmap overlaps the previous one by 12 px, and destLeftMap records each
        // bitmap's right edge by index.
        if (bitmaps == null || bitmaps.isEmpty()) {
            return null;
        }

        int imageCount = bitmaps.size();
        SparseIntArray destLeftMap = new SparseIntArray(imageCount);
        int destWidth = 0;
        int destHeight = 0;
        int indexOffset = 12;

        int i = 0;
        for (Bitmap bitmap : bitmaps) {
            int width = bitmap.getWidth();
            // Example: widths 51, 51, 51 give right edges 51, 90 and 129, so the left positions
            // are 0, 39 and 78 and the total width is 129.
            destWidth += width;
            if (i != 0) {
                destWidth -= indexOffset;
            }

            int height = bitmap.getHeight();
            // The merged height is that of the tallest bitmap. Every bitmap is drawn at y 0, so
            // shorter ones stay top-aligned.
            if (height > destHeight) {
                destHeight = height;
            }

            destLeftMap.put(i, destWidth);
            i++;
        }

        Bitmap mergedBitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mergedBitmap);
        // DST_OVER draws new pixels behind those already present. From the second bitmap on, each
        // one goes under its left neighbour, so earlier avatars stay on top in the 12 px overlaps.
        PorterDuffXfermode overlayXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
        Paint paintOverlay = new Paint(Paint.ANTI_ALIAS_FLAG);

        i = 0;
        for (Bitmap bitmap : bitmaps) {
            // The first bitmap is drawn with the plain anti-aliased paint because the canvas is
            // still empty. The xfermode is then set once and kept for the rest of the loop.
            if (i != 0) {
                paintOverlay.setXfermode(overlayXfermode);
            }
            float left = destLeftMap.get(i) - bitmap.getWidth();
            canvas.drawBitmap(bitmap, left, 0, paintOverlay);
            // Each input is recycled right after it is drawn, so this method takes ownership of
            // every bitmap in the list.
            BitmapHelper.recycleBitmap(bitmap);
            i++;
        }

        // Clearing the caller's list keeps it from holding bitmaps that are already recycled.
        bitmaps.clear();

        return mergedBitmap;
    }

    private static Bitmap loadRoundedThumbnail(Context context, String url) {
        // An empty URL returns null without a request. Otherwise Glide blocks for a 51 x 51 image
        // with a rounded border, and any exception is printed and yields null.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        RoundedBorderTransformation roundTransformation = new RoundedBorderTransformation(26,
                0xffffffff, 1);
        Bitmap thumbnail = null;
        try {
            thumbnail = Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .transform(roundTransformation)
                    .submit(51, 51)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbnail;
    }

    // endregion

    // region 自定义常用语分享

    public static void shareWordToQq(Activity activity, QuickPhraseShareItem item) {
        // The title comes from the author, the summary from the name, and the target URL is
        // formatted with iconUrl. The image is always the fixed APP_LOGO_URL, never an image of
        // the item itself.
        if (activity == null || item == null) {
            return;
        }
        String title = activity.getString(R.string.quick_phrase_word_share_title, item.author);
        String desc = activity.getString(R.string.quick_phrase_word_share_desc, item.name);
        String url = activity.getString(R.string.quick_phrase_word_share_url, item.iconUrl);
        String appName = activity.getString(R.string.skin_share_app_name);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        params.putString("appName", appName);
        // Every word share, on every channel, uses this one constant logo address.
        params.putString("imageUrl", APP_LOGO_URL);
        try {
            ShareUtils.shareToQq(activity, params, null);
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }
    }

    public static void shareWordToQzone(Activity activity, QuickPhraseShareItem item) {
        // Same request as the word QQ share, minus appName, sent to Qzone. Any Exception is caught
        // and printed.
        if (activity == null || item == null) {
            return;
        }
        String title = activity.getString(R.string.quick_phrase_word_share_title, item.author);
        String desc = activity.getString(R.string.quick_phrase_word_share_desc, item.name);
        String url = activity.getString(R.string.quick_phrase_word_share_url, item.iconUrl);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        params.putString("imageUrl", APP_LOGO_URL);
        try {
            ShareUtils.shareToQzone(activity, params, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareWordToWeChat(final Activity activity, final QuickPhraseShareItem item) {
        // Same flow as the collection WeChat share, but the thumbnail loaded in the background is
        // always the constant app logo.
        if (activity == null || item == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        new HttpAsyncTask<String, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... strings) {
                return ShareUtils.loadShareBitmap(context, strings[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                String title = activity.getString(R.string.quick_phrase_word_share_title, item.author);
                String desc = activity.getString(R.string.quick_phrase_word_share_desc, item.name);
                String url = activity.getString(R.string.quick_phrase_word_share_url, item.iconUrl);
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpageObject);
                msg.title = title;
                msg.description = desc;
                if (bitmap != null && !bitmap.isRecycled()) {
                    msg.setThumbImage(bitmap);
                }
                ShareUtils.shareToWeixin(activity, SendMessageToWX.Req.WXSceneSession, msg, null);
            }
        }.execute(APP_LOGO_URL);
    }

    public static void shareWordToWeChatTimeline(final Activity activity, final QuickPhraseShareItem item) {
        // Timeline variant: the title is a random friends-circle template formatted with the
        // author, and the description is a single space.
        if (activity == null || item == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        new HttpAsyncTask<String, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... strings) {
                return ShareUtils.loadShareBitmap(context, strings[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                String url = activity.getString(R.string.quick_phrase_word_share_url, item.iconUrl);
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpageObject);
                msg.title = buildWordFriendsShareText(context, item);
                msg.description = " ";
                if (bitmap != null && !bitmap.isRecycled()) {
                    msg.setThumbImage(bitmap);
                }
                ShareUtils.shareToWeixin(activity, SendMessageToWX.Req.WXSceneTimeline, msg, null);
            }
        }.execute(APP_LOGO_URL);
    }

    public static void shareWordToWeibo(final Activity activity, final QuickPhraseShareItem item) {
        // The background step renders the word poster and saves it under iconUrl + ".jpg". The
        // main-thread step sends it only when a path came back.
        if (activity == null || item == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        new HttpAsyncTask<QuickPhraseShareItem, Integer, String>() {
            @Override
            protected String doInBackground(QuickPhraseShareItem... skinItem2s) {
                QuickPhraseShareItem shareBean = skinItem2s[0];
                Bitmap shareBitmap = renderWordShareImage(context, shareBean);
                return ScreenshotHelper.saveBitmap(context, shareBitmap, shareBean.iconUrl + ".jpg");
            }

            @Override
            protected void onPostExecute(String shareImage) {
                super.onPostExecute(shareImage);
                if (TextUtils.isEmpty(shareImage)) {
                    // error
                    return;
                }

                String desc = buildWordWeiboShareText(context, item);
                ShareUtils.shareToWeibo(activity, desc, shareImage);
            }
        }.execute(item);
    }

    private static String buildWordFriendsShareText(Context context, QuickPhraseShareItem item) {
        // Picks a random friends template and formats it with the author alone. A missing or empty
        // array, or a format error, makes it return "".
        String str = "";
        try {
            String[] descArr = context.getResources().getStringArray(R.array.quick_phrase_word_share_friends);
            if (descArr != null) {
                String desc = descArr[new Random().nextInt(descArr.length)];
                str = String.format(desc, item.author);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private static String buildWordWeiboShareText(Context context, QuickPhraseShareItem item) {
        // Each template gets the author and the word share URL, in that order. Any exception
        // leaves the text empty.
        String str = "";
        try {
            String[] descArr = context.getResources().getStringArray(R.array.quick_phrase_word_share_weibo);
            if (descArr != null) {
                String desc = descArr[new Random().nextInt(descArr.length)];
                String url = context.getResources().getString(R.string.quick_phrase_word_share_url, item.iconUrl);
                str = String.format(desc, item.author, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private static Bitmap renderWordShareImage(Context context, QuickPhraseShareItem item) {
        // Uses the same background and bubble layout as the collection poster. The header differs:
        // the bold author at (72, 57), then "by", a round 78 px icon and the phrase name on the y
        // 177 row. The bubbles list the tags.
        if (item == null) {
            return null;
        }
        Bitmap bgBitmap = loadAssetBitmap(context, "bg_quick_phrase_cate_share.png");

        Canvas canvas = new Canvas(bgBitmap);
        int canvasHeight = bgBitmap.getHeight();

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(72);
        textPaint.setFakeBoldText(true);
        // The author is cut to 648 px so it stays on one line, starting at x 72 because this
        // header has no logo.
        CharSequence authorStr = TextUtils.ellipsize(item.author, textPaint, 648, TextUtils.TruncateAt.END);
        StaticLayout authorLayout = new StaticLayout(authorStr, textPaint, 648, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        canvas.save();
        canvas.translate(72, 57);
        authorLayout.draw(canvas);
        canvas.restore();

        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(39);
        int labelWidth = (int) textPaint.measureText("by");
        StaticLayout labelLayout = new StaticLayout("by", textPaint, labelWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        canvas.save();
        canvas.translate(72, 177);
        labelLayout.draw(canvas);
        canvas.restore();

        // The icon comes from item.url, not iconUrl. If the URL is empty or the load fails, the
        // fallback drawable below is used instead. Both are circle-cropped at 78 x 78.
        String iconUrl = item.url;
        int iconLeft = 138;
        int iconTop = 166;
        int iconSize = 78;
        Bitmap in = null;
        if (!TextUtils.isEmpty(iconUrl)) {
            try {
                in = Glide.with(context)
                        .asBitmap()
                        .load(iconUrl)
                        .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                        .submit(iconSize, iconSize)
                        .get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The fallback runs only when the first load produced nothing, so a successful network
        // icon is never replaced.
        if (in == null) {
            try {
                in = Glide.with(context)
                        .asBitmap()
                        .load(Integer.valueOf(R.drawable.quick_phrase_share_icon))
                        .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                        .submit(iconSize, iconSize)
                        .get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The icon is drawn at (138, 166), 11 px above the text row, and ends at x 216.
        canvas.drawBitmap(in, iconLeft, iconTop, null);

        String wordName = item.name;
        textPaint.setTextSize(42);
        // The name starts 18 px after the icon: 138 + 78 + 18 = 234. Its width is 1080 - 234 - 90
        // = 756 px before ellipsizing.
        int nameLeft = iconLeft + iconSize + 18;
        int nameTextLayoutWidth = 1080 - nameLeft - 90;
        CharSequence wordNameStr = TextUtils.ellipsize(wordName, textPaint,
                nameTextLayoutWidth, TextUtils.TruncateAt.END);
        StaticLayout wordNameLayout = new StaticLayout(wordNameStr, textPaint,
                nameTextLayoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        canvas.save();
        canvas.translate(nameLeft, 177);
        wordNameLayout.draw(canvas);
        canvas.restore();


        textPaint.setColor(0xff6942ff);
        textPaint.setTextSize(42);
        // Each tag becomes one bubble, with the same 838 px budget, truncation and ellipsis rules
        // as the collection's phrase list.
        List<String> tags = item.tags;
        Paint bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);
        bubblePaint.setColor(0xffffffff);
        Bitmap bubble = loadAssetBitmap(context, "ic_quick_phrase_bubble.png");
        int bubbleLeft = 72;
        int bubbleLeftPadding = 84;
        int bubbleRadius = 42;
        float contentLeft = bubbleRadius + bubbleLeft;
        float[] bubbleRadii = {bubbleRadius, bubbleRadius, bubbleRadius, bubbleRadius,
                0, 0, bubbleRadius, bubbleRadius};
        Path bubblePath = new Path();
        RectF rectF = new RectF();
        float top = 294;
        float destY = bubbleRadius + top;
        int destMaxWidth = 852;
        int maxContentHeight = 838;

        int listWrapHeight = 0; // 内容布局总高度
        int contentHeight;     // 每个内容布局高度
        int wrapHeight;        // 每个内容布局高度+左右上下间距
        int bubbleVerticalPadding = 36;

        for (int i = 0; i < tags.size(); i++) {
            String content = tags.get(i);
            StaticLayout contentLayout = new StaticLayout(content, textPaint, destMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

            contentHeight = contentLayout.getHeight() + bubbleLeftPadding; // 左右padding相等
            wrapHeight = contentHeight + bubbleVerticalPadding;

            int nextWrapHeight = listWrapHeight + wrapHeight;
            // Example: three tags with 56 px text use 3 * 176 = 528 px. A fourth fits at 704, and
            // a fifth, needing 880, is truncated instead.
            if (nextWrapHeight <= maxContentHeight) {
                float bubbleRight = contentLayout.getWidth() + bubbleLeft + bubbleLeftPadding;
                float bubbleBottom = top + contentLayout.getHeight() + bubbleLeftPadding;
                rectF.set(bubbleLeft, top, bubbleRight, bubbleBottom);
                bubblePath.reset();
                bubblePath.addRoundRect(rectF, bubbleRadii, Path.Direction.CW);
                canvas.drawPath(bubblePath, bubblePaint);
                if (bubble != null) {
                    int bubbleHeight = bubble.getHeight();
                    canvas.drawBitmap(bubble, rectF.right, rectF.bottom - bubbleHeight, null);
                }

                canvas.save();
                canvas.translate(contentLeft, destY);
                contentLayout.draw(canvas);
                canvas.restore();

                listWrapHeight += wrapHeight;
                top += wrapHeight;
                destY += wrapHeight;
            } else {
                // 剩余高度放不下时截断本条内容，并在末尾追加省略号气泡
                StaticLayout ellipsisLayout = new StaticLayout("...", textPaint, 44, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                int maxVisibleHeight = maxContentHeight - listWrapHeight;
                maxVisibleHeight -= bubbleVerticalPadding;
                maxVisibleHeight -= bubbleLeftPadding;
                // As in the collection poster, the "..." line height decides how many lines of the
                // overflowing tag remain. If none fit, only the ellipsis bubble is drawn.
                int maxVisibleLines = maxVisibleHeight / ellipsisLayout.getHeight();
                if (maxVisibleLines > 0) {
                    StaticLayout truncatedLayout = StaticLayoutCompat.buildEllipsizedLayout(content, 0, content.length(), textPaint, destMaxWidth,
                            Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false, TextUtils.TruncateAt.END, destMaxWidth - 84,
                            maxVisibleLines, TextDirectionHeuristicsCompat.LTR, 0, 0, 0, null, null);
                    float bubbleRight = bubbleLeft + truncatedLayout.getWidth() + bubbleLeftPadding;
                    float bubbleBottom = truncatedLayout.getHeight() + top + bubbleLeftPadding;
                    rectF.set(bubbleLeft, top, bubbleRight, bubbleBottom);
                    bubblePath.reset();
                    bubblePath.addRoundRect(rectF, bubbleRadii, Path.Direction.CW);
                    canvas.drawPath(bubblePath, bubblePaint);
                    if (bubble != null) {
                        int bubbleHeight = bubble.getHeight();
                        canvas.drawBitmap(bubble, rectF.right, rectF.bottom - bubbleHeight, null);
                    }

                    canvas.save();
                    canvas.translate(contentLeft, destY);
                    truncatedLayout.draw(canvas);
                    canvas.restore();

                    top += (truncatedLayout.getHeight() + bubbleLeftPadding + bubbleVerticalPadding);
                    destY += (truncatedLayout.getHeight() + bubbleLeftPadding + bubbleVerticalPadding);
                }

                float ellipsisBubbleLeft = 882;
                float ellipsisContentLeft = bubbleRadius + ellipsisBubbleLeft;
                float ellipsisBubbleRight = ellipsisLayout.getWidth() + ellipsisBubbleLeft + bubbleLeftPadding;
                float ellipsisBubbleBottom = ellipsisLayout.getHeight() + top + bubbleLeftPadding;

                rectF.set(ellipsisBubbleLeft, top, ellipsisBubbleRight, ellipsisBubbleBottom);
                bubblePath.reset();
                bubblePath.addRoundRect(rectF, bubbleRadii, Path.Direction.CW);
                canvas.drawPath(bubblePath, bubblePaint);
                if (bubble != null) {
                    int bubbleHeight = bubble.getHeight();
                    canvas.drawBitmap(bubble, rectF.right, rectF.bottom - bubbleHeight, null);
                }

                canvas.save();
                canvas.translate(ellipsisContentLeft, destY);
                ellipsisLayout.draw(canvas);
                canvas.restore();
                // Tags after the first one that overflows are not drawn.
                break;
            }
        }

        bubblePaint.setColor(0xffffffff);
        RectF qrCodeWrapperRectF = new RectF();
        int qrCodeWrapperWidth = 192;
        int qrCodeWrapperHeight = 192;
        int qrCodeWrapperTop = canvasHeight - 54 - qrCodeWrapperHeight;
        int qrCodeWrapperBottom = qrCodeWrapperTop + qrCodeWrapperHeight;
        int qrCodeWrapperLeft = 72;
        int qrCodeWrapperRight = qrCodeWrapperLeft + qrCodeWrapperWidth;

        int qrCodePadding = 6;
        int qrCodeWidth = qrCodeWrapperWidth - qrCodePadding * 2;
        int qrCodeTop = qrCodeWrapperTop + qrCodePadding;
        int qrCodeLeft = qrCodeWrapperLeft + qrCodePadding;

        qrCodeWrapperRectF.set(qrCodeWrapperLeft, qrCodeWrapperTop, qrCodeWrapperRight, qrCodeWrapperBottom);
        canvas.drawRoundRect(qrCodeWrapperRectF, 9, 9, bubblePaint);
        // This QR code encodes the word share URL built from iconUrl, the same link placed in the
        // Weibo text.
        String qrCodeText = context.getResources().getString(R.string.quick_phrase_word_share_url, item.iconUrl);
        try {
            Bitmap qrCodeLogo = BitmapFactory.decodeStream(context.getAssets().open("ic_qrcode_logo.png"));
            Bitmap qrCode = QrCodeUtils.createQrCodeBitmap(qrCodeText, qrCodeWidth, qrCodeLogo, 0.256f);
            canvas.drawBitmap(qrCode, qrCodeLeft, qrCodeTop, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The footer reuses the collection poster's name and description strings, at the same
        // positions and colors.
        String weiboName = context.getResources().getString(R.string.quick_phrase_cate_weibo_name);
        String weiboDesc = context.getResources().getString(R.string.quick_phrase_cate_weibo_desc);
        int weiboNameLeft = 292;
        int weiboNameTop = canvasHeight - 214;
        textPaint.setTextSize(54);
        textPaint.setColor(0xffffffff);
        StaticLayout weiboNameLayout = new StaticLayout(weiboName, textPaint, 720, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        canvas.save();
        canvas.translate(weiboNameLeft, weiboNameTop);
        weiboNameLayout.draw(canvas);
        canvas.restore();

        textPaint.setTextSize(36);
        textPaint.setColor(0xb2ffffff);
        StaticLayout weiboDescLayout = new StaticLayout(weiboDesc, textPaint, 450, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        canvas.save();
        canvas.translate(weiboNameLeft, canvasHeight - 132);
        weiboDescLayout.draw(canvas);
        canvas.restore();
        // The drawn-on background is returned for the Weibo task to save.
        return bgBitmap;
    }

    // endregion
    private static final String APP_LOGO_URL = "https://cdn.ime.example/sdmy.png";

    private static Bitmap loadAssetBitmap(Context context, String filename) {
        // Opens the named asset, decodes it and returns a mutable ARGB_8888 copy that the posters
        // can draw into. On IOException it prints the error and returns null.
        InputStream in = null;
        try {
            in = context.getAssets().open(filename);
            // copy with isMutable true is needed because a decoded bitmap may be immutable, and
            // new Canvas rejects immutable bitmaps.
            return BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether decoding succeeded or failed, and before the
            // null return.
            IoUtils.closeQuietly(in);
        }
        return null;
    }
}
