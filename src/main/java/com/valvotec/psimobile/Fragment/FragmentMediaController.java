/*
 * Shows an overlay of player buttons when the view is touched, and hides it again three seconds
 * after the last touch or click. Each touch or click posts a show message and re-arms a delayed
 * hide message on a Handler, whose handleMessage switches the overlay's visibility. Button clicks
 * are then forwarded to the host activity through MediaControllerHandler, which the host must
 * implement.
 */
package com.valvotec.psimobile.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.valvotec.psimobile.R;

public class FragmentMediaController extends Fragment implements View.OnTouchListener, View.OnClickListener {
    private static final int MEDIACONTROLLER_HIDE = 0;
    private static final int MEDIACONTROLLER_SHOW = 1;

    /**
     * Delay in milliseconds between the last touch or click and the hide message.
     */
    private static final int MEDIACONTROLLER_TIMEOUT = 3000;

    private RelativeLayout mController;
    private ImageButton btnFullscreen, btnFavorite, btnShared, btnCapture, btnResolution;

    private MediaControllerHandler mediaControllerHandler;

    private Handler mHandler;

    /**
     * Callbacks the host activity implements. setBitrate is not called here; FragmentBitrateDialog
     * calls it with the chosen row index.
     */
    public interface MediaControllerHandler {
        void fullscreen();

        void addFavorite();

        void socialShared();

        void screenshot();

        void onBitrateClick();

        void setBitrate(int bitrateIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media_controller, container, false);
        initFragment(rootView);
        return rootView;
    }

    private void initFragment(View rootView) {
        // Created without a Looper, so it binds to the thread running onCreateView (the main
        // thread), and its messages can change views.
        mHandler = new MediaHandler();

        mController = (RelativeLayout) rootView.findViewById(R.id.media_controller);
        // The overlay starts hidden, and only a touch or click reveals it.
        mController.setVisibility(View.GONE);
        rootView.setOnTouchListener(this);

        btnFullscreen = (ImageButton) rootView.findViewById(R.id.btn_fullscreen);
        btnFavorite = (ImageButton) rootView.findViewById(R.id.btn_favorite);
        btnShared = (ImageButton) rootView.findViewById(R.id.btn_shared);
        btnCapture = (ImageButton) rootView.findViewById(R.id.btn_capture);
        btnResolution = (ImageButton) rootView.findViewById(R.id.btn_resolution);


        btnFullscreen.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        btnShared.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        btnResolution.setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        show();
        // Returning false leaves the touch unconsumed, so other handlers still receive it.
        return false;
    }

    private void show() {
        // The show goes out at once, and any pending hide is then replaced by a fresh one. A touch
        // at 0 ms and another at 2000 ms therefore hide the overlay at 5000 ms, not at 3000 ms.
        mHandler.sendEmptyMessage(MEDIACONTROLLER_SHOW);

        Message msg = mHandler.obtainMessage(MEDIACONTROLLER_HIDE);
        // The message obtained above is not yet queued, so this clears only older pending hides.
        mHandler.removeMessages(MEDIACONTROLLER_HIDE);
        mHandler.sendMessageDelayed(msg, MEDIACONTROLLER_TIMEOUT);
    }

    private void hide() {
        // Drops a show still waiting in the queue, so the overlay cannot reappear right after
        // hiding.
        mHandler.removeMessages(MEDIACONTROLLER_SHOW);
        mController.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // A button click also restarts the hide timer before the callback runs.
        show();
        switch (v.getId()) {
            case R.id.btn_capture:
                mediaControllerHandler.screenshot();
                break;
            case R.id.btn_favorite:
                mediaControllerHandler.addFavorite();
                break;
            case R.id.btn_fullscreen:
                mediaControllerHandler.fullscreen();
                break;
            case R.id.btn_resolution:
                mediaControllerHandler.onBitrateClick();
                break;
            case R.id.btn_shared:
                mediaControllerHandler.socialShared();
                break;

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement MediaControllerHandler.
        mediaControllerHandler = (MediaControllerHandler) activity;
    }

    private class MediaHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MEDIACONTROLLER_HIDE:
                    hide();
                    break;
                case MEDIACONTROLLER_SHOW:
                    mController.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
