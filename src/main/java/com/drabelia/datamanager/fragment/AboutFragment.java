/*
 * Builds the About screen: it inflates the layout, looks up its views once, applies three asset
 * fonts, appends the app version to the version label and wires three tap handlers. The opt-out
 * row is visible only when the billing SDK reports premium status. Tapping feedback opens the
 * feedback activity. Tapping rate-us opens this package's store page. Tapping opt-out shows the
 * SDK's unsubscribe text in the SDK's alert dialog.
 */
package com.drabelia.datamanager.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.objects.MobileArts_Dialogs;
import com.drabelia.datamanager.FeedBackActivity;
import com.drabelia.datamanager.R;
import com.drabelia.datamanager.objects.Utility;

public class AboutFragment extends Fragment{

	/**
	 * Root of the inflated layout; initGloble finds every other view through it, so it must be set
	 * before initGloble runs.
	 */
	private View mView;
	private LinearLayout mLinearFeedBack;
	private LinearLayout mLinearRateUs;
	TextView textVersion;
	TextView textRateUs;
	TextView textShareFeedback;
	TextView textOptOut;
	TextView textUs;
	TextView textFeedback;
	private RelativeLayout mLayoutOptOut;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself;
		// initGloble comes after this assignment since all its lookups go through mView.
		mView = inflater.inflate(R.layout.about, container, false);
		initGloble();
		return mView;
	}
	public void initGloble() {
		
		mLinearFeedBack = mView.findViewById(R.id.linear_layout_feedback);
		mLinearRateUs = mView.findViewById(R.id.linear_layout_rate_us);
		
		textVersion = mView.findViewById(R.id.text_version);
		textRateUs = mView.findViewById(R.id.text_rate_us);
		textShareFeedback = mView.findViewById(R.id.text_share_feedback);
		textOptOut = mView.findViewById(R.id.text_opt_out);
		textUs = mView.findViewById(R.id.text_us);
		textFeedback = mView.findViewById(R.id.text_share);
		mLayoutOptOut = mView.findViewById(R.id.layout_opt_out);
		
		// The opt-out row depends on billing status, read once each time the view is created.
		boolean premium_status = MobileArts_Billing.getBillingStatus(getActivity());
		if (premium_status==true) {
			mLayoutOptOut.setVisibility(View.VISIBLE);
			}
		else {
			// INVISIBLE hides the row but keeps its space in the layout, unlike GONE.
			mLayoutOptOut.setVisibility(View.INVISIBLE);
		}
		
		Typeface mTypefaceS = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/SourceSansPro-Semibold.ttf");
		Typeface mTypefaceR = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/SourceSansPro-Regular.ttf");
		Typeface mTypefaceL = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/SourceSansPro-Light.ttf");
		
		textVersion.setTypeface(mTypefaceL);
		textShareFeedback.setTypeface(mTypefaceL);
		textRateUs.setTypeface(mTypefaceS);
		textUs.setTypeface(mTypefaceL);
		textFeedback.setTypeface(mTypefaceS);
		textOptOut.setTypeface(mTypefaceL);
		
		String Version=Utility.getVersion(getActivity());
		// append keeps whatever text the layout gives the label and adds the version after a
		// space; a label reading "Version" with version "2.0" ends up as "Version 2.0".
		textVersion.append(" "+Version);
		
		mLinearFeedBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), FeedBackActivity.class);
				startActivity(i);
			}
		});
		
		mLinearRateUs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The market URI is built from this app's own package name; whether it opens
				// depends on an installed store client, and the failure case is caught below.
				Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getActivity().getPackageName()));
				try {
					startActivity(rateIntent);
				} catch (ActivityNotFoundException e) {
					// No app store client is installed to open the store link.
					Toast.makeText(getActivity(), "No app store found", Toast.LENGTH_SHORT).show();
				}
			}
		});
	textOptOut.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The unsubscribe text is fetched from the billing SDK on each tap and passed as a
			// Spanned to the SDK's dialog helper.
			Spanned Unsubway=	MobileArts_Billing.getUnsubway(getActivity());
			MobileArts_Dialogs.showAlertDialog(getActivity(), Unsubway);
		}
	});
	}
}
