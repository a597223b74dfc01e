/*
 * Previews one image, lets the user add a caption with emoji, and sends both as a chat message.
 * onCreate reads the image type, local path, schedule id and program id from the intent extras,
 * loads the preview, sizes the controls from the screen size and wires the emoji grid. The retake
 * button either reopens the camera, with onActivityResult replacing imgPath and imgName, or closes
 * the screen. Send wraps the caption and local path in a Message. CaptureImageAsync then uploads
 * the file to S3 under a random name and sends the message with the returned URL through
 * ChatRoomApi; on success it hands the result to FragmentChatRoom and finishes. The emoji grid's
 * visibility is shared state, changed by the smiley button, by touches outside the inputs and by
 * the back key.
 */
package com.garnenex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.synoto.icouch.adapter.EmojisAdapter;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.fragment.FragmentChatRoom;
import com.synoto.icouch.model.EditTextEmoji;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.EmojiUtils;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.wizrocket.android.sdk.WizRocketAPI;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * A single onClick serves the retake, send and smiley controls, because onCreate registers this
 * activity as the click listener on each of them.
 */
public class CaptureImage extends TrackedActivity implements OnClickListener {

    private final String TAG = "CaptureImage";
    /**
     * This request code is matched in onActivityResult to recognise the camera result; it only
     * needs to differ from any other request code this activity uses.
     */
    private static final int CAMERA_REQUEST = 1888;

    private int screenWidth;
    private int screenHeight;
    private ProgressDialog mProgressDialog = null;
    /**
     * When this is 2, onCreate relabels the retake button "Cancel", which makes onClick finish
     * instead of reopening the camera.
     */
    private int imageType;

    private String scheduleId = "";
    /**
     * Local file path of the image being previewed; send reads it, so a retake must replace it
     * together with imgName.
     */
    private String imgPath = "";
    private String imgName = "";
    private String progId = "";
    private ImageView imgCapture = null;
    private Bitmap bitmapScaledPreview;
    SharedPreferences sharedPref;
    private GridView gridSmileys;
    private ImageView imgSmiley;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            setContentView(R.layout.capture_image);

            mProgressDialog = new ProgressDialog(this);
            View v = findViewById(R.id.rl_capture_image);
            // hideSmileys walks the inflated view tree, so it has to run after setContentView or
            // there would be no children to attach touch listeners to.
            hideSmileys(this, v);

            Bundle bundle = getIntent().getExtras();
            // Without extras the string fields keep their empty defaults and imageType stays 0, so
            // the button keeps the label from the layout.
            if (bundle != null) {
                this.imageType = bundle.getInt("ImageType");
                imgPath = bundle.getString("ImagePath");
                scheduleId = bundle.getString("ScheduleId");
                Log.e(TAG, "The ScheduleId is : " + scheduleId);
                progId = bundle.getString("ProgId");
            }

            sharedPref = getApplicationContext().getSharedPreferences(
                    "GarneNexSharedPref", Context.MODE_PRIVATE);
            screenWidth = Util.getScreenWidth(CaptureImage.this);
            screenHeight = Util.getScreenHeight(CaptureImage.this);

            Typeface typeface = CustomFont.get(CaptureImage.this);

            imgCapture = (ImageView) findViewById(R.id.img_capture);

            File imgFile = new File(imgPath);
            // The name is the last path segment, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg"; it
            // travels with the message as the media name, while the upload itself uses a fresh
            // random name.
            imgName = imgFile.getName();

            // A separate try keeps a failed preview load from skipping the rest of the setup;
            // catching Error also covers OutOfMemoryError on a large bitmap and asks the user to
            // retry.
            try {
                bitmapScaledPreview = Util.getBitmapFromPath(imgPath);

                imgCapture.setImageBitmap(bitmapScaledPreview);
            } catch (Exception e) {
                Log.e(TAG, e);
            } catch (Error e) {
                Log.e(TAG, e);
                Util.showToast(getApplicationContext(), "Plz. try again");
            }

            final EditTextEmoji editText = (EditTextEmoji) findViewById(R.id.edit_capture);
            // Each size comes from a Util helper given the screen dimension and a layout value, so
            // the controls scale with the display instead of using fixed pixels.
            editText.getLayoutParams().width = Util.getElementWidth(
                    screenWidth, 190);
            editText.getLayoutParams().height = Util.getElementHeight(
                    screenHeight, 40);
            editText.setTypeface(typeface);

            Button btn = (Button) findViewById(R.id.btn_retake);
            btn.getLayoutParams().width = Util.getElementWidth(screenWidth, 50);
            btn.getLayoutParams().height = Util.getElementHeight(screenHeight,
                    30);
            btn.setTypeface(typeface);
            if (imageType == 2) {
                btn.setText("Cancel");
            }
            btn.setOnClickListener(this);

