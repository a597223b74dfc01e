/*
 * Shows a paged list of scheduled programs loaded over HTTP with Volley, and lets the user set
 * reminders on them. onActivityCreated marks the instance retained and starts an initial load.
 * getProgSchedule builds a GET URL ending in start index and page size, toggles the loaders
 * through the pre- and post-execute helpers, and appends parsed rows to the list the adapter
 * shows. onScroll asks for the next page near the end of the list while the shared loading flag is
 * clear. The adapter calls back through ProgScheduleActivities to open a program or set a
 * reminder, which schedules an alarm through the bound ReminderClient, stores the reminder locally
 * and reports it to the server.
 */
package com.synoto.icouch.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.adapter.ScheduleProgramAdapter;
import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.bean.ScheduleButton;
import com.synoto.icouch.database.ReminderDataSource;
import com.synoto.icouch.interfaces.ProgScheduleActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.garnenex.app.AppHome;
import com.garnenex.app.ProgHome;
import com.garnenex.app.R;
import com.garnenex.app.ReminderClient;
import com.wizrocket.android.sdk.WizRocketAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the retry button's click listener, the list's scroll listener for paging, and the
 * callback target the adapter is given in onCreateView.
 */
public final class FragmentProgSchedule extends Fragment implements View.OnClickListener, ProgScheduleActivities, AbsListView.OnScrollListener {

    private static final String TAG = "FragmentProgSchedule::";
    private Activity activity;
    /**
     * The adapter holds this same list, so it is cleared and appended to in place and never
     * replaced; replacing it would leave the adapter showing a stale list.
     */
    private ArrayList<Program> arrProgSchedule = new ArrayList<Program>();
    private ScheduleProgramAdapter adapterScheduleProg;
    private ListView lvProgSchedule;
    private HorizontalScrollView hsvProgSchedule;
    /**
     * Written only by setScheduleButtonsBack, which records the index it highlighted.
     */
    private int selScheduleBtnIndex;
    /**
     * setScheduleButtonsBack does nothing while this is null or empty.
     */
    private ArrayList<ScheduleButton> arrScheduleButtons;
    /**
     * Rows asked for per request, sent as the last URL path segment.
     */
    private int pageSize = 30;
    /**
     * Starts true so onScroll requests no page before the first load finishes;
     * onPreExecuteGetProgSchedule sets it and onPostExecuteGetProgSchedule clears it, so only one
     * page request runs at a time.
     */
    private boolean loading = true;
    /**
     * Tracks whether this tab is the one shown, as reported to setMenuVisibility.
     */
    private boolean isFragVisible = false;
    private Typeface typeface;
    private ReminderClient reminderClient;
    private ReminderDataSource reminderDataSource;
    private SharedPreferences sharedPref;
    /**
     * Both texts stay empty until onCreateView loads them from resources, so setNoDataText before
     * then shows an empty string.
     */
    private String strNoData = "";
    private String strNoInternet = "";
    private Button btnNoData;
    private TextView txtNoData;
    private RelativeLayout rlNoData;
    private ProgressBar loaderSchedule, loaderMoreSchedule;
    /**
     * How many rows from the end of the list the last visible row may be before onScroll asks for
     * the next page.
     */
    private int beforeThreshold = 5;
    /**
     * onScroll requests further pages only while this is true.
     */
    private boolean isLoadMore = true;
    /**
     * An initial load clears the list, shows the full-screen loader and shows the no-data panel on
     * failure; a more-load appends a page, shows only the footer loader and leaves the list as it
     * is on failure.
     */
    private static final int LOAD_TYPE_INITIAL = 0;
    private static final int LOAD_TYPE_MORE = 1;

    public FragmentProgSchedule() {
    }

