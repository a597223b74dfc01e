/*
 * Runs the registration choice screen, offering Facebook login, Google+ sign-in or skipping, and
 * turns whichever provider answers into extras for the SignUp activity. In the Facebook path, a
 * click starts a read-permission login, and the login callback runs a Graph "me" request whose
 * JSON goes to connectViaFacebook; that method stores the id and token and starts SignUp with
 * registervia 2. In the Google path, a click connects the API client and sets mSignInClicked. A
 * failed connection is saved and resolved through an activity started for RC_SIGN_IN, whose result
 * triggers a reconnect, and onConnected then reads the profile and starts SignUp with registervia
 * 3. A static reference to the current instance lets finishActivity close it from other code.
 */
package com.garnenex.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Arrays;

import org.json.JSONObject;

public class RegisterHome extends TrackedActionBarActivity implements View.OnClickListener,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener   {

    private static String TAG="RegisterHome : ";
    /**
     * Set in onCreate and used by finishActivity and connectViaFacebook; it holds whichever
     * instance was created last, not necessarily the one receiving callbacks.
     */
    private static RegisterHome activity;
    private Typeface typeface = null;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code 0 marks Google sign-in resolution results; onActivityResult hands every other
     * request code to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * True while a resolution activity is on screen, so that onConnectionFailed does not start a
     * second one before onActivityResult clears it.
     */
    private boolean mIntentInProgress;
    /**
     * Set when the Google button is tapped and cleared on connection or on a cancelled resolution;
     * onConnected opens SignUp only while it is true.
     */
    private boolean mSignInClicked;
    /**
     * Last failed connection that offered a resolution; resolveSignInError acts on it.
     */
    private ConnectionResult mConnectionResult;
    private ProgressDialog mProgressDialog=null;
    /**
     * Recreated on each Facebook click, so only the latest login's results are routed to a
     * callback.
     */
    private CallbackManager mFacebookCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_home);
        try{
            activity = this;
            typeface = CustomFont.get(getApplicationContext());
            // Shown by signInWithGplus and dismissed only on the exit paths of
            // getProfileInformation.
            mProgressDialog=new ProgressDialog(activity);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage("Loading...");
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.ab_title_register));

            TextView txtView = (TextView) findViewById(R.id.txt_or);
            txtView.setTypeface(typeface);

            TextView txtView1 = (TextView) findViewById(R.id.txt_or1);
            txtView1.setTypeface(typeface);

            ImageView imgFbConnect = (ImageView)findViewById(R.id.img_fb_connect);
            imgFbConnect.setOnClickListener(this);

            SignInButton btnGoogleSignIn = (SignInButton)findViewById(R.id.img_reg_via_google_plus);
            btnGoogleSignIn.setOnClickListener(this);

            Button btnSkip = (Button)findViewById(R.id.btn_skip);
            btnSkip.setTypeface(typeface);
            btnSkip.setOnClickListener(this);

            // Built here but not connected; connecting starts only from the Google button, after a
            // resolution result, or after a suspension.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_PROFILE)
                    .build();

        }
        catch (Exception e){
            Log.e(TAG, e);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_fb_connect:
                try {
                    // The connectivity check guards the Facebook route only; the Google route
                    // below connects without it.
                    if(InternetConnectivity.isInternetConnected(this)){
                        connectFBWithBasicPermissions();
                        FlurryAgent.logEvent("Connect Via Facebok");
                    }else{
                        Util.showToastNoInternet(RegisterHome.this);
                    }
                }catch (Exception e){
                    Log.e(TAG, e);
                }
                break;
            case R.id.img_reg_via_google_plus:
                FlurryAgent.logEvent("RegisterViaGooglePlus Click");
                // connect() is asynchronous, so signInWithGplus normally sees isConnecting() true
                // and skips resolution; the flow then continues in onConnectionFailed or
                // onConnected.
                mGoogleApiClient.connect();
                signInWithGplus();
                break;
            case R.id.btn_skip:
                // The static reference points at this instance here, so Skip simply closes the
                // screen.
                finishActivity();
                break;
        }
    }

    /**
     * Finish the RegisterHome activity
     */
    public static void finishActivity(){
        try{
            // The reference is null until the first onCreate, and both Exception and Error are
            // caught, so callers never see a failure from this method.
            if(activity!=null){
                activity.finish();
            }
        }catch(Exception e){
            Log.e(TAG,e);
        }catch(Error e ){
            Log.e(TAG,e);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try{
            getMenuInflater().inflate(R.menu.main, menu);
        }catch(Exception e ){
            Log.e(TAG,e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for every item, so items other than Home are consumed without any action and
     * never reach super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Connect with Facebook for basic information
     */
    private void connectFBWithBasicPermissions(){
        try{

            // Login is started before the callback is registered; the result arrives later through
            // onActivityResult, which forwards it to this manager, so the registration is in place
            // by then.
            mFacebookCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
            LoginManager.getInstance().registerCallback(mFacebookCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            processRequest(loginResult);
                            Log.e(TAG, "The Facebook permissions are granted :: "+loginResult.getRecentlyGrantedPermissions().toString());
                        }

                        @Override
                        public void onCancel() {
                            Log.e(TAG, "The Facebook Login Cancelled ::");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.e(TAG, "The Facebook Login Error occurred :: " + exception.toString());
                        }
                    });

        }catch (Exception e){
            Log.e(TAG, e);
        }
    }

    /**
     * Issues the Graph "me" request asynchronously with the login's token; the callback passes the
     * JSON, which may be null, on to connectViaFacebook.
     */
    private void processRequest(final LoginResult loginResult){
        try{
            GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        // call back start
                        @Override
                        public void onCompleted(JSONObject user, GraphResponse response) {
                            try {
                                if (user != null) {
                                    Log.e(TAG, "Facebook User Info: " + user.toString());
                                }else{
                                    Log.e(TAG, "Facebook user is null");
                                }
                                // Called even for a null user; connectViaFacebook then does
                                // nothing, and no message is shown.
                                connectViaFacebook(loginResult, user);
                            } catch (Exception e) {
                                Log.e(TAG, e);
                            }
                        }
                        // call back finished
                    }).executeAsync();
        }catch (Exception e){
            try{
                Log.e(TAG, e);
            }catch (Exception e1){
                Log.e(TAG, e1);
            }
        }
    }
    /**
     * Method to connect with facebook
     */
    private void connectViaFacebook(LoginResult loginResult, JSONObject user) {
        // A null user ends the Facebook flow silently, with no toast or dialog.
        if (user != null) {
            try {
                // The inner try makes a failure in the profile push only logged, so the sign-up
                // steps below still run.
                try {
                    Log.e(TAG, "Graph user is valid: " + user.toString());
                    wr.profile.pushFacebookUser(user);
                }catch (Exception e){
                    Log.e(TAG, e);
                }
                // userName is never assigned, so it is logged and sent as fbUserName while empty.
                String userName = "", dispName = "", email = "", imagePath = "", facebookId = "", gender = "";
                int genderCode = 0;
                // optString gives "" for a missing key, so a declined email permission yields an
                // empty email extra rather than an exception.
                dispName = user.optString("name");
                email = user.optString("email");
                facebookId = user.optString("id");
                // The picture URL carries the current access token as a query parameter.
                imagePath = "https://graph.facebook.com/me/picture?type=large&method=GET&access_token=" + loginResult.getAccessToken().getToken();
                gender = Util.getJsonString(user, "gender");
                // Gender codes are male 2, female 1, and 0 for anything else or a missing value;
                // for example "Female" matches case-insensitively and gives 1. The Google path
                // uses the same codes.
                if ("male".equalsIgnoreCase(gender)) {
                    genderCode = 2;
                } else if ("female".equalsIgnoreCase(gender)) {
                    genderCode = 1;
                }
                Log.e(TAG, "Email: " + email);
                Log.e(TAG, "UserName: " + userName);
                Log.e(TAG, "DisplayName: " + dispName);
                Log.e(TAG, "Gender: " + gender);
                // Id and token go into the private preferences file, and commit() writes them
                // synchronously before SignUp starts.
                SharedPreferences sharedPref = activity.getSharedPreferences("GarneNexSharedPref",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("facebookUserId", facebookId);
                editor.putString("facebookAccessToken", loginResult.getAccessToken().getToken());
                editor.commit();

                Intent intent = new Intent(activity, SignUp.class);
                // registervia 2 tells SignUp the data came from Facebook; the Google path sends 3.
                intent.putExtra("registervia", 2);
                intent.putExtra("userId", facebookId);
                intent.putExtra("fbUserName", userName);
                intent.putExtra("userName", dispName);
                intent.putExtra("email", email);
                intent.putExtra("userImagePath", imagePath);
                intent.putExtra("gender", genderCode);
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            Log.e(TAG,"onActivityResult");
            // After a Google resolution, a non-OK result clears mSignInClicked so that a later
            // connection will not open SignUp. The in-progress flag is cleared so new failures can
            // be resolved, and a reconnect retries with the resolved account.
            if (requestCode == RC_SIGN_IN) {
                if (resultCode != RESULT_OK) {
                    mSignInClicked = false;
                }
                mIntentInProgress = false;
                if (!mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
            }else{
                // Any request code other than RC_SIGN_IN is treated as a Facebook login result.
                Log.e(TAG, "FB getActive Session called");
                if(mFacebookCallbackManager != null){
                    try{
                        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                    }catch(Exception e){
                        Log.e(TAG,e);
                    }
                }
            }
        }catch (Exception e){
            Log.e(TAG, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try{
            // onStart runs each time the screen becomes visible, so these page events are recorded
            // on every return to it, not once per creation.
            FlurryAgent.logEvent("RegisterHome Page");
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
            mixpanel.track("RegisterHome Page", null);
            trackGoogleAnalytics(this);
        }catch (Exception e){
            Log.e(TAG, e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The client disconnects when the screen stops and is not reconnected in onStart; only the
        // button, a resolution result or a suspension connects it again.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Method to resolve any signin errors
     * */
    private void resolveSignInError() {
        try{
            // Resolution starts only when a resolvable failure has been saved; otherwise the call
            // does nothing.
            if (mConnectionResult != null && mConnectionResult.hasResolution()) {
                try {
                    mIntentInProgress = true;
                    // Opens the system account or consent screen; its result comes back to
                    // onActivityResult under RC_SIGN_IN.
                    mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent cannot be sent, the flag is cleared and a reconnect
                    // is attempted, which can report a new failure to onConnectionFailed.
                    mIntentInProgress = false;
                    mGoogleApiClient.connect();
                }
            }
        }catch(Exception e){
            Log.e(TAG,e);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        try{
            // Failures without a resolution, or those arriving while a resolution is already
            // running, are not stored. A stored result is acted on at once only if the user has
            // already tapped the button.
            if (result.hasResolution() && !mIntentInProgress) {
                mConnectionResult = result;
                if (mSignInClicked) {
                    resolveSignInError();
                }
            }
        }catch(Exception e){
            Log.e(TAG,e);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        try{
            // Connections not started by a button tap are ignored. Clearing the flag first stops a
            // later reconnection, such as after a suspension, from opening SignUp a second time.
            if(mSignInClicked){
                mSignInClicked = false;
                Log.e(TAG, "User is connected!");
                getProfileInformation();
            }
        }catch(Exception e){
            Log.e(TAG,e);
        }
    }

    /**
     * Sign-in into google
     * */
    private void signInWithGplus() {
        try{
            mProgressDialog.show();
            // The flag is set before the check so that a connection failing later still resolves.
            // If no connection attempt is running, an already saved failure is resolved directly.
            mSignInClicked = true;
            if (!mGoogleApiClient.isConnecting()) {
                resolveSignInError();
            }
        }catch(Exception e){
            Log.e(TAG,e);
        }
    }

    /**
     * Fetching user's information name, email, profile pic
     * */
    private void getProfileInformation() {
        try {
            // A null person leads to the error toast in the else branch instead of SignUp.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                if (currentPerson != null) Log.e(TAG, "currentPerson: google plus- " + currentPerson.toString());
                String imgPath = "", name = "", email = "", externalUserId="";
                int gender = 0;
                name = currentPerson.getDisplayName();
                if (currentPerson.getImage() != null) imgPath = currentPerson.getImage().getUrl();
                // The email comes from the signed-in account name rather than from the Person
                // object.
                email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                externalUserId = currentPerson.getId();
                // Uses the same codes as the Facebook path: MALE gives 2, FEMALE gives 1, and
                // anything else leaves 0.
                int genderStatus = currentPerson.getGender();
                if (genderStatus == Person.Gender.MALE){
                    gender = 2;
                }else if (genderStatus == Person.Gender.FEMALE){
                    gender = 1;
                }

                Intent intent = new Intent(this, SignUp.class);
                intent.putExtra("registervia", 3);
                intent.putExtra("userId", externalUserId);
                intent.putExtra("userName", name);
                intent.putExtra("email", email);
                intent.putExtra("userImagePath", imgPath);
                intent.putExtra("gender", gender);
                // The progress dialog is dismissed on each exit path: success, null person, and
                // exception.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                startActivity(intent);

            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Util.showToast(this, "Oops! Something went wrong, Please try again");
                Log.e(TAG, "Person information is null");
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            Util.showToast(this, "Oops! Something went wrong, Please try again");
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        try{
            // A suspended connection is reconnected at once; onConnected then runs again but only
            // acts if mSignInClicked is still set.
            mGoogleApiClient.connect();
        }catch(Exception e){
            Log.e(TAG,e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change re-requests portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Method to Initialize tracker for Google Analytics
     * @param context
     */
    private void trackGoogleAnalytics(Context context){
        try{
            // Assumes the application object is an AppContext; a failed cast or lookup is caught
            // and logged, and no screen view is sent.
            Tracker t = ((AppContext)context.getApplicationContext()).getTracker(AppContext.TrackerName.APP_TRACKER);
            t.setScreenName(context.getResources().getString(R.string.screenname_register_home));
            t.send(new HitBuilders.AppViewBuilder().build());
        }catch(Exception e){
            Log.e(TAG,e);
        }
    }
}
