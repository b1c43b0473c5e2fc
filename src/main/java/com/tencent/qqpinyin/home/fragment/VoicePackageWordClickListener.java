/*
 * Handles every tap in the word list and tells the tapped view by which tag key it carries. A row
 * tap toggles playback: tapping the playing row stops it, tapping a locked row opens its share
 * panel, and tapping a playable row plays its clip, from the local file when it exists with
 * content, otherwise through a download in playWord. A share button calls ShareUtil.share with a
 * target code from 1 to 5, then records shareIndex and starts the fragment's delayed unlock, and
 * the close button collapses the open panel.
 */
package com.tencent.qqpinyin.home.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.bean.VoicePackagCategoryWord;
import com.tencent.qqpinyin.home.community.ShareUtil;
import com.tencent.qqpinyin.util.FileUtils;

class VoicePackageWordClickListener implements View.OnClickListener {
    final VoicePackageWordAdapter adapter;

    VoicePackageWordClickListener(VoicePackageWordAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        final int position;
        try {
            // No row tag means the tap came from a share panel.
            if (v.getTag(R.id.rl_voice_list) == null) {
                if (v.getTag(R.id.iv_share_close_icon) != null) {
                    // The rows that may show a panel are refreshed before selectedIndex is
                    // cleared, so they rebind collapsed.
                    if (adapter.fragment.shareIndex != -1) {
                        adapter.notifyItemChanged(adapter.fragment.shareIndex);
                    }
                    if (adapter.selectedIndex != -1) {
                        adapter.notifyItemChanged(adapter.selectedIndex);
                    }

                    adapter.selectedIndex = -1;
                } else if (v.getTag(R.id.iv_share_weixin) != null) {
                    // shareIndex is recorded after sharing; unlockSelectedWord reads it two
                    // seconds later.
                    int shareIndex = (Integer) v.getTag(R.id.iv_share_weixin);
                    ShareUtil.share((Activity) adapter.fragment.context,
                            1,
                            adapter.fragment.getShareTitle(),
                            adapter.fragment.getWeixinShareText(),
                            adapter.fragment.getShareLink(),
                            "file:///android_asset/magic_package_share_icon.png");
                    adapter.fragment.shareIndex = shareIndex;
                    adapter.fragment.unlockSelectedWord();
                } else if (v.getTag(R.id.iv_share_friends) != null) {
                    int shareIndex = (Integer) v.getTag(R.id.iv_share_friends);
                    ShareUtil.share((Activity) adapter.fragment.context,
                            2,
                            adapter.fragment.getWeixinShareText(),
                            adapter.fragment.getWeixinShareText(),
                            adapter.fragment.getShareLink(),
                            "file:///android_asset/magic_package_share_icon.png");
                    adapter.fragment.shareIndex = shareIndex;
                    adapter.fragment.unlockSelectedWord();
                } else if (v.getTag(R.id.iv_share_qq) != null) {
                    int shareIndex = (Integer) v.getTag(R.id.iv_share_qq);
                    ShareUtil.share((Activity) adapter.fragment.context,
                            3,
                            adapter.fragment.getShareTitle(),
                            adapter.fragment.getQqShareText(),
                            adapter.fragment.getShareLink(),
                            adapter.fragment.getShareImageUrl());
                    adapter.fragment.shareIndex = shareIndex;
                    adapter.fragment.unlockSelectedWord();
                } else if (v.getTag(R.id.iv_share_qqzone) != null) {
                    int shareIndex = (Integer) v.getTag(R.id.iv_share_qqzone);
                    ShareUtil.share((Activity) adapter.fragment.context,
                            4,
                            adapter.fragment.getQzoneShareText(),
                            "",
                            adapter.fragment.getShareLink(),
                            adapter.fragment.getShareImageUrl());
                    adapter.fragment.shareIndex = shareIndex;
                    adapter.fragment.unlockSelectedWord();
                } else if (v.getTag(R.id.iv_share_weibo) != null) {
                    int shareIndex = (Integer) v.getTag(R.id.iv_share_weibo);
                    ShareUtil.share((Activity) adapter.fragment.context,
                            5,
                            adapter.fragment.getWeiboShareText(),
                            "",
                            "",
                            adapter.fragment.getWeiboShareImageUrl());
                    adapter.fragment.shareIndex = shareIndex;
                    adapter.fragment.unlockSelectedWord();
                }
                return;
            }
            position = (Integer) v.getTag(R.id.rl_voice_list);
        } catch (Exception ignored) {
            return;
        }
        // Stops any running clip first; its cancel runnable gives back focus and refreshes that
        // row.
        adapter.fragment.cancelPlayTask();

        // Clearing the old selection's pending flag makes its download, if still in flight, skip
        // playback when it arrives.
        VoicePackagCategoryWord selectedData = adapter.getItem(adapter.selectedIndex);
        if (selectedData != null) {
            selectedData.selected = false;
        }
        final VoicePackagCategoryWord data = adapter.getItem(position);
        if (data == null) {
            return;
        }
        // If playWord runs below it sets the flag again, so an in-flight download for this row
        // still plays.
        data.selected = false;

        // Tapping the playing row is a stop: playback was already cancelled above, so only the
        // indices and affected rows are reset.
        if (adapter.fragment.playingIndex == position) {
            adapter.fragment.playingIndex = -1;
            adapter.notifyItemChanged(position);

            if (adapter.fragment.shareIndex != -1) {
                adapter.notifyItemChanged(adapter.fragment.shareIndex);
            }
            if (adapter.selectedIndex != -1) {
                adapter.notifyItemChanged(adapter.selectedIndex);
            }
            adapter.selectedIndex = -1;
            return;
        }

        adapter.fragment.playingIndex = -1;
        if (adapter.fragment.shareIndex != -1) {
            adapter.notifyItemChanged(adapter.fragment.shareIndex);
        }
        if (adapter.selectedIndex != -1) {
            adapter.notifyItemChanged(adapter.selectedIndex);
        }
        adapter.selectedIndex = position;

        // A locked row only rebinds to show its share panel; nothing plays.
        if ("1".equals(data.forceShare)) {
            adapter.notifyItemChanged(position);
        } else {
            // Downloads when the path is unknown or the file is missing or empty; otherwise the
            // cached file plays at once.
            if (TextUtils.isEmpty(data.localPath) || !FileUtils.existsNonEmpty(data.localPath)) {
                adapter.fragment.playWord(adapter.fragment.wordAdapter, position);
            } else {
                adapter.fragment.playingIndex = position;
                adapter.notifyItemChanged(position);

                adapter.fragment.startAudioMonitor(null, null);
                if (adapter.fragment.isVolumeLow()) {
                    adapter.fragment.showToast("音量过小，请调大音量");
                }

                // The runnable gives back focus and clears the playing state when the clip ends or
                // is cancelled.
                adapter.fragment.playTask = adapter.fragment.playAudio(data.localPath, new VoicePackageWordRunnable(this, position));
            }
        }
    }
}