            FrameLayout flSendBtn = (FrameLayout) findViewById(R.id.rl_send_btn);
            flSendBtn.getLayoutParams().width = Util.getElementWidth(screenWidth,
                    40);
            flSendBtn.getLayoutParams().height = Util.getElementHeight(
                    screenHeight, 40);
            flSendBtn.setOnClickListener(this);

            FrameLayout flSmileyBtn = (FrameLayout) findViewById(R.id.rl_smiley_btn);
            flSmileyBtn.getLayoutParams().width = Util.getElementWidth(
                    screenWidth, 35);
            flSmileyBtn.getLayoutParams().height = Util.getElementHeight(
                    screenHeight, 35);
            flSmileyBtn.setOnClickListener(this);

            imgSmiley = (ImageView) findViewById(R.id.img_smiley);

            gridSmileys = (GridView) findViewById(R.id.gridview_emoji);

            // The grid starts hidden and the smiley icon is shown, so the first tap on the smiley
            // button opens the grid.
            setEmojiSectionVisibility(false);
            EmojisAdapter adapterEmoji = new EmojisAdapter(this,
                    EmojiUtils.FACES, "s");
            gridSmileys.setAdapter(adapterEmoji);
            gridSmileys.setOnItemClickListener(new OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    CharSequence emojiCode = "";
                    try {
                        emojiCode = EmojiUtils.FACES[position];
                    } catch (Exception e) {
                        Log.e(TAG, e);
                    }
                    String value = editText.getText().toString() + emojiCode;
                    editText.setText(value);
                    editText.setSelection(value.length()); // set cursor to the
                    // end of the text
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e);
        } catch (Error e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Showing the grid swaps the icon to the keyboard image, and hiding it restores the smiley
     * image, so the icon always shows what the next tap brings up; the null checks let this run
     * before the views are bound.
     */
    private void setEmojiSectionVisibility(boolean visibility) {
        if (visibility) {
            if (gridSmileys != null) {
                gridSmileys.setVisibility(View.VISIBLE);
                if (imgSmiley != null) {
                    imgSmiley.setBackgroundResource(R.drawable.img_keyboard);
                }
            }
        } else {
            if (gridSmileys != null) {
                gridSmileys.setVisibility(View.GONE);
                if (imgSmiley != null) {
                    imgSmiley.setBackgroundResource(R.drawable.img_smiley);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful camera result is handled; a cancelled capture keeps the previous image
        // and path.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

            Log.i(TAG, "onActivityResult for camera");
            // Without an output location, the camera returns a small bitmap under the "data"
            // extra; it is turned into a content Uri and then into a file path so that send can
            // upload a file rather than the in-memory bitmap.
            bitmapScaledPreview = (Bitmap) data.getExtras().get("data");

            Uri imgUri = Util.getImageUri(CaptureImage.this,
                    bitmapScaledPreview);

            if (imgUri != null) {

                imgPath = Util.getRealPathFromURI(CaptureImage.this, imgUri);
                Log.e(TAG, "Captured img path: " + imgPath);

                // As in onCreate, a failure here is logged and the old preview stays visible,
                // though imgPath already points at the new capture.
                try {
                    File imgFile = new File(imgPath);
                    imgName = imgFile.getName();

                    bitmapScaledPreview = Util.getBitmapFromPath(imgPath);

                    imgCapture.setImageBitmap(bitmapScaledPreview);
                } catch (Exception e) {
                    Log.e(TAG, e);
                } catch (Error e) {
                    Log.e(TAG, e);
                    Util.showToast(getApplicationContext(), "Plz. try again");
                }
            } else {
                Log.e(TAG, "Captured img uri is null");
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.rl_smiley_btn:
                    // With the grid hidden, the keyboard is dismissed first and then the grid is
                    // shown; otherwise the grid is hidden and the keyboard toggled back, so only
                    // one of the two occupies the bottom of the screen at a time.
                    if (gridSmileys.getVisibility() == View.GONE) {
                        Log.e(TAG, "Hide Keyboard: Show Smiley");
                        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMgr != null) {
                            inputMgr.hideSoftInputFromWindow(
                                    getCurrentFocus().getWindowToken(), 0);
                        }
                        setEmojiSectionVisibility(true);
                    } else {
                        Log.e(TAG, "Hide Smiley: Show Keyboard");
                        setEmojiSectionVisibility(false);
                        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMgr != null) {
                            inputMgr.toggleSoftInput(
                                    InputMethodManager.HIDE_NOT_ALWAYS, 0);
                        }
                    }
                    break;
                case R.id.btn_retake:
                    setEmojiSectionVisibility(false);
                    InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMgr != null) {
                        inputMgr.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), 0);
                    }
                    bitmapScaledPreview = null;
                    // The choice rests on the button text: "Retake" reopens the camera, and any
                    // other label, including the "Cancel" set for image type 2, closes the screen.
                    // The preview bitmap is dropped before either path.
                    if (((Button) v).getText().equals("Retake")) {
                        Intent cameraIntent = new Intent(
                                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, CAMERA_REQUEST);
                    } else {
                        finish();
                    }
                    break;

                case R.id.rl_send_btn:

                    // A blocked user is stopped before the connectivity check; in every branch the
                    // grid and keyboard are then hidden.
                    if (Util.isUserBlock(CaptureImage.this)) {
                        Util.showUserBlockMessage(CaptureImage.this, "", "", true);
                    } else {
                        if (InternetConnectivity
                                .isInternetConnected(CaptureImage.this)) {
                            EditText editText = (EditText) findViewById(R.id.edit_capture);
                            // The caption is trimmed, and the media path is still the local file
                            // here; doInBackground swaps it for the server URL after the upload.
                            Message msg = new Message(editText.getText()
                                    .toString().trim());
                            msg.setMediaPath(imgPath);
                            msg.setMediaName(imgName);
                            new CaptureImageAsync().execute(msg);
                        } else {
                            Util.showToastNoInternet(this);
                        }
                    }
                    setEmojiSectionVisibility(false);
                    InputMethodManager inputMgr2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMgr2 != null) {
                        inputMgr2.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), 0);
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }

    }

    /**
     * Runs on the background thread of CaptureImageAsync and returns "" on any exception, which
     * the caller treats as a failed upload. The object key is "img/feed/" plus the given name,
     * e.g. "img/feed/abc.jpg", stored with public-read access, and the returned URL is the server
     * upload prefix followed by that same key.
     */
    private String uploadChatImage(String localFilepath, String imageName) {
        String imgPathServer = "";
        try {

            // The provider hands back fixed credentials on every call, and refresh does nothing.
            AWSCredentialsProvider credentialsProvider = new AWSCredentialsProvider() {

                @Override
                public void refresh() {
                }

                @Override
                public AWSCredentials getCredentials() {
                    return new AWSCredentials() {

                        @Override
                        public String getAWSSecretKey() {
                            return "YOUR_AWS_SECRET_KEY";
                        }

                        @Override
                        public String getAWSAccessKeyId() {
                            return "YOUR_AWS_ACCESS_KEY_ID";
                        }
                    };
                }

            };

            TransferManager transferManager = new TransferManager(
                    credentialsProvider);
            Upload upload = transferManager.upload(new PutObjectRequest(
                            "idubba",
                            "img/feed" + File.separator
                                    + imageName, new File(localFilepath))
                            .withCannedAcl(CannedAccessControlList.PublicRead));

            // Block until the upload has finished
            while (!upload.isDone()) {
            }
            transferManager.shutdownNow();

            imgPathServer = Util.getServerUploadUrl(CaptureImage.this)
                    + "img/feed/" + imageName;
            Log.e(TAG, "Chat Image uploaded: " + imgPathServer);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        return imgPathServer;
    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground uploads and sends
     * off it, and onPostExecute updates the chat and closes the screen on the UI thread.
     */
    private class CaptureImageAsync extends AsyncTask<Message, Void, Message> {

        @Override
        protected Message doInBackground(Message... msg) {

            Message msgResult = null;
            // A null array or a null first message returns null, which onPostExecute reports as an
            // API error.
            if (msg == null) {
                return msgResult;
            }
            try {
                if (msg[0] == null) {
                    return msgResult;
                }

                String strImageName = "";

                Log.e(TAG, "The ScheduleId is : " + scheduleId);
                // A random UUID name gives each send its own object key, so sending the same local
                // file twice does not overwrite the first upload.
                strImageName = UUID.randomUUID().toString() + ".jpg";

                String imgPathServer = uploadChatImage(msg[0].getMediaPath(),
                        strImageName);

                // The message is sent only after a successful upload, with the media path now
                // holding the server URL; the chat settings value falls back to 2 when the
                // preference was never stored.
                if (!Util.isEmptyString(imgPathServer)) {

                    msg[0].setMediaPath(imgPathServer);
                    msgResult = ChatRoomApi.sendMessage(CaptureImage.this,
                            scheduleId, msg[0], 2,
                            sharedPref.getInt(
                                    "chatSettignsType", 2));
                } else

                {
                    Log.e(TAG, "Chat Image not uploaded");
                }
            } catch (Exception e) {
                Log.e(TAG, e);
            }
            return msgResult;
        }

        @Override
        protected void onPostExecute(Message msgResult) {
            try {
                // A non-null result is the sent message: it is tracked, marked as type 2 and
                // passed to the chat room for this program id before the screen closes.
                if (msgResult != null) {

                    trackChatSendEventWIZ("Image");
                    FlurryAgent.logEvent("Chat Send Image");

                    Log.e(TAG, "The serverImg Url is : "
                            + msgResult.getMediaPath());
                    msgResult.setType(2);
                    FragmentChatRoom.updateChatFromOut(msgResult, progId);
                    finish();
                } else {
                    Util.showToast(CaptureImage.this, getResources().getString(
                            R.string.txt_api_error));
                }
            } catch (Exception e) {
                Log.e(TAG, e);
            } finally {
                // The dialog opened in onPreExecute is dismissed in the finally block whether the
                // send succeeded, failed or threw.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Keep the screen in portrait
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Records a screen view with the three analytics services each time the activity becomes
     * visible, which includes coming back from the camera.
     */
    protected void onStart() {
        super.onStart();
        try {
            FlurryAgent.logEvent("CaptureImage Page");

            MixpanelAPI mixpanel = MixpanelAPI.getInstance(this,
                    "YOUR_MIXPANEL_TOKEN");
            mixpanel.track("CaptureImage Page", null);
            trackGoogleAnalytics(this);
        } catch (Exception e) {
            Log.e(TAG, e);
        }

    }

    /**
     * A dialog still showing when the activity is destroyed would stay attached to a window that
     * no longer exists, so it is dismissed here.
     */
    protected void onDestroy() {
        try {
            super.onDestroy();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Recursively attaches touch listeners: a touch on any view that is not an input, button,
     * image, grid or frame hides both the grid and the keyboard, while a touch on the text field
     * hides only the grid so the keyboard can open. Returning false lets the touch continue to the
     * view's normal handling.
     */
    private void hideSmileys(final Activity activity, View view) {
        try {
            Log.i(TAG, "activity: " + activity);
            // Set up touch listener for non-text box views to hide keyboard.
            if (!(view instanceof EditText) && !(view instanceof Button)
                    && !(view instanceof ImageView)
                    && !(view instanceof GridView)
                    && !(view instanceof FrameLayout)) {
                view.setOnTouchListener(new OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        setEmojiSectionVisibility(false);
                        try {
                            InputMethodManager inputMethodManager = (InputMethodManager) activity
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(
                                    activity.getCurrentFocus().getWindowToken(),
                                    0);
                        } catch (Exception e) {
                            Log.e(TAG, e);
                        }
                        return false;
                    }
                });
            } else {
                if (view instanceof EditText) {
                    // EditText EventListener
                    view.setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            setEmojiSectionVisibility(false);
                            return false;
                        }
                    });
                }
            }

            // Every ViewGroup is descended into, including the excluded frames and grids, so their
            // children still get listeners.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View innerView = ((ViewGroup) view).getChildAt(i);
                    hideSmileys(activity, innerView);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // While the emoji grid is open, back only closes it, and a second press leaves the
            // screen; if anything throws, the default back behaviour still runs.
            if (gridSmileys != null) {
                if (gridSmileys.getVisibility() == View.GONE) {
                    super.onBackPressed();
                } else {
                    setEmojiSectionVisibility(false);
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            Log.e(TAG, e);
            super.onBackPressed();
        }
    }

    /**
     * Sends a "Chat Send" event whose "Type" property is set only when strType is not empty.
     */
    private void trackChatSendEventWIZ(String strType) {
        try {
            Log.e("WIZ Rocket", "trackEventWIZ Is called");
            WizRocketAPI wr = WizRocketAPI.getInstance(this);
            HashMap<String, Object> properties = new HashMap<String, Object>();
            if (!Util.isEmptyString(strType)) {
                properties.put("Type", strType);
            }
            wr.event.push("Chat Send", properties);


        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }


    /**
     * The application context has to be AppContext to supply the tracker; the screen name comes
     * from resources, and any failure, including a failed cast, is only logged.
     */
    private void trackGoogleAnalytics(Context context) {
        try {
            Tracker t = ((AppContext) context.getApplicationContext())
                    .getTracker(AppContext.TrackerName.APP_TRACKER);
            t.setScreenName(context.getResources().getString(
                    R.string.screenname_capture_image));
            t.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }
}
