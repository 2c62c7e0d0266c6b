/*
 * Shows cellular usage for the current period: a header with the total and a percentage bar, plus
 * a list of tracked apps. onCreateView opens the database and binds an adapter to the static
 * mAppInfoList. getAppInformations then clears the list, picks the period start and runs
 * LoadAppsData. Its onPostExecute swaps in the loaded list, fills the header from
 * DatabaseFunctions' totals and rebuilds the adapter, and onResume repeats the reload. Adding an
 * app from the header image needs premium status. Without it, a dialog starts the billing activity
 * for a result, with a payment-event receiver registered until that result arrives.
 */
package com.drabelia.datamanager.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.MobileArts_Lookup;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.ma.trackingsdk.MATracker;
import com.ma.trackingsdk.interfaces.EventTrackerListener;
import com.drabelia.datamanager.Adapter.AppsUsageAdapter;
import com.drabelia.datamanager.AddAppDetailActivity;
import com.drabelia.datamanager.AppListActivity;
import com.drabelia.datamanager.DataMonitor.classes.TrafficUnitsUtil;
import com.drabelia.datamanager.MainActivity;
import com.drabelia.datamanager.R;
import com.drabelia.datamanager.database.DatabaseFunctions;
import com.drabelia.datamanager.objects.AppInfo;
import com.drabelia.datamanager.objects.DataPlan;
import com.drabelia.datamanager.objects.Globle;
import com.drabelia.datamanager.objects.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class MyAppFragment extends Fragment{


	/**
	 * Log tag used by the payment receiver, the premium dialog and the post-load step.
	 */
	private static final String tag = "MyAppFragment";
	private View mView;
	private ListView mListViewApps;
	private AppsUsageAdapter mAdapter;
	/**
	 * Static list shared with the adapter. It is cleared on each reload and then replaced by the
	 * background load's result, on the UI thread.
	 */
	public static ArrayList<AppInfo> mAppInfoList ;
	private TextView mTextViewBack;
	private ProgressBar mProgressBar=null;
	private TextView mTextViewAddApp;
	RelativeLayout layoutAppList;
	RelativeLayout layoutEmpty;
	/**
	 * Set true only in the add-app image handler, just before callLookup; nothing in this class
	 * sets it back.
	 */
	public static Boolean from_myAppFragment=false;
	private ImageView imageAppLogo;
	private TextView textViewPercent;
	private TextView textViewAppLimit;
	private ProgressBar progressbarAppUsage;
	ImageView imageAddApp;
	private TextView mTextViewOtherUsage;
	TextView textDataUsage;
	TextView textAddAppUsage;
	TextView textHeader;
	/**
	 * Shown just before callLookup starts; this class never dismisses it.
	 */
	public static ProgressDialog progD;
	/**
	 * The premium dialog is kept in a field so its Cancel handler can dismiss it.
	 */
	AlertDialog alertDialog;

	/**
	 * Request code shared by startActivityForResult in the premium dialog and the check in
	 * onActivityResult.
	 */
	private final int BILLING_CODE = 11;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_myapp, container, false);
		// The database must be open before initGloble, because initGloble ends in
		// getAppInformations, which queries it synchronously through setViewList and the data-plan
		// lookup.
		DatabaseFunctions.openDB(getActivity());
		initGloble();
		return mView;
	}

	public void initGloble(){

		Log.e("Tag","init");
		// Each new view gets a fresh list, which replaces whatever the static field held before.
		mAppInfoList = new ArrayList<AppInfo>();
		textViewPercent= mView.findViewById(R.id.myText_usage_percentage);
		progressbarAppUsage=mView.findViewById(R.id.progress_total_data);
		textViewAppLimit= mView.findViewById(R.id.myText_limit_usage);
		imageAppLogo=mView.findViewById(R.id.app_logo);
		imageAddApp=mView.findViewById(R.id.image_add_app);

		layoutAppList=mView.findViewById(R.id.layout_app_list);
		mProgressBar=mView.findViewById(R.id.progressbar_list);
		layoutEmpty=mView.findViewById(R.id.layout_empty);
		mTextViewAddApp=mView.findViewById(R.id.textview_add_app);
		mTextViewBack=mView.findViewById(R.id.textview_back);
		mListViewApps = mView.findViewById(R.id.listview_apps);

		textDataUsage=mView.findViewById(R.id.text_data_usage);
		textHeader=mView.findViewById(R.id.text_no_app);
		mTextViewOtherUsage=mView.findViewById(R.id.textview_other_usage);
		textAddAppUsage=mView.findViewById(R.id.text_data_usage_1);
		
		Typeface mTypefaceS = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/SourceSansPro-Semibold.ttf");
		Typeface mTypefaceR = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/SourceSansPro-Regular.ttf");
		Typeface mTypefaceL = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/SourceSansPro-Light.ttf");
		
		textDataUsage.setTypeface(mTypefaceL);
		textAddAppUsage.setTypeface(mTypefaceS);
		textHeader.setTypeface(mTypefaceL);
		mTextViewAddApp.setTypeface(mTypefaceS);
		mTextViewAddApp.setTypeface(mTypefaceS);


		// The adapter must exist before getAppInformations runs, because getAppInformations calls
		// mAdapter.notifyDataSetChanged.
		fillAppAdapter();

		mTextViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns to the usage screen: it resets the menu selection to 0, swaps the
				// shared usage fragment into the container and refreshes the title and the menu
				// adapter.
				MainActivity.selectedMenuPosition = 0;
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				MainActivity.mActionBarTitle=getResources().getString(R.string.menu_usage);

				fragmentTransaction.replace(R.id.container, MainActivity.mUsageFragment);
				fragmentTransaction.commit();
				MainActivity.setActionBarTitle(MainActivity.mActionBarTitle);
				MainActivity.mAdapter.notifyDataSetChanged();
			}
		});
		imageAddApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Premium status is checked on each tap. In "DCB" mode (compared ignoring case) a
				// progress dialog is shown and a subscriber lookup runs instead of opening the app
				// list. Without premium status, the upgrade dialog appears.
				if(MobileArts_Billing.getBillingStatus(getActivity())){
					String mode=MobileArts_PreferenceData.getStringPref("Mode", getActivity());
					if(mode!=null && mode.equalsIgnoreCase("DCB")){
						progD=new ProgressDialog(getActivity());
						progD.setTitle(getString(R.string.lookup_prog_msg));
						progD.show();
						from_myAppFragment=true;
						callLookup();
					}
					else{

						Intent i = new Intent(getActivity(), AppListActivity.class);
						startActivity(i);
					}
				}
				else{
					showAlertDialogForPremium();
				}

			}
		});

		// This entry opens the app list directly, with no billing check.
		mTextViewAddApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(getActivity(), AppListActivity.class);
				startActivity(i);
			}
		});

		// Starts the first load; the item-click handler is attached after it.
		getAppInformations();
		mListViewApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// Edit and delete handlers are attached only when a row is tapped. They capture
				// the app that row shows, which stays right if the list reloads meanwhile.
				final AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
				final ImageView imageViewDelete=view.findViewById(R.id.app_delete);
				ImageView imageViewEdit=view.findViewById(R.id.app_edit);

				imageViewEdit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(),AddAppDetailActivity.class);
						// The position travels as a String built by concatenating the index with
						// an empty string, so index 3 becomes "3".
						i.putExtra("Position", mAppInfoList.indexOf(appInfo)+"");
						i.putExtra("FromWhere", "AppsUsageAdapter");
						startActivity(i);
					}
				});

				imageViewDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

						// Only "yes" deletes; "No" just closes the dialog.
						alertDialogBuilder.setMessage("Are you sure,You want to delete app");
						alertDialogBuilder.setPositiveButton("yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface arg0, int arg1) {


										// The database row is removed first, then the list entry.
										// getAppInformations then clears the list and reloads it
										// from the database.
										DatabaseFunctions.removeApp(appInfo.getPackageName());
										Toast.makeText(getActivity(), getResources().getString(R.string.app_deleted_successfully), Toast.LENGTH_SHORT).show();
										mAppInfoList.remove(appInfo);
										getAppInformations();

									}
								});

						alertDialogBuilder.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

									}
								});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				});
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result unregisters the receiver that the upgrade button registered, whatever the
		// request code.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPaymentEventReceiver);
		// A successful billing result whose "result" extra is "true" logs a payment-info event to
		// the Facebook logger.
		if (requestCode == BILLING_CODE && resultCode == Activity.RESULT_OK) {
			if (data.getStringExtra("result").equals("true")) {
				AppEventsLogger.newLogger(getActivity()).logEvent(
						"fb_mobile_add_payment_info");
			}
			getActivity();
		} else if (requestCode == BILLING_CODE
				&& resultCode == Activity.RESULT_CANCELED) {
			getActivity();
		}
		// Whatever the outcome, premium status is read again, and the app list opens if the user
		// is now premium.
		boolean premium_status=MobileArts_Billing.getBillingStatus(getActivity());

		if(premium_status){
			Intent i = new Intent(getActivity(), AppListActivity.class);
			startActivity(i);
		}
	}

	/*
	 * Listen for Payment events
	 */
	private BroadcastReceiver mPaymentEventReceiver = new BroadcastReceiver() {        
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = "";
			String value = "";
			try {
				message = intent.getStringExtra("PAYMENT_EVENT");
				if(intent.hasExtra("ERROR_MSG"))
					value = intent.getStringExtra("ERROR_MSG");

				// The tracker lives in a shared global and is created on first use by either this
				// receiver or the upgrade button.
				if(Globle.maTracker == null)
					Globle.maTracker = new MATracker(getActivity());

				Globle.maTracker.sendEvent(message, value, new EventTrackerListener() {

					@Override
					public void onSendEventError(String errorMessage) {

					}
					@Override
					public void onSendEventComplete(JSONObject response) {

						Log.e(tag,"Event sent successful: " + response.toString());

					}
				}, context);

				Log.e(tag,"receiver Got message: " + message);
				Log.e(tag,"receiver Got value: " + value);
			} catch (Exception e) {
				Log.e(tag,"receiver Exception: " + e.toString());
			}
		}
	};

	public  void showAlertDialogForPremium(){

		// Offers an upgrade to non-premium users; Upgrade sends a tracker event and then starts
		// billing, and Cancel dismisses the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		alertDialogBuilder.setMessage(getResources().getString(R.string.premium_msg));
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.upgrade_now),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface arg0, int arg1) {
						//1. Upgrade clicked
						if(Globle.maTracker == null)
							Globle.maTracker = new MATracker(getActivity());

						Globle.maTracker.sendEvent("upgrade", "Ok", new EventTrackerListener() {

							@Override
							public void onSendEventError(String errorMessage) {
								//The MA Tracker was NOT able to send the event
							}
							@Override
							public void onSendEventComplete(JSONObject response) {
								//The MA Tracker was successfully able to send the event

								Log.e(tag,"Event_upgrade sent successful: " + response.toString());
							} 
						}, getActivity());


						// Registered before the billing activity starts so that payment events
						// broadcast while it runs reach this fragment; onActivityResult
						// unregisters it.
						LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
								mPaymentEventReceiver, new IntentFilter("Payment_SDK_Events")
								);

						Intent intent = new Intent(getActivity(), MobileArts_BillingActivity.class);
						intent.putExtra("FromWhere", "InsideApp");
						startActivityForResult(intent,BILLING_CODE);
					}
				});

		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public void setViewList(){
		// Exactly one of the list layout and the empty-state layout is visible, depending on
		// whether the database holds any app. GONE removes the hidden one from the layout.
		if(DatabaseFunctions.isAppAvailable()){
			layoutAppList.setVisibility(View.VISIBLE);
			layoutEmpty.setVisibility(View.GONE);
		}else{

			layoutEmpty.setVisibility(View.VISIBLE);
			layoutAppList.setVisibility(View.GONE);

		}
	}


	public void fillAppAdapter(){
		Log.e("fillAppAdapter","calling");
		try{
			// A new adapter is built on each call over whatever list mAppInfoList refers to at
			// that moment. onPostExecute reassigns that field and then calls this method.
			mAdapter = new AppsUsageAdapter(mAppInfoList, getActivity());
			mListViewApps.setAdapter(mAdapter);
			// The spinner shown by getAppInformations is hidden here, once the adapter is set.
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		catch(Exception e){
			Log.e("fillAppAdapter","Exception : "+e.toString());

		}

	}
	public  void getAppInformations()
	{
		Log.e("Tag","get App Info");
		// The spinner is shown and the list cleared and redrawn at once, so old rows vanish while
		// the background load runs.
		mProgressBar.setVisibility(View.VISIBLE);
		mAppInfoList.clear();
		mAdapter.notifyDataSetChanged();
		setViewList();

		// The period starts on the first day of the month unless a cellular plan covers today and
		// has a positive id. In that case the plan's from date is used instead.
		String fromDate = Utility.getFirstDayOfCurrentMonth();
		DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(Globle.CELLULAR,Utility.getTodayDate());
		if(dataPlan != null && dataPlan.getId()>0){
			fromDate =dataPlan.getFromDate();
			Log.e("Tag","get App Info fromDate: "+fromDate);
		}


		// The date goes through the constructor; execute passes no params, and doInBackground
		// ignores them.
		new LoadAppsData(fromDate).execute();


	}


	@Override
	public void onResume() {
		super.onResume();
		try{
			// mAdapter is null only before initGloble has run, so the reload is skipped until the
			// view is built.
			if(mAdapter != null){
				getAppInformations();
			}else
			Log.e("onResume","mAdapter null");
		}catch(Exception e){
			Log.e("onResume","Exception : "+e.toString());

		}

	}

	public class LoadAppsData extends AsyncTask<String, Long, Void> {
		/**
		 * Start date of the usage query, fixed at construction.
		 */
		String fromDate;
		// The loaded list; it replaces mAppInfoList on the UI thread, in onPostExecute.
		ArrayList<AppInfo> appInfoList = mAppInfoList;

		private LoadAppsData(String date) {
			this.fromDate = date;
		}
		@Override
		protected void onPreExecute() {
			Log.e("Tag","Load app Data pre");
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String... params) {
			try{
				Log.e("Tag","Load app Data back");

				try{
					// If this query throws, appInfoList keeps the reference it was created with:
					// the static list that getAppInformations has just cleared.
					appInfoList=DatabaseFunctions.getAppInfoArrayDirect(this.fromDate,Globle.USAGE_TYPE.CELLULAR);

				}
				catch(Exception e){
					Log.e("dataPlan","Exception: "+e.toString());

				}
			}catch(Exception e){
				Log.e("Error Load App Data: ",e.toString());
			}
			return null;		
		}
		@Override
		protected void onPostExecute(Void result) {
			mAppInfoList = appInfoList;
			try{
				Log.e("Tag","Load app Data post");
				// Value and unit postfix come from TrafficUnitsUtil for the same total, joined by
				// a space.
				String totalUsage=TrafficUnitsUtil.getTodayTraffic(DatabaseFunctions.mTotalUsage).getValue()+" "+TrafficUnitsUtil.getTodayTraffic(DatabaseFunctions.mTotalUsage).getPostfix();
				mTextViewOtherUsage.setText("Others");
				imageAppLogo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.logo));
				// A total of zero or less shows the literal "0 KB" instead of the formatted value.
				if(DatabaseFunctions.mTotalUsage > 0 )
					textViewAppLimit.setText(totalUsage);
				else
					textViewAppLimit.setText("0 KB");
				Drawable customDrawable = getActivity().getResources().getDrawable(R.drawable.total_progress);
				progressbarAppUsage.setProgressDrawable(customDrawable);

				DecimalFormat df=Utility.getPercentageDecimalFormet();
				if(DatabaseFunctions.mTotalUsage > 0){
					// Multiplying by 100.0 forces floating-point division. With a total of 50 and
					// an others total of 200 this gives 25.0, so the bar is set to 25 and the text
					// reads 25 through df, in white since it exceeds 20.
					double totalPercent = ((DatabaseFunctions.mTotalUsage*100.0)/DatabaseFunctions.mOthersTotalUsage);

					progressbarAppUsage.setProgress((int)totalPercent);

					if(totalPercent > 0){
						textViewPercent.setText(df.format(totalPercent) + "%");

						// The text turns white above 20 percent; otherwise this method leaves its
						// color unchanged.
						if(totalPercent >20)
							textViewPercent.setTextColor(getActivity().getResources().getColor(R.color.white));

						// Above 100 the bar still receives the cast value, but the text is capped:
						// 300 over 200 gives 150, displayed as 100 percent.
						if(totalPercent > 100){
							textViewPercent.setText(df.format(100) + "%");
							textViewPercent.setTextColor(getActivity().getResources().getColor(R.color.white));		 					}
					}
					else
					{
						textViewPercent.setText(df.format(0) + "%");
						progressbarAppUsage.setProgress(0);	

					}
				}
				else{
					textViewPercent.setText(df.format(0) + "%");
					progressbarAppUsage.setProgress(0);	
				}

				// Builds a new adapter over the list loaded in doInBackground.
				fillAppAdapter();
			}
			catch(Exception e){
				Log.e("Error in post execution",e.toString() );
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Reads the stored billing number and passes it to the SDK lookup with the serviceId string
	 * resource, the language code "en" and false.
	 */
	public void callLookup(){

		MobileArts_Lookup lookup = new MobileArts_Lookup();
		String phonenum=MobileArts_PreferenceData.getStringPref("BillingNumber", getActivity());
		lookup.LookUpSubscriber(getActivity(),phonenum,getString(R.string.serviceId),"en",false);
	}

}
