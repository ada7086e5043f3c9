/*
 * Connects MediaPlayerActivity's fields and handlers to the views in its layout. The constructor
 * finds each view by id and stores it in the activity's field. It also attaches listeners: clicks
 * go to goBack, cutPicture, changeScreen or playVideoController, and touches on the fourteen
 * camera buttons go to doCameraAction. The binding keeps its own reference to every view that has
 * a listener so that unbind can detach them later. unbind may run once, and after it the
 * activity's bound fields are null.
 */
package com.belrobex.cloud.projectcloud.view;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belrobex.cloud.projectcloud.R;
import com.warkiz.widget.IndicatorSeekBar;

public class MediaPlayerActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private MediaPlayerActivity target;

  /**
   * Held only so unbind can remove the touch listener; the camera buttons have no field in the
   * activity, so these are the only references to them.
   */
  private View btnLeftUp;

  private View btnUp;

  private View btnRightUp;

  private View btnLeft;

  private View btnRight;

  private View btnLeftDown;

  private View btnDown;

  private View btnRightDown;

  private View btnFocusOut;

  private View btnFocusIn;

  private View btnIrisIn;

  private View btnIrisOut;

  private View btnZoomIn;

  private View btnZoomOut;

  /**
   * The four click views are also stored in the activity's back, cut, zoom and play fields. unbind
   * clears those fields before it removes the listeners, so it reaches the views through these
   * copies.
   */
  private View viewVideoPlayBack;

  private View viewVideoPlayCutPicture;

  private View viewVideoPlayController;

  private View viewVideoZoomController;

  /**
   * Binds against the window's decor view, so ids are searched in the whole window, whose content
   * must already be set by setContentView.
   */
  @UiThread
  public MediaPlayerActivity_ViewBinding(MediaPlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the id is missing, and the typed lookups also throw if the view is not
   * of the expected class; the quoted description names the field or method in that error.
   */
  @UiThread
  @SuppressLint("ClickableViewAccessibility")
  public MediaPlayerActivity_ViewBinding(final MediaPlayerActivity target, View source) {
    this.target = target;

    // Reused for each view that gets a listener, so every listener is attached to the view found
    // just before it.
    View view;
    target.vpCameraPlayers = Utils.findRequiredViewAsType(source, R.id.camera_players, "field 'vpCameraPlayers'", ViewPager.class);
    target.mVideoLoadProgress = Utils.findRequiredViewAsType(source, R.id.video_load_progress, "field 'mVideoLoadProgress'", ProgressBar.class);
    target.tvPlayerTip = Utils.findRequiredViewAsType(source, R.id.tv_player_tip, "field 'tvPlayerTip'", TextView.class);
    target.ivScreenShot = Utils.findRequiredViewAsType(source, R.id.iv_screen_shot, "field 'ivScreenShot'", ImageView.class);
    target.cameraActionPanel = Utils.findRequiredView(source, R.id.camera_action_panel, "field 'cameraActionPanel'");
    target.noCameraActionCtrl = Utils.findRequiredViewAsType(source, R.id.no_camera_control, "field 'noCameraActionCtrl'", ViewGroup.class);
    target.actionSpeed = Utils.findRequiredViewAsType(source, R.id.seek_speed, "field 'actionSpeed'", IndicatorSeekBar.class);
    target.mVideoLayout = Utils.findRequiredView(source, R.id.frame_media, "field 'mVideoLayout'");
    view = Utils.findRequiredView(source, R.id.video_play_back, "field 'back' and method 'goBack'");
    target.back = view;
    viewVideoPlayBack = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has finished,
    // so a rapid double tap does not call goBack twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goBack(v);
      }
    });
    // Same pattern as the back view: stored in the activity field and in the binding's own field,
    // then given a debounced click listener.
    view = Utils.findRequiredView(source, R.id.video_play_cut_picture, "field 'cut' and method 'cutPicture'");
    target.cut = view;
    viewVideoPlayCutPicture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cutPicture(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_zoom_controller, "field 'zoom' and method 'changeScreen'");
    target.zoom = view;
    viewVideoZoomController = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeScreen(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_play_controller, "field 'play' and method 'playVideoController'");
    target.play = view;
    viewVideoPlayController = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playVideoController(v);
      }
    });
    target.tvCameraName = Utils.findRequiredViewAsType(source, R.id.tv_camera_name, "field 'tvCameraName'", TextView.class);
    // A touch listener rather than a click listener, so doCameraAction receives every MotionEvent
    // of the gesture, such as down and up. Its return value is the consumed flag: if it returns
    // false for ACTION_DOWN, the view gets no further events of that gesture.
    view = Utils.findRequiredView(source, R.id.btn_left_up, "method 'doCameraAction'");
    btnLeftUp = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.doCameraAction(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_up, "method 'doCameraAction'");
    btnUp = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.doCameraAction(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_right_up, "method 'doCameraAction'");
    btnRightUp = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.doCameraAction(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'doCameraAction'");
    btnLeft = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.doCameraAction(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_right, "method 'doCameraAction'");
    btnRight = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.doCameraAction(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_left_down, "method 'doCameraAction'");
    btnLeftDown = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.doCameraAction(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_down, "method 'doCameraAction'");
    btnDown = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.doCameraAction(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_right_down, "method 'doCameraAction'");
    btnRightDown = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.doCameraAction(v, event);
      }
    });
    // The focus, iris and zoom buttons use the same handler as the direction buttons, so
    // doCameraAction must tell them apart by the view it is passed.
    view = Utils.findRequiredView(source, R.id.btn_focus_out, "method 'doCameraAction'");
    btnFocusOut = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.doCameraAction(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_focus_in, "method 'doCameraAction'");
    btnFocusIn = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.doCameraAction(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_iris_in, "method 'doCameraAction'");
    btnIrisIn = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.doCameraAction(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_iris_out, "method 'doCameraAction'");
    btnIrisOut = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.doCameraAction(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_zoom_in, "method 'doCameraAction'");
    btnZoomIn = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.doCameraAction(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_zoom_out, "method 'doCameraAction'");
    btnZoomOut = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.doCameraAction(v, event);
      }
    });
  }

  /**
   * A second call throws IllegalStateException because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    MediaPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field this binding set in the activity, including back, cut, zoom and play,
    // whose views are still reachable through the binding's own fields below.
    target.vpCameraPlayers = null;
    target.mVideoLoadProgress = null;
    target.tvPlayerTip = null;
    target.ivScreenShot = null;
    target.cameraActionPanel = null;
    target.noCameraActionCtrl = null;
    target.actionSpeed = null;
    target.mVideoLayout = null;
    target.back = null;
    target.cut = null;
    target.zoom = null;
    target.play = null;
    target.tvCameraName = null;

    // Removing the listeners drops the anonymous listener objects, each of which holds the
    // activity through the captured target.
    viewVideoPlayBack.setOnClickListener(null);
    viewVideoPlayBack = null;
    viewVideoPlayCutPicture.setOnClickListener(null);
    viewVideoPlayCutPicture = null;
    viewVideoZoomController.setOnClickListener(null);
    viewVideoZoomController = null;
    viewVideoPlayController.setOnClickListener(null);
    viewVideoPlayController = null;
    btnLeftUp.setOnTouchListener(null);
    btnLeftUp = null;
    btnUp.setOnTouchListener(null);
    btnUp = null;
    btnRightUp.setOnTouchListener(null);
    btnRightUp = null;
    btnLeft.setOnTouchListener(null);
    btnLeft = null;
    btnRight.setOnTouchListener(null);
    btnRight = null;
    btnLeftDown.setOnTouchListener(null);
    btnLeftDown = null;
    btnDown.setOnTouchListener(null);
    btnDown = null;
    btnRightDown.setOnTouchListener(null);
    btnRightDown = null;
    btnFocusOut.setOnTouchListener(null);
    btnFocusOut = null;
    btnFocusIn.setOnTouchListener(null);
    btnFocusIn = null;
    btnIrisIn.setOnTouchListener(null);
    btnIrisIn = null;
    btnIrisOut.setOnTouchListener(null);
    btnIrisOut = null;
    btnZoomIn.setOnTouchListener(null);
    btnZoomIn = null;
    btnZoomOut.setOnTouchListener(null);
    btnZoomOut = null;
  }
}
