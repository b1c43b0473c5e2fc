/*
 * Binds each VoicePackagCategoryWord to a list row in one of two modes chosen by the word's
 * forceShare flag. A locked word ("1") shows a lock and, only for the row at selectedIndex, swaps
 * the row for a share panel whose buttons appear only for installed share apps. A playable word
 * shows a loading spinner while its selected flag is set and a playing animation while the
 * fragment's playingIndex equals its position. One VoicePackageWordClickListener serves every
 * clickable view, and convert stores the position under each view's own id as tag key so the
 * listener can tell both the view and the row.
 */
package com.tencent.qqpinyin.home.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.bean.VoicePackagCategoryWord;
import com.tencent.qqpinyin.home.community.ShareUtil;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.translator.LoadingView;

class VoicePackageWordAdapter extends BaseRecyclerAdapter<VoicePackagCategoryWord> {
    /**
     * Owning fragment; its context, playingIndex and playback methods are used here and by the
     * click listener.
     */
    final VoicePackageDetailFragment fragment;
    /**
     * Row last tapped, -1 for none; the click listener sets and clears it, and it decides which
     * locked row shows its share panel.
     */
    int selectedIndex = -1;
    View.OnClickListener clickListener;

    VoicePackageWordAdapter(VoicePackageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void init() {
        super.init();
        // One listener instance shared by every row and share button.
        clickListener = new VoicePackageWordClickListener(this);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_voice_package_detail_word;
    }

    @Override
    public void convert(CommonViewHolder holder, final VoicePackagCategoryWord data, final int position) {
        AutoLayoutScaler.applyScale(holder.getItemView());
        RelativeLayout rl_voice_list = (RelativeLayout) holder.findView(R.id.rl_voice_list);
        RelativeLayout rl_voice_share = (RelativeLayout) holder.findView(R.id.rl_voice_share);
        TextView tv_list_num = (TextView) holder.findView(R.id.tv_list_num);
        LoadingView lv_voice_progress = (LoadingView) holder.findView(R.id.lv_voice_progress);
        ImageView voice_volume_gif = (ImageView) holder.findView(R.id.voice_volume_gif);
        TextView tv_voice_package_word = (TextView) holder.findView(R.id.tv_voice_package_word);
        ImageView iv_voice_package_stop = (ImageView) holder.findView(R.id.iv_voice_package_stop);
        ImageView iv_voice_package_lock = (ImageView) holder.findView(R.id.iv_voice_package_lock);

        tv_list_num.setVisibility(View.VISIBLE);
        tv_list_num.setText(data.order);
        tv_voice_package_word.setText(data.text);
        tv_voice_package_word.setTextColor(ColorBlendUtils.createSelectorColorStateList(0xFF0084FF, 0xFF202020, 0xFF202020));
        lv_voice_progress.setColors(new int[]{0x99969CA6, 0xFF969CA6, 0xFF969CA6});
        Context context = fragment.context;
        lv_voice_progress.setLoadingAnimation(AnimationUtils.loadAnimation(context, R.anim.circle_animation));
        // The tag key is the view's own id; the listener checks which key is present to learn what
        // was tapped.
        rl_voice_list.setTag(R.id.rl_voice_list, position);
        rl_voice_list.setOnClickListener(clickListener);
        ViewUtils.setBackground(rl_voice_list, DrawableFactory.createPressedSelectedSelector(
                new ColorDrawable(0xFFFFFFFF), new ColorDrawable(0x1A000000), new ColorDrawable(0xFFFFFFFF)));
        // Starts from the list view on every bind because a recycled holder may still show another
        // row's share panel.
        rl_voice_share.setVisibility(View.GONE);
        rl_voice_list.setVisibility(View.VISIBLE);
        // Locked word: the share panel replaces the row only if this row is the one last tapped.
        if ("1".equals(data.forceShare)) {
            if (selectedIndex == position) {
                rl_voice_share.setVisibility(View.VISIBLE);
                rl_voice_list.setVisibility(View.GONE);
            }

            lv_voice_progress.setVisibility(View.INVISIBLE);
            voice_volume_gif.setVisibility(View.INVISIBLE);
            iv_voice_package_stop.setVisibility(View.INVISIBLE);
            // The text is neither selected nor enabled here, unlike both playable states.
            tv_voice_package_word.setSelected(false);
            tv_voice_package_word.setEnabled(false);
            iv_voice_package_lock.setVisibility(View.VISIBLE);
            iv_voice_package_lock.setColorFilter(0xFF969CA6);

            ImageView iv_share_weixin = (ImageView) holder.findView(R.id.iv_share_weixin);
            ImageView iv_share_friends = (ImageView) holder.findView(R.id.iv_share_friends);
            ImageView iv_share_qq = (ImageView) holder.findView(R.id.iv_share_qq);
            ImageView iv_share_qqzone = (ImageView) holder.findView(R.id.iv_share_qqzone);
            ImageView iv_share_weibo = (ImageView) holder.findView(R.id.iv_share_weibo);
            ImageView iv_share_close_icon = (ImageView) holder.findView(R.id.iv_share_close_icon);
            // Same tag scheme as the row: the key is the button's id and the value the position
            // shared from.
            iv_share_weixin.setTag(R.id.iv_share_weixin, position);
            iv_share_friends.setTag(R.id.iv_share_friends, position);
            iv_share_qq.setTag(R.id.iv_share_qq, position);
            iv_share_qqzone.setTag(R.id.iv_share_qqzone, position);
            iv_share_weibo.setTag(R.id.iv_share_weibo, position);
            iv_share_close_icon.setTag(R.id.iv_share_close_icon, position);
            iv_share_weixin.setOnClickListener(clickListener);
            iv_share_friends.setOnClickListener(clickListener);
            iv_share_qq.setOnClickListener(clickListener);
            iv_share_qqzone.setOnClickListener(clickListener);
            iv_share_weibo.setOnClickListener(clickListener);
            iv_share_close_icon.setOnClickListener(clickListener);

            iv_share_close_icon.setImageDrawable(BitmapDrawableUtils.createStatefulDrawableFromResource(context, R.drawable.bubble_close_btn, 0xFF969CA6, 0x7F969CA6));
            ViewUtils.setBackground(iv_share_weixin, DrawableFactory.createColorSelector(0xFFFFFFFF, 0x1A000000, 20.0F));
            ViewUtils.setBackground(iv_share_friends, DrawableFactory.createColorSelector(0xFFFFFFFF, 0x1A000000, 20.0F));
            ViewUtils.setBackground(iv_share_qq, DrawableFactory.createColorSelector(0xFFFFFFFF, 0x1A000000, 20.0F));
            ViewUtils.setBackground(iv_share_qqzone, DrawableFactory.createColorSelector(0xFFFFFFFF, 0x1A000000, 20.0F));
            ViewUtils.setBackground(iv_share_weibo, DrawableFactory.createColorSelector(0xFFFFFFFF, 0x1A000000, 20.0F));
            rl_voice_share.setBackgroundColor(0xFFFFFFFF);

            // Buttons for share apps that are not installed are removed; the first two checks each
            // control two buttons.
            boolean isQQInstalled = ShareUtil.isQQInstalled(context);
            boolean isWeiXinInstalled = ShareUtil.isWeixinInstalled(context);
            boolean isWeiBoInstalled = ShareUtil.isWeiboInstalled(context);
            LinearLayout ll_share_weixin = (LinearLayout) holder.findView(R.id.ll_share_weixin);
            LinearLayout ll_share_friends = (LinearLayout) holder.findView(R.id.ll_share_friends);
            LinearLayout ll_share_qq = (LinearLayout) holder.findView(R.id.ll_share_qq);
            LinearLayout ll_share_qqzone = (LinearLayout) holder.findView(R.id.ll_share_qqzone);
            LinearLayout ll_share_weibo = (LinearLayout) holder.findView(R.id.ll_share_weibo);
            ll_share_weixin.setVisibility(isWeiXinInstalled ? View.VISIBLE : View.GONE);
            ll_share_friends.setVisibility(isWeiXinInstalled ? View.VISIBLE : View.GONE);
            ll_share_qq.setVisibility(isQQInstalled ? View.VISIBLE : View.GONE);
            ll_share_qqzone.setVisibility(isQQInstalled ? View.VISIBLE : View.GONE);
            ll_share_weibo.setVisibility(isWeiBoInstalled ? View.VISIBLE : View.GONE);
        } else {
            iv_voice_package_stop.setVisibility(View.VISIBLE);
            iv_voice_package_lock.setVisibility(View.INVISIBLE);
            // The spinner marks a pending download started by playWord.
            if (data.selected) {
                lv_voice_progress.setVisibility(View.VISIBLE);
            } else {
                lv_voice_progress.setVisibility(View.INVISIBLE);
            }

            // The playing row shows the animated volume gif instead of the order number and is the
            // only row with selected text.
            if (fragment.playingIndex == position) {
                voice_volume_gif.setVisibility(View.VISIBLE);
                String magicPackagePlayGifUrl = "file:///android_asset/voice/magic_package_volume_play.gif";
                Glide.with(context).load(magicPackagePlayGifUrl).into(voice_volume_gif);
                iv_voice_package_stop.setImageResource(R.drawable.store_voice_package_play_icon);
                tv_list_num.setVisibility(View.INVISIBLE);

                tv_voice_package_word.setSelected(true);
                tv_voice_package_word.setEnabled(true);
                rl_voice_list.setSelected(true);
            } else {
                rl_voice_list.setSelected(false);
                iv_voice_package_stop.setImageResource(R.drawable.store_voice_package_stop_icon);
                // A pending download also hides the order number, leaving the spinner in view.
                if (data.selected) {
                    tv_list_num.setVisibility(View.INVISIBLE);
                    voice_volume_gif.setVisibility(View.INVISIBLE);
                } else {
                    tv_list_num.setVisibility(View.VISIBLE);
                    voice_volume_gif.setVisibility(View.INVISIBLE);
                }

                tv_voice_package_word.setSelected(false);
                tv_voice_package_word.setEnabled(true);
            }
        }
        // No divider under the last row.
        holder.setVisible(R.id.v_voice_detail_line, position != getItemCount() - 1);
    }
}
