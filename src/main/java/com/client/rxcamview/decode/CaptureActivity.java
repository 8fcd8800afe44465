/*
 * Runs a camera barcode scanner screen. On resume it builds a CameraManager and a viewfinder, then
 * waits for the preview surface. Once the surface exists it opens the camera and starts a
 * CaptureActivityHandler, and decoded results come back through handleDecode. Four boolean extras
 * read in onCreate decide whether the decoded text is returned via setResult or starts a
 * device-list or Wi-Fi setup screen; every accepted case then finishes the activity, while
 * rejected device QR codes show a toast and the preview restarts. On phones an orientation
 * listener keeps the requested orientation and the static mRotation in step with the device.
 * onPause tears down the handler and camera driver that onResume and surfaceCreated set up.
 */
package com.client.rxcamview.decode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.AddDeviceListActivity;
import com.client.rxcamview.activity.DeviceWiFiAddActivity;
import com.client.rxcamview.camera.CameraManager;
import com.client.rxcamview.camera.ResultHandler;
import com.client.rxcamview.camera.ResultHandlerFactory;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.util.AppUtil;
import com.gc.materialdesign.views.Dialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity opens the camera and draws a viewfinder to help the user
 * place the barcode correctly, then hands the decoded content on.
 */
public final class CaptureActivity extends Activity implements
        SurfaceHolder.Callback, View.OnTouchListener {

    private static final String TAG = CaptureActivity.class.getSimpleName();
    /** A refused code is read again only after its error toast (Toast.LENGTH_LONG) is gone. */
    private static final long RESCAN_DELAY_MS = 3500L;

    /**
     * Recreated in every onResume, and its driver is closed in onPause.
     */
    private CameraManager cameraManager;
    /**
     * Null while the camera is not running. It is created in initCamera once the driver opens and
     * cleared in onPause, so callers in this class check for null first.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    private TextView statusView;
    /**
     * True between surfaceCreated and surfaceDestroyed. It lets onResume open the camera at once
     * when a paused activity's surface survived, and keeps surfaceCreated from opening it twice.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;

    /**
     * Set from the launch extras wifi, wifitab, QR_code and tab_QR_code. handleDecode tests them
     * in the order wifitab, QR_code, tab_QR_code, wifi, so when several are true the first one
     * wins.
     */
    public boolean IntentWifiClass = false;
    public boolean IntentWifitabClass = false;
    public boolean IntentQRclass = false;
    private boolean IntentTabQRclass = false;
    private TextView qr_devicelist;

    private int mScanID;
    /**
     * Reset to null on each resume and passed as-is to the CaptureActivityHandler constructor.
     */
    private Collection<BarcodeFormat> decodeFormats;
    /**
     * Read from the CHARACTER_SET extra on each resume, and null when that extra is missing.
     */
    private String characterSet;

    /**
     * Shared static rotation code. onResume stores the display's rotation (0 to 3), and the
     * orientation listener overwrites it with its own 0 to 3 bucket for the sensor angle.
     */
    public static int mRotation = 0;
    private OrientationEventListener mOrientationListener;
    /**
     * Last bucket acted on, so orientation is only requested again when the bucket changes.
     */
    private int mOldRotation = 0;
    /**
     * Raw sensor angle from the previous callback, -1 before the first one. The tablet branches
     * use it to detect a jump of 180 degrees or more.
     */
    private int oldRotation = -1;
    /**
     * Holds the name field of the last device QR JSON parsed in handleDecode.
     */
    private String name;

    /**
     * X position of the last ACTION_DOWN on the viewfinder, compared with the ACTION_UP position
     * in onTouch.
     */
    float oldX = -1;

    ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null whenever the camera is not running.
     */
    public Handler getHandler() {
        return handler;
    }

    CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Keeps the display awake while the scanner is on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.capture);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Each flag stays false when there are no extras or its key is missing.
        if (bundle != null) {
            IntentWifiClass = bundle.getBoolean("wifi", false);
        }
        if (bundle != null) {
            IntentWifitabClass = bundle.getBoolean("wifitab", false);
        }
        if (bundle != null) {
            IntentQRclass = bundle.getBoolean("QR_code", false);
        }
        if (bundle != null) {
            IntentTabQRclass = bundle.getBoolean("tab_QR_code", false);
        }

        // The surface does not exist yet; surfaceCreated sets this once the preview view is ready.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        initAcitivityOrientation();
    }

    /**
     * Tablets (AppUtil.isTable) are locked to landscape, while other devices get the orientation
     * listener, which requests an orientation as the device turns.
     */
    private void initAcitivityOrientation() {
        if (AppUtil.isTable) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            startOrientationChangeListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes mRotation from the display's current rotation each time the activity comes
        // back.
        mRotation = getWindowManager().getDefaultDisplay().getRotation();
        // A fresh manager is built on each resume, because onPause closed the previous driver.
        cameraManager = new CameraManager(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);
        viewfinderView.setOnTouchListener(this);

        statusView = (TextView) findViewById(R.id.status_view);
        qr_devicelist = (TextView) findViewById(R.id.qr_list);
        // The device-list label is made visible only in the two device QR modes; otherwise it
        // keeps the visibility the layout gives it.
        if (IntentQRclass) {
            qr_devicelist.setVisibility(View.VISIBLE);
        } else if (IntentTabQRclass) {
            qr_devicelist.setVisibility(View.VISIBLE);
        }
        // Cleared so that initCamera creates a new handler for this resume.
        handler = null;
        resetStatusView();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists.
            // Therefore surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Reloads the beep settings and resumes the inactivity timer paused in onPause.
        beepManager.updatePrefs();
        inactivityTimer.onResume();

        Intent intent = getIntent();

        if (intent != null) {
            // Defaults to 0 when the scan_id extra is absent.
            mScanID = intent.getIntExtra("scan_id", 0);
        }
        decodeFormats = null;
        characterSet = null;
        if (intent != null) {
            characterSet = intent.getStringExtra("CHARACTER_SET");
        }
    }

    @Override
    protected void onPause() {
        // The handler is stopped before the camera driver is closed below, and set to null so
        // initCamera builds a new one on the next resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        // The callback is removed only when no surface exists; if the surface survives, onResume
        // opens the camera directly instead of waiting for surfaceCreated.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        cameraManager.initCamera();
        if (handler != null) {
            handler.setState(CaptureActivityHandler.State.SUCCESS);
            handler.sendEmptyMessage(R.id.restart_preview);
        }
        drawViewfinder();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 实时动态监听屏幕方向
     */
    private final void startOrientationChangeListener() {
        // Sorts each sensor angle into a bucket: 0 for 0–45 or 315–360, 1 for 135–225, 2 for
        // 46–134 and 3 for 226–314. Only a change of bucket requests a new orientation. For
        // example, angles 30 then 100 move from bucket 0 to bucket 2, which requests reverse
        // landscape on a phone.
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device
                // lies flat. Returning here keeps both the current bucket and oldRotation.
                if (rotation == -1) return;
                // The single | and & are non-short-circuit boolean operators, but here they give
                // the same result as || and &&.
                if (((rotation >= 0) && (rotation <= 45)) | ((rotation <= 360) & (rotation >= 315))) {
                    mRotation = 0;
                    if (mRotation != mOldRotation) {
                        mOldRotation = mRotation;

                        // On tablets, if the current configuration is not in this bucket's
                        // orientation family, it switches to it. Otherwise a raw jump of 180 or
                        // more picks the other orientation; for example, 10 after 200 gives a
                        // difference of 190.
                        if (AppUtil.isTable) {
                            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                                CaptureActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else {
                                if (Math.abs(rotation - oldRotation) >= 180) {
                                    CaptureActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                } else {
                                    CaptureActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }
                            }
                        } else {
                            // 设置竖屏
                            CaptureActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        // Every bucket change in each of the four branches ends here, so the
                        // camera resolution follows the newly requested orientation.
                        cameraManager.setCameraResolution();
                    }
                } else if (((rotation >= 135) && (rotation <= 225))) {
                    mRotation = 1;
                    if (mRotation != mOldRotation) {
                        mOldRotation = mRotation;
                        if (AppUtil.isTable) {
                            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                                CaptureActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            } else {
                                if (Math.abs(rotation - oldRotation) >= 180) {
                                    CaptureActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                } else {
                                    CaptureActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                }
                            }
                        } else {
                            // 设置反向竖屏
                            CaptureActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        }
                        cameraManager.setCameraResolution();
                    }
                } else if ((rotation > 45) && (rotation < 135)) {
                    mRotation = 2;
                    if (mRotation != mOldRotation) {
                        mOldRotation = mRotation;
                        if (AppUtil.isTable) {
                            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                                CaptureActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            } else {
                                if (Math.abs(rotation - oldRotation) >= 180) {
                                    CaptureActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                } else {
                                    CaptureActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                }
                            }
                        } else {
                            //设置反向横屏
                            CaptureActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                        cameraManager.setCameraResolution();
                    }
                } else {
                    mRotation = 3;
                    if (mRotation != mOldRotation) {
                        mOldRotation = mRotation;
                        if (AppUtil.isTable) {
                            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                                CaptureActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            } else {
                                if (Math.abs(rotation - oldRotation) >= 180) {
                                    CaptureActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                } else {
                                    CaptureActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                }
                            }
                        } else {
                            //设置正向横屏
                            CaptureActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        cameraManager.setCameraResolution();
                    }
                }
                // Saved after every known angle, whether or not the bucket changed, so the
                // 180-degree test compares consecutive readings.
                oldRotation = rotation;
            }
        };
        // The listener keeps running until stopScreenOrientationListener disables it in onDestroy.
        mOrientationListener.enable();
    }

    @Override
    protected void onDestroy() {

        // On tablets the listener was never created, and the stop method allows for that null.
        stopScreenOrientationListener();
        inactivityTimer.shutdown();
        viewfinderView.recycleLineDrawable();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here; initCamera then throws IllegalStateException for it.
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Only the first callback opens the camera; later ones are ignored while hasSurface is
        // true.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // onPause reads this to decide whether to remove the callback, and onResume reads it to
        // decide whether to wait for surfaceCreated.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }


    /**
     * A valid barcode has been found, so give an indication of success and
     * deliver the results.
     *
     * @param rawResult   The contents of the barcode.
     * @param barcode     A greyscale bitmap of the camera data which was decoded.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();

        ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, rawResult);

        // A null bitmap marks a result that did not come from a live camera frame, so there is no
        // beep or vibration.
        boolean fromLiveScan = barcode != null;

        if (fromLiveScan) {
            beepManager.playBeepSoundAndVibrate();
        }
        // One intent serves every branch, either as the setResult payload or to start the next
        // screen.
        Intent intent = new Intent();

        if (IntentWifitabClass) {
            CharSequence displayContents = resultHandler.getDisplayContents();
            String codeStr = displayContents.toString();
            if (mScanID == Intents.SCAN_IP_REQ &&
                    ((codeStr.length() > 6 && codeStr.contains("http://")
                            && "http://".equals(codeStr.substring(0, 7)))
                            || (codeStr.length() > 7 && codeStr.contains("https://")
                            && "https://".equals(codeStr.substring(0, 8))))) {
                if (codeStr.contains("http://")) {
                    codeStr = codeStr.replace("http://", "");
                }
                if (codeStr.contains("https://")) {
                    codeStr = codeStr.replace("https://", "");
                }
            }
            // Returned to the caller together with an IntentWifitab marker and the scan id.
            intent.putExtra("decode_content", codeStr);
            intent.putExtra("IntentWifitab", true);
            intent.putExtra("scan_id", mScanID);
            setResult(RESULT_OK, intent);
        } else if (IntentQRclass) {
            CharSequence displayContents = resultHandler.getDisplayContents();
            String codeStr;
            // decodeDevQRcode returns null for codes it rejects. A rejection shows a toast and
            // keeps the activity open, restarting the preview after RESCAN_DELAY_MS so the next
            // code can be read.
            if ((codeStr = AppUtil.decodeDevQRcode(displayContents.toString())) == null) {
                final Toast toast = Toast.makeText(getApplicationContext(), R.string.msg_qrcode_error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                restartPreviewAfterDelay(RESCAN_DELAY_MS);
                return;
            } else {
                try {
                    // A parse failure is only printed, and name keeps its previous value for the
                    // check below.
                    JSONObject jsonObject = new JSONObject(codeStr);
                    name = jsonObject.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Only JSON whose name equals DevList, ignoring case, is accepted; anything else takes
            // the same toast-and-rescan path.
            if (name == null || (!name.equalsIgnoreCase("DevList"))) {
                final Toast toast = Toast.makeText(getApplicationContext(), R.string.msg_qrcode_error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                restartPreviewAfterDelay(RESCAN_DELAY_MS);
                return;
            }
            // The decoded JSON string goes to AddDeviceListActivity under the key content, and
            // this activity then finishes.
            Bundle bundle = new Bundle();
            bundle.putString("content", codeStr);
            intent.putExtras(bundle);
            intent.setClass(CaptureActivity.this, AddDeviceListActivity.class);
            startActivity(intent);
        } else if (IntentTabQRclass) {
            CharSequence displayContents = resultHandler.getDisplayContents();
            String codeStr;
            if ((codeStr = AppUtil.decodeDevQRcode(displayContents.toString())) == null) {
                final Toast toast = Toast.makeText(getApplicationContext(), R.string.msg_qrcode_error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                restartPreviewAfterDelay(RESCAN_DELAY_MS);
                return;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(codeStr);
                    name = jsonObject.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (name == null || (!name.equalsIgnoreCase("DevList"))) {
                final Toast toast = Toast.makeText(getApplicationContext(), R.string.msg_qrcode_error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                restartPreviewAfterDelay(RESCAN_DELAY_MS);
                return;
            }
            intent.putExtra("decode_content", codeStr);
            intent.putExtra("IntentQRtab", true);
            setResult(RESULT_OK, intent);
        } else if (IntentWifiClass) {
            CharSequence displayContents = resultHandler.getDisplayContents();
            String codeStr = displayContents.toString();
            if (mScanID == Intents.SCAN_IP_REQ &&
                    ((codeStr.length() > 6 && codeStr.contains("http://")
                            && "http://".equals(codeStr.substring(0, 7)))
                            || (codeStr.length() > 7 && codeStr.contains("https://")
                            && "https://".equals(codeStr.substring(0, 8))))) {
                if (codeStr.contains("http://")) {
                    codeStr = codeStr.replace("http://", "");
                }
                if (codeStr.contains("https://")) {
                    codeStr = codeStr.replace("https://", "");
                }
            }
            // In wifi mode the text, with its prefix stripped for SCAN_IP_REQ, starts
            // DeviceWiFiAddActivity under the key p2pid.
            Bundle bundle = new Bundle();
            bundle.putString("p2pid", codeStr);
            intent.putExtras(bundle);
            intent.setClass(CaptureActivity.this, DeviceWiFiAddActivity.class);
            startActivity(intent);
        } else {
            // Default mode: the plain text goes back to the caller, tagged with the scan id the
            // activity was started with.
            CharSequence displayContents = resultHandler.getDisplayContents();
            String codeStr = displayContents.toString();
            if (mScanID == Intents.SCAN_IP_REQ &&
                    ((codeStr.length() > 6 && codeStr.contains("http://")
                            && "http://".equals(codeStr.substring(0, 7)))
                            || (codeStr.length() > 7 && codeStr.contains("https://")
                            && "https://".equals(codeStr.substring(0, 8))))) {
                if (codeStr.contains("http://")) {
                    codeStr = codeStr.replace("http://", "");
                }
                if (codeStr.contains("https://")) {
                    codeStr = codeStr.replace("https://", "");
                }
            }
            intent.putExtra("decode_content", codeStr);
            intent.putExtra("scan_id", mScanID);
            setResult(RESULT_OK, intent);
        }
        // Reached by every accepted branch; rejected device codes returned earlier and leave the
        // scanner running.
        finish();
    }

    /**
     * Opens the camera driver on the given surface and creates the decode handler if none exists;
     * a call while the camera is already open is ignored with a warning. An IOException or
     * RuntimeException during opening shows the camera error dialog instead of propagating.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, decodeFormats, characterSet, cameraManager);
            }

        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }

    private void displayFrameworkBugMessageAndExit() {
        Dialog dialog = new Dialog(this, getString(R.string.app_name),
                getString(R.string.msg_camera_framework_bug),
                null, getString(R.string.bt_confirm));
        // The dialog's confirm button is given a FinishListener for this activity.
        dialog.setOnAcceptButtonClickListener(new FinishListener(this));
        dialog.show();
    }

    /**
     * Asks a running handler to restart the preview after delayMS milliseconds. With no handler,
     * only the status view is reset.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
        resetStatusView();
    }

    /**
     * Restores the default status text and makes both the status view and the viewfinder visible.
     */
    private void resetStatusView() {
        statusView.setText(R.string.msg_default_status);
        statusView.setVisibility(View.VISIBLE);
        viewfinderView.setVisibility(View.VISIBLE);
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Detects a swipe from the ACTION_DOWN and ACTION_UP X positions: up at 140 after down at 100
     * (+40) turns the torch on, while a difference of 0 or less turns it off. Returning true
     * consumes every event, so the viewfinder keeps receiving events after ACTION_DOWN and gets
     * the ACTION_UP.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                oldX = motionEvent.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Swipe right turns the torch on, otherwise off
                float newX = motionEvent.getX();
                if ((newX - oldX) > 0) {
                    cameraManager.setTorch(true);
                } else {
                    cameraManager.setTorch(false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 停止实时方向监听器
     */
    private final void stopScreenOrientationListener() {
        // Null when the listener was never started, as on tablets.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }
}
