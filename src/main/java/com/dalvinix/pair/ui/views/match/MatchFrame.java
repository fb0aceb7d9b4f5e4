/*
 * Shows one user as a swipeable card inside a FrameContainer: avatar, name with age, gender icon,
 * photo count, first wish, relation marker, a status popup and an optional identity badge with a
 * breathing animation. loadUser stores the user and calls update to fill the views. Because the
 * adapter reuses frames, update also resets or hides the views that the next user may leave unset.
 * Dragging fades in the match icon for rightward moves and the unmatch icon for leftward ones, and
 * onReset fades both back out. Avatar taps open the user profile, while taps on the info area
 * either open it or toggle the status popup.
 */
package com.dalvinix.pair.ui.views.match;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.Wish;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.UserInfoActivity;
import com.dalvinix.pair.ui.views.AnimationChangeListener;
import com.dalvinix.pair.ui.views.anim.BreathAnim;
import com.dalvinix.pair.ui.views.displayer.CornerBitmapDisplayer;
import com.dalvinix.pair.util.DateUtils2;

import java.util.List;

public class MatchFrame extends FrameContainer.Frame implements View.OnClickListener {
    /**
     * Static, so every frame shares it; initOptions builds it once, with the corner radius scaled
     * by density.
     */
    private static DisplayImageOptions mOptions;
    private SimpleDraweeView mImageView;
    private TextView mNameView;
    private TextView mCountView;
    private TextView mWishView;
    private View mMessageView;
    private View mGenderView;
    private View mRelationView;

    private View mInfoLayout;

    private View mPhotoLayout;
    private TextView mPopupText;
    /**
     * Each is built on its first use and reused after that.
     */
    private AnimationSet mShowPopupAnim, mHidePopupAnim;
    private View mMatchIcon, mUnmatchIcon;

    private BreathAnim mBreathAnim;

    private View mIdentityView;
    private TextView mIdentityText;
    /**
     * Inflated only when a user with an identity is first shown, so mIdentityView and
     * mIdentityText stay null until then.
     */
    private ViewStub mIdentitySubView;

    private User mUser;

    public MatchFrame(Context context, FrameContainer parent, boolean showWish) {
        super(context, parent);
        LayoutInflater.from(context).inflate(R.layout.match_frame_layout, this);
        mImageView = (SimpleDraweeView) findViewById(R.id.imageView);
        mNameView = (TextView) findViewById(R.id.nameView);
        mGenderView = findViewById(R.id.genderView);
        mCountView = (TextView) findViewById(R.id.countView);
        mPopupText = (TextView) findViewById(R.id.popupText);
        mIdentitySubView = (ViewStub) findViewById(R.id.identity_view);
        mWishView = (TextView) findViewById(R.id.wishView);
        // Wish visibility is fixed for the life of the frame here; update only changes its text.
        mWishView.setVisibility(showWish ? View.VISIBLE : View.GONE);
        mMessageView = findViewById(R.id.messageView);
        mMatchIcon = findViewById(R.id.matchIcon);
        mUnmatchIcon = findViewById(R.id.unmatchIcon);
        mPhotoLayout = findViewById(R.id.photoLayout);
        mRelationView = findViewById(R.id.relationView);
        mInfoLayout = findViewById(R.id.infoLayout);
        mBreathAnim = new BreathAnim(context, R.anim.breath_anim);

        mImageView.setOnClickListener(this);
        mInfoLayout.setOnClickListener(this);

        initOptions();
    }

