/*
 * Shows the user's notifications in a paged list and opens the matching screen when a row is
 * tapped. onCreateView inflates the layout and calls getNotifications, which requests the first
 * page through the app's Volley request queue, fills arrNotification and attaches a new adapter.
 * When the user scrolls near the end, onScroll calls getMoreNotifications, which asks for the next
 * page at an offset equal to the current list size and appends the results to the same list the
 * adapter shows. The loading and isLoadMore flags are shared by the scroll listener and both
 * response handlers: they block a second page request while one is in flight, and they stop paging
 * once a short or empty page arrives.
 */
package com.synoto.icouch.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.adapter.NotificationAdapter;
import com.synoto.icouch.api.NotificationApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.garnenex.app.NotificationDetailPage;
import com.garnenex.app.NotificationQuizPage;
import com.garnenex.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragmentNotifications extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
	private static final String TAG = "FragmentNotification ::";
	private ActionBarActivity activity;
	private ProgressBar loaderMoreNotifications, loaderNotifications;
	private ListView lvNotifications;
	/**
	 * Backing list for the adapter. The first load replaces it with the parsed list, while later
	 * pages are appended to it in place, so calling notifyDataSetChanged is enough to show them.
	 */
	private ArrayList<AppNotification> arrNotification = new ArrayList<AppNotification>();
	private int imgWidthNotification, screenWidth,screenHeight;	
	private TextView txtNoData;	
	/**
	 * Number of rows before the end at which the next page is requested. For example, with 30 rows
	 * loaded and 8 visible, the check 30 - 5 <= first + 8 first passes when firstVisibleItem
	 * reaches 17.
	 */
	private int beforeThreshold = 5;	
	/**
	 * Serves as both the requested page size and the end-of-data test: any page with fewer than 30
	 * items clears isLoadMore.
	 */
	private int PAGE_SIZE = 30;	
	private NotificationAdapter adapterNotifications;	
	/**
	 * loading starts true, so onScroll cannot request more pages before the first response's
	 * finally block clears it.
	 */
	private boolean loading = true, isLoadMore = true;	
	private SharedPreferences sharedPref = null;	
	
	public static FragmentNotifications newInstance() {
		return new FragmentNotifications();
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		activity = (ActionBarActivity) getActivity();		
		screenWidth = Util.getScreenWidth(activity);
		screenHeight = Util.getScreenHeight(activity);		
		// The notification image width is derived once from the screen width and is later passed
		// to each adapter this fragment creates.
		imgWidthNotification = Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_NOTIFICATION);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = null;
		
		try {
			
			view = inflater.inflate(R.layout.fragment_notification, container, false);			
						
			Typeface typeface = CustomFont.get(getActivity());
			// This preferences file supplies the access token sent in every request header and
			// receives the latest notification id after the first load.
			sharedPref = getActivity().getApplicationContext().getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);			
			
			txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
			txtNoData.setTypeface(typeface);
			// The no-data text and the list both stay hidden until the first response decides
			// which one to show, while the spinner is shown in the meantime.
			txtNoData.setVisibility(View.GONE);				
			
			loaderNotifications = (ProgressBar) view.findViewById(R.id.loader_notifications);		
			loaderMoreNotifications = (ProgressBar) view.findViewById(R.id.loader_more_notifications);				
			
			lvNotifications = (ListView) view.findViewById(R.id.lv_notifications);
			lvNotifications.setVisibility(View.GONE);			
			lvNotifications.setOnScrollListener(this);											
			
			// The request is started only after every view is bound, because the response handlers
			// use txtNoData, lvNotifications and the loaders directly.
			getNotifications();			
			
		} catch (Exception e) {			
			// Exceptions are only logged, and the view is still returned; it is null if inflation
			// itself failed.
			Log.e(TAG, e);
		}	
		return view;
	}		
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");		
		try {			
			// a retained instance is attached to the new activity after a rotation
			activity = (ActionBarActivity) getActivity();
			// Retaining the instance keeps this object's list, adapter and paging flags across
			// configuration changes.
			setRetainInstance(true);
		} catch(Exception e){
			Log.e(TAG, e);
		}
	}				
	
	private void getNotifications() {
		try {			
			loading = true;			
			txtNoData.setVisibility(View.GONE);			
					
			if(loaderNotifications != null) {
				loaderNotifications.setVisibility(View.VISIBLE);	
			}						
			
			// The token falls back from the user token to the dummy token and then to the literal
			// "-1", so the URL path segment is never empty.
			String userToken = Util.getUserTokenNew(activity);
			if(Util.isEmptyString(userToken)){
				userToken = Util.getUserDummyTokenNew(activity);
				if(Util.isEmptyString(userToken)){
					userToken = "-1";
				}
			}	
			
			// The first load always starts from offset 0, whatever is already in the list.
			int offset =0 ;
			
			String url =  "https://api.example/v1/api/store/getNotifications/"+userToken+"/29/"+offset+"/"+PAGE_SIZE;
			Uri.Builder builder = Uri.parse(url).buildUpon();									
			
			Log.e(TAG, "Get User Notifications Url offset: "+offset+" size: "+PAGE_SIZE);
			
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {

			    @Override
			    public void onResponse(JSONObject jsonRes) {
			    
			    	try {		    	
			    		Log.e(TAG, "Get User Notifications Data Response: "+jsonRes.toString());
			    										
						// This replaces the list reference outright, and the adapter below is
						// built on the new list.
						arrNotification = NotificationApi.parseUserNotificationsData(jsonRes);
						
						if(arrNotification!= null && arrNotification.size() > 0) {
							Log.e(TAG, "arrNotifications size :"+arrNotification.size());										
							
							txtNoData.setVisibility(View.GONE);							
							lvNotifications.setVisibility(View.VISIBLE);							
							
							adapterNotifications = new NotificationAdapter(activity, imgWidthNotification, arrNotification);
							lvNotifications.setAdapter(adapterNotifications);							
							lvNotifications.setOnItemClickListener(FragmentNotifications.this);										
							
							// A short first page ends paging. For example, 12 items is fewer than
							// 30, so scrolling never asks for a second page.
							if(arrNotification.size() < PAGE_SIZE) {
								isLoadMore = false;
							}
							//set latest notification id
							
							sharedPref.edit().putString("latestNotificationId", arrNotification.get(0).getId()).commit();
							
							Log.e(TAG, "latest notify id set to : "+arrNotification.get(0).getId());
																													
						} else {
							txtNoData.setVisibility(View.VISIBLE);
							lvNotifications.setVisibility(View.GONE);
							isLoadMore = false;
							Log.e(TAG, "Notification list is null or empty");
						}						
						
					} catch (Exception e) {
						Log.e(TAG, e);
					} finally {
						// The finally block clears loading and hides the spinner even when parsing
						// throws, so scroll-triggered paging is not left blocked by a parse
						// failure.
						loading = false;
						if(loaderNotifications != null) {
							loaderNotifications.setVisibility(View.GONE);
						}
					}
			    }
			}, new Response.ErrorListener() {
			    @Override
			    public void onErrorResponse(VolleyError error) {
			    	Log.e(TAG, "Get User Notifications Response Error: "+error.getMessage());
			    	
			    	// On a network error the spinner is hidden and the no-data text is shown in
			    	// place of the list.
			    	loaderNotifications.setVisibility(View.GONE);
			    	
			    	txtNoData.setVisibility(View.VISIBLE);
					lvNotifications.setVisibility(View.GONE);
			    }
			}){
				  @Override
		            public Map<String, String> getHeaders() throws AuthFailureError {
		                Map<String, String>  params = new HashMap<String, String>();    		            
		                params.put("x-access-token", sharedPref.getString("spAccessToken", ""));
		                return params;
		            }
			};				
							
			// Both the first-page and later-page requests are queued under the same tag,
			// "rTagNotification".
			AppContext.getInstance().addToRequestQueue(jsonObjRequest, "rTagNotification");
							
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}  
	
	private void getMoreNotifications() {
		
		try {			
			// The flag is set before the request is queued, so further onScroll callbacks during
			// the fetch do not start a duplicate request.
			loading = true;						
			
			if(loaderMoreNotifications != null) {
				loaderMoreNotifications.setVisibility(View.VISIBLE);	
			}			
			
			String userToken = Util.getUserTokenNew(activity);
			if(Util.isEmptyString(userToken)){
				userToken = Util.getUserDummyTokenNew(activity);
				if(Util.isEmptyString(userToken)){
					userToken = "-1";
				}
			}
			
			int offset =0 ;
			if(arrNotification != null) {
				// The offset is the number of items already loaded. For example, after one full
				// page of 30 the request asks the server for offset 30, size 30.
				offset = arrNotification.size();
			}
			
			Uri.Builder builder = Uri.parse("https://api.example/v1/api/store/getNotifications/"+userToken+"/29/"+offset+"/"+PAGE_SIZE).buildUpon();							
			
			Log.e(TAG, "Get User Notifications More Url offset: "+offset+" size: "+PAGE_SIZE);
			
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {

			    @Override
			    public void onResponse(JSONObject jsonRes) {
			    
			    	try {		    	
			    		Log.e(TAG, "Get User Notifications More Data Response: "+jsonRes.toString());
			    		
			    		ArrayList<AppNotification> arrNotiLocal = NotificationApi.parseUserNotificationsData(jsonRes);
						
						if(arrNotiLocal!= null && arrNotiLocal.size() > 0) {
							Log.e(TAG, "arrNotiLocal size :"+arrNotiLocal.size());			
														
							// New items are appended to the list the adapter already holds,
							// instead of a new adapter being built.
							arrNotification.addAll(arrNotiLocal);
							
							if(adapterNotifications != null) {
								adapterNotifications.notifyDataSetChanged();
							}
							
							// A full page leaves paging on; a short page turns it off.
							if(arrNotiLocal.size() < PAGE_SIZE) { 
								isLoadMore = false;
							} else {
								isLoadMore = true;
							}
																													
						} else {
							// A null or empty page ends paging for good in this instance.
							isLoadMore = false;
						}
						
					} catch (Exception e) {
						Log.e(TAG, e);
					} finally {
						loading = false;
						if(loaderMoreNotifications != null) {
							loaderMoreNotifications.setVisibility(View.GONE);
						}
					}
			    }				
				
			}, new Response.ErrorListener() {
			    @Override
			    public void onErrorResponse(VolleyError error) {
			    	Log.e(TAG, "Get User Notifications More Response Error: "+error.getMessage());						
					
					// An error clears loading but leaves isLoadMore unchanged, so a later scroll
					// near the end retries the same offset.
					loading = false;
					loaderMoreNotifications.setVisibility(View.GONE);
			    }
			}){
				  @Override
		            public Map<String, String> getHeaders() throws AuthFailureError {
		                Map<String, String>  params = new HashMap<String, String>();    		            
		                params.put("x-access-token", sharedPref.getString("spAccessToken", ""));
		                return params;
		            }

			 	
			};				
							
			AppContext.getInstance().addToRequestQueue(jsonObjRequest, "rTagNotification");
							
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		try {
			// load the next page when the end of the list comes within beforeThreshold items
			if (firstVisibleItem > 0) {
	            if ((loading == false)) {
	                if (totalItemCount - beforeThreshold <= firstVisibleItem + visibleItemCount) {
		                if(isLoadMore) {
		                	getMoreNotifications();
		                }	            	
	                }
	            }
	        }
			
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}	
	
	/**
	 * Paging is driven entirely by onScroll, so scroll-state changes are ignored.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}		
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			
			// The position indexes arrNotification directly, because the adapter was built on this
			// same list.
			AppNotification objNotification = arrNotification.get(position);
			
			if(objNotification != null) {
				
				// Types 1, 2 and 3 all open the detail page with the whole notification as an
				// extra. They differ only in the analytics event they log.
				if(objNotification.getType() == 1) { //Text	
					
					FlurryAgent.logEvent("Notification List Text Click");					
					
					Intent iNotificationDetailPage = new Intent(activity,NotificationDetailPage.class);
					iNotificationDetailPage.putExtra("com.garnenex.app.Notification", objNotification);				
					activity.startActivity(iNotificationDetailPage);		
					
				} else if(objNotification.getType() == 2) { 	//Image
					
					FlurryAgent.logEvent("Notification List Image Click");
					
					Intent iNotificationDetailPage = new Intent(activity,NotificationDetailPage.class);
					iNotificationDetailPage.putExtra("com.garnenex.app.Notification", objNotification);				
					activity.startActivity(iNotificationDetailPage);
					
				} else if(objNotification.getType() == 3) { 	//Video
					
					FlurryAgent.logEvent("Notification List Video Click");
					
					Intent iNotificationDetailPage = new Intent(activity,NotificationDetailPage.class);
					iNotificationDetailPage.putExtra("com.garnenex.app.Notification", objNotification);				
					activity.startActivity(iNotificationDetailPage);
															
				} else if(objNotification.getType() == 4) { 	//Website Link
					
					FlurryAgent.logEvent("Notification List Link Click");
					
					try {

						// For type 4 the media path holds the address opened with ACTION_VIEW. The
						// inner catches, including Error, log a failed launch without leaving this
						// branch.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(objNotification.getMediaPath().trim()));
						activity.startActivity(browserIntent);
						
					}catch(Exception e){
						Log.e(TAG, e);
					} catch(Error e){
						Log.e(TAG, e);
					}
													        
				} else if (objNotification.getType() == 5) {						
					FlurryAgent.logEvent("Notification List Poll Click");						
					// Types 5 and 6 both open the quiz page with the trimmed media path as the
					// quiz id, an empty schedule id and the header. QuizType is 2 for type 5 and 1
					// for type 6, and any other type does nothing.
					Intent iQuiz = new Intent(activity, NotificationQuizPage.class);
		    		iQuiz.putExtra("ScheduleId", "");  
		    		iQuiz.putExtra("QuizId", objNotification.getMediaPath().trim());  
		    		iQuiz.putExtra("QuizType", 2);   
		    		iQuiz.putExtra("Header", objNotification.getHeader()); 
		    		activity.startActivity(iQuiz);								
				} else if (objNotification.getType() == 6) {	
					FlurryAgent.logEvent("Notification List Quiz Click");	    			
		    		Intent iQuiz = new Intent(activity, NotificationQuizPage.class);
		    		iQuiz.putExtra("ScheduleId", "");  
		    		iQuiz.putExtra("QuizId", objNotification.getMediaPath().trim());  
		    		iQuiz.putExtra("QuizType", 1);   
		    		iQuiz.putExtra("Header", objNotification.getHeader()); 
		    		activity.startActivity(iQuiz);	    						
				}
				
			}
			
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
