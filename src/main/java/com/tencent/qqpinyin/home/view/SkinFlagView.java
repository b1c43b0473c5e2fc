/*
 * Small image badge on a skin tile whose look is chosen by setSkinFlag. GONE hides it; the other
 * values make it visible with a static icon, a rotate animation or a frame animation. The rotate
 * Animation is loaded once and cached in flagAnimation for later ANIM calls.
 */
package com.tencent.qqpinyin.home.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.tencent.qqpinyin.R;


public class SkinFlagView extends AppCompatImageView {
	private Animation flagAnimation;

	public SkinFlagView(Context context) {
		super(context);
	}

	public SkinFlagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}


	public enum SkinFlag {
		GONE, MUSIC, ANIM,ANIM_3D,ANIM_XIEZHEN
	}

	public void setSkinFlag(SkinFlag emojiTag){
		switch (emojiTag){
			case ANIM: {
				setVisibility(View.VISIBLE);
				showRotateAnimation();
			}
			break;

			case ANIM_3D: {
				setVisibility(View.VISIBLE);
				Drawable drawable = getResources().getDrawable(R.drawable.ic_skin_3d);
				setImageDrawable(drawable);
			}
				break;

			case ANIM_XIEZHEN:{
				setVisibility(View.VISIBLE);
				playXiezhenAnimation();
			}
			break;

			case MUSIC: {
				setVisibility(View.VISIBLE);
				Drawable drawable = getResources().getDrawable(R.drawable.ic_skin_music);
				setImageDrawable(drawable);
			}
			break;

			case GONE:
			default: {
				setVisibility(View.GONE);
			}
		}
	}

	private void playXiezhenAnimation(){
		// The cast needs ic_skin_xiezhen to be an animation-list drawable. start is called after
		// setImageDrawable so the frames run in this view.
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) ContextCompat.getDrawable(getContext(),R.drawable.ic_skin_xiezhen);
		setImageDrawable(mAnimationDrawable);
		mAnimationDrawable.start();
	}

	private void showRotateAnimation() {
		if (flagAnimation == null) {
			flagAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.rotate_anim);
		}

		Drawable drawable = getResources().getDrawable(R.drawable.ic_skin_animation);
		setImageDrawable(drawable);
		// setAnimation only schedules the animation; it begins when the view is next drawn.
		this.setAnimation(flagAnimation);
	}
}