    public static FragmentProgSchedule newInstance() {
        return new FragmentProgSchedule();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e(TAG, "onAttach called");
        // a retained instance is attached again to each new activity, without onCreate
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate called");
        try {
            activity = getActivity();
            // The x-access-token header of both requests is read from this
            // file, so this must run before any request is built.
            sharedPref = activity.getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);

        } catch (Exception e) {
            Log.e(TAG, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView called");
        View view = inflater.inflate(R.layout.fragment_prog_schedule, container, false);
        try {
            // Only AppHome gets the top padding; with any other host the list starts at the top of
            // the view.
            if (activity instanceof AppHome) {
                // AppHome overlays its action bar and tabs on this tab
                view.setPadding(0, Util.getActionBarHeight((AppHome) activity) * 2, 0, 0);
            }
            // The service is bound in onStart and unbound in onStop. setupReminderEvent needs it
            // bound to schedule alarms.
            reminderClient = new ReminderClient(getActivity());
            reminderDataSource = new ReminderDataSource(activity);

            // This local font is the one applied to the no-data text and button below.
            Typeface typeface = CustomFont.get(activity);

            strNoData = getResources().getString(R.string.txt_no_schedule);
            strNoInternet = getResources().getString(R.string.no_data_internet);

            rlNoData = (RelativeLayout) view.findViewById(R.id.rl_no_data);
            txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
            txtNoData.setTypeface(typeface);
            txtNoData.setText(strNoData);
            txtNoData.requestFocus();
            btnNoData = (Button) view.findViewById(R.id.btn_no_data);
            btnNoData.setTypeface(typeface);
            btnNoData.setOnClickListener(this);

            loaderSchedule = (ProgressBar) view.findViewById(R.id.pb_loader);
            loaderMoreSchedule = (ProgressBar) view.findViewById(R.id.pb_more_loader);

            // A retained instance keeps this list across view re-creation while a fresh adapter is
            // built here, so the old rows are dropped and onActivityCreated's load refills it.
            if (arrProgSchedule != null) {
                arrProgSchedule.clear();
            }
            lvProgSchedule = (ListView) view.findViewById(R.id.lv_prog_schedule);
            // Lets focusable views inside rows take focus and clicks, not just the row as a whole.
            lvProgSchedule.setItemsCanFocus(true);
            adapterScheduleProg = new ScheduleProgramAdapter(activity, this, arrProgSchedule);
            lvProgSchedule.setAdapter(adapterScheduleProg);
            // Paging is driven by onScroll through this listener.
            lvProgSchedule.setOnScrollListener(this);

            hsvProgSchedule = (HorizontalScrollView) view.findViewById(R.id.hsv_prog_schedule);

        } catch (Exception e) {
            Log.e(TAG, "");
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated called");
        try {
            // With the instance retained, a configuration change runs onAttach, onCreateView and
            // onActivityCreated again but not onCreate, so the list is reloaded from the start
            // each time the host activity is created.
            setRetainInstance(true);
            setupProgSchedule();
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(TAG, "onSaveInstance called");
    }

    /**
     * Gives the button at selIndex the selected text colour and background and every other button
     * the unselected ones; an index outside the list leaves all buttons unselected but is still
     * stored.
     */
    private void setScheduleButtonsBack(int selIndex) {
        try {
            selScheduleBtnIndex = selIndex;
            if (arrScheduleButtons != null && arrScheduleButtons.size() > 0) {
                // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
                // setBackgroundDrawable for the same drawable.
                int sdk = android.os.Build.VERSION.SDK_INT;
                for (int i = 0; i < arrScheduleButtons.size(); i++) {
                    ScheduleButton scheduleButton = arrScheduleButtons.get(i);
                    if (i == selIndex) {
                        scheduleButton.getButton().setTextColor(getResources().getColor(R.color.txt_btn_schedule_sel));
                        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            scheduleButton.getButton().setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_schedule_sel));
                        } else {
                            scheduleButton.getButton().setBackground(getResources().getDrawable(R.drawable.btn_schedule_sel));
                        }
                    } else {
                        scheduleButton.getButton().setTextColor(getResources().getColor(R.color.txt_btn_schedule_unsel));
                        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            scheduleButton.getButton().setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_schedule_unsel));
                        } else {
                            scheduleButton.getButton().setBackground(getResources().getDrawable(R.drawable.btn_schedule_unsel));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    private void setupProgSchedule() {
        try {
            // Always an initial load, so the list is cleared and fetched again from index 0.
            getProgSchedule(LOAD_TYPE_INITIAL);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart called");
        try {
            // The reminder database stays open from onStart to onStop, the span in which
            // isReminderSet and setReminderValue read and write it; a failure to open is logged
            // and the service is still bound.
            if (reminderDataSource != null) {
                try {
                    reminderDataSource.open();
                } catch (Exception ex) {
                    Log.e(TAG, ex);
                }
            }
            if (reminderClient != null) {
                // Binding here pairs with the unbind in onStop, so alarms can only be scheduled
                // while the fragment is started.
                reminderClient.doBindService();
            }
            // Hide keypad if open
            try {
                InputMethodManager inputMethodManager;
                inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    View view = activity.getCurrentFocus();
                    if (view != null) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } else {
                    Log.e(TAG, "InputMethodManager is null");
                }
            } catch (Exception ex) {
                Log.e(TAG, ex);
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop called");
        // Closing and unbinding sit in separate try blocks so a failure closing the database still
        // lets the service be unbound.
        try {
            if (reminderDataSource != null) {
                reminderDataSource.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
        try {
            if (reminderClient != null) {
                reminderClient.doUnbindService();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume called");
        try {
            // Runs on each resume so the no-data text matches the connectivity at that moment.
            if (txtNoData != null) {
                txtNoData.requestFocus();
            }
            setNoDataText();
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.e(TAG, "onPause called");
            // Hides the soft keyboard of whatever view has focus in the activity, if any, before
            // the fragment leaves the screen.
            InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr != null) {
                View view = activity.getCurrentFocus();
                if (view != null) {
                    inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Sets loading before the request goes out, so onScroll's repeated callbacks do not start a
     * second request for the same page.
     */
    private void onPreExecuteGetProgSchedule(int loadType) {
        try {
            if (loadType == LOAD_TYPE_MORE) {
                loading = true;
                if (loaderMoreSchedule != null) {
                    loaderMoreSchedule.setVisibility(View.VISIBLE);
                }
            } else {
                loading = true;
                // rlNoData and lvProgSchedule are used without null checks; if the view was never
                // built the exception is logged and the loader is not shown.
                rlNoData.setVisibility(View.GONE);
                lvProgSchedule.setVisibility(View.GONE);
                if (loaderSchedule != null) {
                    loaderSchedule.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Undoes onPreExecuteGetProgSchedule for the same load type and is reached on success, parse
     * failure and network error alike.
     */
    private void onPostExecuteGetProgSchedule(int loadType) {
        try{
            if (loadType == LOAD_TYPE_MORE) {
                if (loaderMoreSchedule != null) {
                    // For a more-load, loading is cleared only inside the loaderMoreSchedule null
                    // check, so without that view onScroll requests no further pages.
                    loading = false;
                    loaderMoreSchedule.setVisibility(View.GONE);
                }
            } else {
                loading = false;
                if (loaderSchedule != null) {
                    loaderSchedule.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    private void getProgSchedule(final int loadType) {
        try {
            // An initial load replaces the list, so response rows are appended to an empty list;
            // a request still in flight (e.g. from before a rotation) would append its page too.
            if (loadType == LOAD_TYPE_INITIAL && arrProgSchedule != null) {
                AppContext.getInstance().cancelPendingRequests("rTagProgSchedule");
                arrProgSchedule.clear();
            }
            // When offline no request is sent and loading is left as it was, so for a more-load
            // onScroll tries again on a later scroll event, while an initial load shows the
            // no-internet panel.
            if (!InternetConnectivity.isInternetConnected(activity)) {
                Log.e(TAG, "getProgSchedule: internet not connected");
                if(loadType==LOAD_TYPE_INITIAL) {
                    lvProgSchedule.setVisibility(View.GONE);
                    rlNoData.setVisibility(View.VISIBLE);
                    txtNoData.setText(strNoInternet);
                }
            } else {

                // Loaders are shown only once it is known that a request will actually be queued.
                onPreExecuteGetProgSchedule(loadType);

                String userToken = Util.getUserTokenNew(getActivity());
                String dummyProfile = "";
                if (Util.isEmptyString(userToken)) {
                    dummyProfile = Util.getUserDummyTokenNew(getActivity());
                    if (Util.isEmptyString(dummyProfile)) {
                        userToken = "-1";
                    }
                }
                // A more-load starts at the number of rows already held: after two full pages of
                // 30 the URL ends in "/60/30"; an initial load uses 0 because the list was just
                // cleared.
                int startIndex = 0;
                if (loadType == LOAD_TYPE_MORE && arrProgSchedule != null) {
                    startIndex = arrProgSchedule.size();
                }
                int year = 1577;
                String month = "05";
                int startDt = 2;
                String urlAllprograms = "https://api.example/v1/api/programs/getScheduleByCalander/" + year + "/" + month + "/" + startDt + "/" + startIndex + "/" + pageSize;
                Uri.Builder builder = Uri.parse(urlAllprograms).buildUpon();
                Log.e(TAG, "Get Program Schedule Url: " + builder.toString());
                JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
                        builder.toString(), null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonRes) {
                                try {
                                    Log.e(TAG, "Get Program Schedule Response: " + jsonRes.toString());
                                    // A null or empty result from the parser is handled as a page
                                    // with no rows.
                                    List<Program> arrProgLocal = ProgramApi.parseScheduleResponse(jsonRes);
                                    if (arrProgLocal != null && arrProgLocal.size() > 0) {
                                        // New rows are appended after the existing ones, and the
                                        // adapter is told so the list redraws; the list is shown
                                        // and the panel hidden even on a more-load.
                                        arrProgSchedule.addAll(arrProgLocal);
                                        adapterScheduleProg.notifyDataSetChanged();
                                        lvProgSchedule.setVisibility(View.VISIBLE);
                                        rlNoData.setVisibility(View.GONE);
                                    } else if (loadType == LOAD_TYPE_INITIAL) {
                                        lvProgSchedule.setVisibility(View.GONE);
                                        rlNoData.setVisibility(View.VISIBLE);
                                        txtNoData.setText(strNoData);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, e);
                                } finally {
                                    // Runs in finally so the loader is hidden and loading cleared
                                    // even when parsing throws.
                                    onPostExecuteGetProgSchedule(loadType);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Get Program Schedule Response Error: " + error.getMessage());
                        // A failed initial request shows the no-schedule text, not the no-internet
                        // text, because connectivity was present when it was sent.
                        if(loadType==LOAD_TYPE_INITIAL) {
                            lvProgSchedule.setVisibility(View.GONE);
                            rlNoData.setVisibility(View.VISIBLE);
                            txtNoData.setText(strNoData);
                        }
                        onPostExecuteGetProgSchedule(loadType);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
                        return headers;
                    }
                };
                // This tag is what onDestroy and an initial load cancel by, so it must match there.
                AppContext.getInstance().addToRequestQueue(jsonObjRequest, "rTagProgSchedule");
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Log.e(TAG, "onDestroy called");
            // Cancelling by tag stops Volley delivering this fragment's schedule responses after
            // it is destroyed; the reminder request in registerSetReminderEvent is queued without
            // a tag and is not cancelled.
            AppContext.getInstance().cancelPendingRequests("rTagProgSchedule");
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_no_data:
                    // The retry button reloads from scratch, clearing any rows and cancelling
                    // requests in flight.
                    getProgSchedule(LOAD_TYPE_INITIAL);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // The pager calls this when the tab becomes current or stops being current, which can
        // happen before the fragment is attached, hence the null check on activity below.
        super.setMenuVisibility(menuVisible);
        try {
            if (menuVisible) {
                isFragVisible = true;
                Log.e(TAG, "setMenuVisibility: visible");
                // Logs the analytics event each time the tab is shown, not once per instance.
                FlurryAgent.logEvent("Tab Schedule");
                setNoDataText();
            } else {
                isFragVisible = false;
                Log.e(TAG, "setMenuVisibility: hidden");
                try {
                    if (activity != null) {
                        InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMgr != null) {
                            View view = activity.getCurrentFocus();
                            if (view != null) {
                                inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Picks the no-internet or no-schedule text from connectivity at call time; it only changes
     * the text and never shows or hides the panel.
     */
    private void setNoDataText() {
        try {
            if (activity != null) {
                if (txtNoData != null) {
                    if (InternetConnectivity.isInternetConnected(activity)) {
                        txtNoData.setText(strNoData);
                    } else {
                        txtNoData.setText(strNoInternet);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        } catch (Error e) {
            Log.e(TAG, e);
        }
    }

    @Override
    public void openProgPage(String progId) {
        try {
            Log.e(TAG, "openProgPage called for progId: " + progId);
            // ProgHome is opened with the program id and isLoadProg set to true.
            Intent i = new Intent(activity, ProgHome.class);
            i.putExtra("ProgId", progId);
            i.putExtra("isLoadProg", true);
            startActivity(i);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    @Override
    public void setReminder(Program prog) {
        try {
            // Reminder setup, its checks and its user messages all live in setupReminderEvent.
            setupReminderEvent(prog);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    @Override
    public boolean isReminderSet(String scheduleId) {
        boolean isReminderSet = false;
        try {
            isReminderSet = reminderDataSource.isReminderSet(scheduleId);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        return isReminderSet;
    }

    /**
     * Does nothing when the list is empty or prog is null; otherwise it flags the shown program,
     * redraws the list and stores a new Program built from its ids, name, image and the given
     * start and end times.
     */
    private void setReminderValue(Program prog, String strReminderTime, String strEndTime, boolean isReminderSet) {

        try {
            if (arrProgSchedule != null && arrProgSchedule.size() > 0) {
                if (prog != null) {
                    prog.setReminderSet(isReminderSet);
                    if (adapterScheduleProg != null) {
                        adapterScheduleProg.notifyDataSetChanged();
                    }
                    // Save reminder
                    Program progReminder = new Program(prog.getId(), prog.getScheduleId(), strReminderTime, strEndTime, prog.getName(), prog.getImage());
                    reminderDataSource.addReminder(progReminder);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Checks run in order: an expired start time, a computed time of 0 and a refused alarm each
     * show a toast and stop; only an accepted alarm marks the row, saves the reminder, logs
     * analytics and notifies the server.
     */
    private void setupReminderEvent(Program prog) {
        try {
            String strReminderTime = prog.getStartTimeChat();
            String strEndTime = prog.getEndTimeChat();
            if (!Util.isReminderTimeExpires(strReminderTime)) {
                long reminderTime = Util.getReminderTime(strReminderTime, 0);
                if (reminderTime != 0) {
                    // The schedule id is passed both parsed to a long and as the original string,
                    // together with the program id, name and start time.
                    boolean isAlarmService = reminderClient.setAlarmData(reminderTime, Util.parseLong(prog.getScheduleId()), prog.getId(), prog.getName(),
                            prog.getStartTimeChat(), prog.getScheduleId());
                    if (isAlarmService){
                        setReminderValue(prog, strReminderTime, strEndTime, true);

                        // The analytics event name depends on whether a logged-in user token
                        // exists.
                        if (!Util.isEmptyString(Util.getUserTokenNew(activity))) {
                            FlurryAgent.logEvent("Reminders Set");
                        } else {
                            FlurryAgent.logEvent("Reminders Set WithoutLogin");
                        }

                        // Api call to register set reminder event
                        registerSetReminderEvent(prog.getScheduleId());

                        //WizRocket Event Tracking
                        if(sharedPref.getBoolean("isEventTrackingWizrocket", false))
                            trackReminderEventWIZ(prog.getName(), prog.getId());

                    } else {
                        Log.e(TAG, "Reminder failure due to alarm service: scheduleId: " + prog.getScheduleId());
                        Util.showToast(activity, getResources().getString(R.string.reminder_failure));
                    }
                } else {
                    Log.e(TAG, "Reminder failure due to time calculation: scheduleId: " + prog.getScheduleId());
                    Util.showToast(activity, getResources().getString(R.string.reminder_failure));
                }
            } else {
                Log.e(TAG, "reminder time expires, scheudleId: " + prog.getScheduleId());
                Util.showToast(activity, getResources().getString(R.string.reminder_time_expires));
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    // api call to register set reminder event
    private void registerSetReminderEvent(String scheduleId) {

        try {
            String userToken = Util.getUserTokenNew(activity);
            String dummyProfile = "";
            if (Util.isEmptyString(userToken)) {
                dummyProfile = Util.getUserDummyTokenNew(activity);
                if (Util.isEmptyString(dummyProfile)) {
                    userToken = "-1";
                } else {
                    userToken = dummyProfile;
                }
            }
            String strUrl = "https://api.example/v1/api/activity/setReminder/" + userToken + "/" + scheduleId;
            Uri.Builder builder = Uri.parse(strUrl).buildUpon();
            Log.e(TAG, "Set Reminder Url: " + builder.toString());
            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
                    builder.toString(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonRes) {
                            try {
                                Log.e(TAG, "Set Reminder Response: " + jsonRes.toString());
                            } catch (Exception e) {
                                Log.e(TAG, e);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Set Reminder Error: " + error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
                    return headers;
                }
            };
            // Queued without a tag, so this request is neither cancelled by onDestroy nor by a new
            // initial load.
            AppContext.getInstance().addToRequestQueue(jsonObjRequest);
        } catch (Exception e) {
            Log.e(TAG, e);
        } catch (Error e) {
            Log.e(TAG, e);
        }
    }

    //WizRocket Event Tracking
    private void trackReminderEventWIZ(String regProgName, String regProgId) {
        try {
            Log.e("WIZ Rocket", "trackEventWIZ Is called");

            WizRocketAPI wr = WizRocketAPI.getInstance(activity);

            //creating event properties
            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("Program Name", regProgName);
            properties.put("Program Id", regProgId);

            //raising event with actions
            wr.event.push("Set Reminder", properties);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        try {
            // firstVisibleItem > 0 skips the call made while the list is still at its top.
            // Example: 30 rows, first visible 20, 6 visible gives 30 - 5 = 25 <= 26, so the next
            // page is requested; with first visible 10 it gives 25 > 16 and nothing happens.
            if (firstVisibleItem > 0 && !loading && (totalItemCount - beforeThreshold) <= (firstVisibleItem + visibleItemCount)) {
                if (isLoadMore) {
                    getProgSchedule(LOAD_TYPE_MORE);
                    Log.e(TAG, "Load more prog schedule feeds called");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }
}