    /**
     * Only a call that finds mOptions null builds it. With density 2 the first two radii passed to
     * the displayer are 10 and the last two are 0.
     */
    private synchronized void initOptions() {
        if (mOptions == null) {
            float corner = 5.0f * density;
            mOptions =
                    new DisplayImageOptions.Builder()
                            .displayer(new CornerBitmapDisplayer(corner, corner, 0.f, 0.f))
                            .showImageOnLoading(R.drawable.img_head_default_corner)
                            .showImageForEmptyUri(R.drawable.img_head_default_corner)
                            .showImageOnFail(R.drawable.img_head_default_corner).cacheInMemory(true)
                            .cacheOnDisk(true).considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565).build();
        }
    }

    private void showPopup(boolean show) {
        // Cancels a running show or hide so that a quick second tap starts the new animation at
        // once.
        mPopupText.clearAnimation();
        if (show) {
            if (mShowPopupAnim == null) {
                mShowPopupAnim = new AnimationSet(true);
                // Grows from 30% to full size around the view's left-bottom corner, and the
                // overshoot interpolator makes it briefly pass full size.
                ScaleAnimation scale =
                        new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, Animation.RELATIVE_TO_SELF,
                                0.f, Animation.RELATIVE_TO_SELF, 1.0f);
                mShowPopupAnim.addAnimation(scale);
                AlphaAnimation alpha = new AlphaAnimation(0.f, 1.f);
                mShowPopupAnim.addAnimation(alpha);
                mShowPopupAnim.setDuration(300);
                mShowPopupAnim.setInterpolator(new OvershootInterpolator());
            }
            // Made visible before starting so the fade-in can be seen; the hide path leaves it
            // visible until its listener runs.
            mPopupText.setVisibility(View.VISIBLE);
            mPopupText.startAnimation(mShowPopupAnim);
        } else {
            if (mHidePopupAnim == null) {
                mHidePopupAnim = new AnimationSet(true);
                AlphaAnimation alpha = new AlphaAnimation(1.f, 0.0f);
                mHidePopupAnim.addAnimation(alpha);
                mHidePopupAnim.setDuration(300);
                mHidePopupAnim.setAnimationListener(new AnimationChangeListener() {

                    @Override
                    public void onStateChange(Animation animation, int state) {
                        // state 2: the animation has ended
                        if (state == 2) {
                            mPopupText.setVisibility(View.GONE);
                        }
                    }
                });
            }
            mPopupText.startAnimation(mHidePopupAnim);
        }
    }

    private void update() {
        mImageView.setImageURI(Uri.parse(ToolUtils.getAvatarUrl(mUser.getUid(), mUser.getAvatar(),
                PhotoType.Type.ORIGINAL)));

        mNameView.setText(mUser.getName() + "," + DateUtils2.getAge(mUser.getBirthday()));
        mGenderView
                .setBackgroundResource(mUser.getGender().equals("1") ? R.drawable.ic_male_icon
                        : R.drawable.ic_female_icon);
        // The count is shown only for two or more photos, so 3 shows "3", while 0 or 1 hides the
        // whole badge.
        if (mUser.getPhotoCount() > 1) {
            mCountView.setText(mUser.getPhotoCount() + "");
            mPhotoLayout.setVisibility(View.VISIBLE);
        } else {
            mPhotoLayout.setVisibility(View.GONE);
        }

        // Only the first wish is shown, and only if the cache resolves its id; otherwise the text
        // is left empty on this reused frame.
        mWishView.setText("");
        if (mUser.getWishList() != null && mUser.getWishList().size() > 0) {
            Wish wish = mUser.getWishList().get(0);
            if (wish != null) {
                wish = AppCache.instance().getWish(wish.getId());
            }
            if (wish != null) {
                mWishView.setText((mUser.getGender().equals("1") ? "他想" : "她想")
                        + wish.getVerb());
            }
        }
        // Relation type 0 hides the marker; any other value shows it.
        mRelationView.setVisibility(mUser.getRelationType() == 0 ? View.GONE
                : View.VISIBLE);
        // An empty status hides both the message icon and the popup; otherwise the popup starts
        // out visible with the status text.
        if (ToolUtils.isEmpty(mUser.getStatus())) {
            mMessageView.setVisibility(View.GONE);
            mPopupText.setVisibility(View.GONE);
        } else {
            mMessageView.setVisibility(View.VISIBLE);
            mPopupText.setVisibility(View.VISIBLE);
            mPopupText.setText(mUser.getStatus());
        }

        if (!ToolUtils.isEmpty(mUser.getIdentity())) {
            if (mIdentityView == null) {
                // ViewStub.inflate replaces the stub and can run only once, so the result is kept
                // and reused for later users.
                mIdentityView = mIdentitySubView.inflate();
                mIdentityText = (TextView) mIdentityView.findViewById(R.id.identity_text);
            }
            mIdentityView.setVisibility(View.VISIBLE);
            // Cancelling first keeps a reused frame from running two breath animations on the same
            // views.
            mBreathAnim.cancel();
            mBreathAnim.start(mIdentityView.findViewById(R.id.large),
                    mIdentityView.findViewById(R.id.small));
            mIdentityText.setText(mUser.getIdentity());
        } else {
            // Hidden here; a later user with an identity sets it VISIBLE again.
            if (mIdentityView != null) {
                mIdentityView.setVisibility(View.GONE);
            }
        }
    }

    public User getUser() {
        return mUser;
    }

    public void loadUser(User user) {
        // Must run before any click or drag needs mUser, since update reads it without a null
        // check.
        mUser = user;
        update();
        // Clears any drag tint left over from the card's previous user.
        mMatchIcon.setAlpha(0.f);
        mUnmatchIcon.setAlpha(0.f);
    }

    @Override
    public void onClick(View v) {
        // Avatar taps open UserInfoActivity with the user serialized to JSON under the key "user".
        if (v == mImageView) {
            if (mUser != null) {
                Bundle mBundle = new Bundle();
                mBundle.putString("user", Utils.json(mUser));
                SysApplication.startActivity(getContext(), UserInfoActivity.class, mBundle);
            }
        } else if (v == mInfoLayout) {
            // With no status the info area acts like the avatar; with a status it toggles the
            // popup based on its current visibility.
            if (ToolUtils.isEmpty(mUser.getStatus())) {
                if (mUser != null) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("user", Utils.json(mUser));
                    SysApplication.startActivity(getContext(), UserInfoActivity.class, mBundle);
                }
            } else {
                if (mPopupText.getVisibility() == View.VISIBLE) {
                    showPopup(false);
                } else {
                    showPopup(true);
                }
            }
        }
    }

    @Override
    protected void onDrag(List<FrameContainer.Frame> moveFrames, float dx, float dy) {
        // Opacity rises linearly with drag distance and caps at 60 times density. At density 2, dx
        // 60 gives match opacity 0.5, and dx -240 gives unmatch opacity 1.
        if (dx >= 0.f) {
            mMatchIcon.setAlpha(Math.min(1.f, dx / (60.f * density)));
            mUnmatchIcon.setAlpha(0.f);
        } else {
            mMatchIcon.setAlpha(0.f);
            mUnmatchIcon.setAlpha(Math.min(1.f, -dx / (60.f * density)));
        }
        // The icons are updated before the base class handles the drag.
        super.onDrag(moveFrames, dx, dy);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width the parent offers, then forces the height to width plus 50 times
        // density. Width 600 at density 2 gives height 700, and children are measured against
        // these exact sizes.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int w = getMeasuredWidth();
        int h = w + (int) (50 * density);
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onReset(AnimatorSet anim) {
        // Adds fades from each icon's current opacity to 0 to the caller's animator set.
        anim.playTogether(ObjectAnimator.ofFloat(mMatchIcon, "alpha",
                new float[] {mMatchIcon.getAlpha(), 0.f}));
        anim.playTogether(ObjectAnimator.ofFloat(mUnmatchIcon, "alpha",
                new float[] {mUnmatchIcon.getAlpha(), 0.f}));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Restarts the breathing animation each time the window becomes visible, but only once the
        // identity view exists and the current user still has an identity.
        if (visibility == View.VISIBLE && mUser != null
                && !ToolUtils.isEmpty(mUser.getIdentity()) && mIdentityView != null) {
            mBreathAnim.cancel();
            mBreathAnim.start(mIdentityView.findViewById(R.id.large),
                    mIdentityView.findViewById(R.id.small));
        }
    }
}
