/*
 * Runs short fade and spin animations on Android views, and opens a web tweet composer.
 * visibleSwich reads the view's current visibility and picks either the fade-out or the fade-in;
 * each fade sets the final visibility only in its end listener, so the view keeps its old state
 * while the animation plays. startWaitAnimation and stopWaitAnimation work as a pair on one
 * ImageButton: the first disables it, swaps its image and spins it without end, and the second
 * undoes each of those steps. tweet builds an intent URL from encoded text and an optional link,
 * then hands it to whatever activity handles ACTION_VIEW.
 */
package net.calretor.framework.app.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * ビューに対するアニメーションの処理。
 */
public class ViewHelper {
//region View
    /**
     * 表示⇔非表示
     * @param view 対象のビュー
     */
    public static void visibleSwich(View view){
        // Any state other than VISIBLE, whether INVISIBLE or GONE, counts as hidden and leads to
        // the fade-in branch.
        int currentVisible = view.getVisibility();
        if (currentVisible == View.VISIBLE){
            animationHide(view);
        }else{
            animationVisible(view);
        }
    }

//region Animation
    /**
     * 表示 アニメーション
     * @param view 対象のビュー
     */
    public static void animationVisible(final View view){
        Animation anim = getAnimationVisible();
        // The visibility change waits for onAnimationEnd, so the view is marked VISIBLE only after
        // the 200 ms fade-in set has finished.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(anim);
    }

    /**
     * 非表示 アニメーション
     * @param view 対象のビュー
     */
    public static void animationHide(final View view){
        Animation anim = getAnimationHide();
        // The view is set to GONE only after the 300 ms fade-out ends, so the fade is drawn before
        // the view drops out of the layout.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(anim);
    }

    /**
     * 表示
     * @return アニメーション
     */
    private static Animation getAnimationVisible() {
        // With true, the child animations share the set's interpolator, and setDuration on the set
        // is passed to the alpha child.
        AnimationSet setAnimation = new AnimationSet(true);

        //Fade in
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        setAnimation.addAnimation(alpha);
        setAnimation.setDuration(200);

        return setAnimation;
    }

    /**
     * 非表示
     * @return アニメーション
     */
    private static Animation getAnimationHide(){
        AnimationSet setAnimation = new AnimationSet(true);

        //Fade out
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        setAnimation.addAnimation(alpha);
        setAnimation.setDuration(300);
        //DecelerateInterpolator:減速をする補間
        setAnimation.setInterpolator(new DecelerateInterpolator());

        return setAnimation;
    }

    /**
     * 点滅
     * @param view 対象のView
     */
    public static void animationFlash(final View view){
        animationFlash(view, 500);
    }
    /**
     * 点滅
     * @param view 対象のView
     * @param time 点滅の時間
     */
    public static void animationFlash(final View view, final long time){
        // The flash has two stages: a fade from 1 to 0 over time ms, then the listener starts a
        // fade from 0 to 1 of the same length, so the default 500 ms flash lasts about 1000 ms.
        AlphaAnimation alpah = new AlphaAnimation(1, 0);
        alpah.setDuration(time);
        alpah.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation alpah = new AlphaAnimation(0, 1);
                alpah.setDuration(time);
                view.startAnimation(alpah);
                // Forcing VISIBLE means a view that started hidden ends up shown once the flash is
                // over.
                view.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(alpah);
    }
//endregion

    /**
     * 処理待ち アニメーションの開始
     * @param imgBtn 対象ボタン
     * @param processingDrawabelRid 待ち アニメーション用のrid
     */
    public static void startWaitAnimation(ImageButton imgBtn, int processingDrawabelRid) {
        // The button is disabled first, so it takes no clicks while the wait spinner runs.
        imgBtn.setEnabled(false);
        imgBtn.setImageResource(processingDrawabelRid);
        // The pivot is at 0.5 of the view's own width and height, so the icon turns about its
        // centre, one full turn each 800 ms, until stopWaitAnimation clears it.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setDuration(800);

        imgBtn.setAnimation(rotate);
        imgBtn.startAnimation(rotate);
    }

    /**
     * 処理待ち アニメーションの停止
     * @param imgBtn 対象ボタン
     * @param drawbaleRid 待機前の状態アニメーション用のridImageButton
     */
    public static void stopWaitAnimation(ImageButton imgBtn, int drawbaleRid){
        imgBtn.setEnabled(true);
        imgBtn.setImageResource(drawbaleRid);
        // clearAnimation is what ends the INFINITE rotation; re-enabling and restoring the image
        // alone would leave it spinning.
        imgBtn.clearAnimation();
    }
//endregion

    /**
     * Tweetする
     * @param context Context
     * @param msg msg
     * @param tweetUrl 添付するURL
     */
    public static void tweet(Context context, String msg, String tweetUrl){
        String url = "";
        try {
            //URLエンコード
            String encodeMsg = URLEncoder.encode(msg, "UTF-8");
            tweetUrl = URLEncoder.encode(tweetUrl, "UTF-8");

            // The check runs on the encoded value; an empty link stays empty after encoding, so
            // only the text parameter is sent.
            if(!tweetUrl.equals("")) {
                url = "https://twitter.com/intent/tweet?text=" + encodeMsg + " &url=" + tweetUrl;
            }else{
                url = "https://twitter.com/intent/tweet?text=" + encodeMsg;
            }
            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url) );
            // NEW_TASK lets a context that is not an Activity start the viewer activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
