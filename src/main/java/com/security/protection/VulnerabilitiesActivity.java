/*
 * Lists the vulnerabilities stored for the running API level as cards with a fix button, and shows
 * a "no vulnerabilities" panel once every entry is marked fixed. onCreate builds the screen in
 * order: it finds the containers, adds one card per entry not yet marked fixed in AppPrefs, then
 * appends a back button last. Pressing a card's button records that entry's title as fixed and
 * opens a success dialog. The dialog may turn into a rate or share prompt and hides the card when
 * it is dismissed. The fixed state is kept in preferences, keyed by title, so fixed entries are
 * not rebuilt on later visits.
 */
package com.security.protection;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.widget.SweetAlertDialog;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.security.protection.metrics.MetricsUtility;
import com.security.protection.preferences.AppPrefs;
import com.security.protection.utils.Utils;
import com.security.protection.utils.Vulnerability;

import java.util.List;

public class VulnerabilitiesActivity extends Activity {

	/**
	 * mainLayout receives the generated cards and the back button; novulnLayout is the panel whose
	 * visibility checkIfNoVulnerabilities toggles.
	 */
	private LinearLayout mainLayout,novulnLayout;




    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        MetricsUtility.onCreateMetrics(this);

		setContentView(R.layout.activity_vulnerabilities_dynamic);

		initMainLayout();
		loadVulnerabilities();
		createBackButton();
	}

	private void loadVulnerabilities() {
		// The SDK level is passed to the loader together with the file name, so the list shown
		// depends on the device's API level.
		int api = Build.VERSION.SDK_INT;
		
		List<Vulnerability> vulnerabilities = Utils.loadVulnerabilitiesFromInternalStorage(this,
				"vulnerabilities.xml", api);


		initDynamicLayout(vulnerabilities);
	}

	private void initMainLayout() {
		mainLayout = findViewById(R.id.vulnerabilities_layout);
		novulnLayout = findViewById(R.id.ll_novulnerabilities);
	}

	private void initDynamicLayout(List<Vulnerability> vulnerabilities) {
		// Sets the panel visibility as a side effect; when every entry is already fixed, no cards
		// are built and only the panel and the back button remain.
		boolean noVulns = checkIfNoVulnerabilities();
		if (noVulns)
			return;
		for (int i = 0; i < vulnerabilities.size(); i++) {
			final Vulnerability vuln = vulnerabilities.get(i);
            Log.d("PREFS","Vulnerability title: " + vuln.getTitle());

			// Entries already marked fixed get no card, so the loop index i still counts every
			// entry and generated ids can skip numbers.
			if (!AppPrefs.isVulnerabilityFixed(this,vuln.getTitle())) {

				// Ids are derived from the list position: the third entry (i = 2) gets button 1003
				// and card 2003. The two ranges stay distinct only while the list has fewer than
				// 1000 entries.
				final int llId = i + 2001;
				int btnId = i + 1001;
				mainLayout.addView(createVulnerabilityView(btnId, llId,
						vuln.getTitle(), vuln.getDescription()));

				// Found by id through the activity because the card was attached to mainLayout on
				// the line above, which is part of the content view.
				Button btn = findViewById(btnId);
				
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// The dialog runs asynchronously; the fix is saved and the panel
						// re-checked at once, while the card itself is hidden only when the dialog
						// is dismissed.
						launchRateDialog(llId);

						AppPrefs.saveFixedVulnerability(VulnerabilitiesActivity.this,vuln.getTitle());

						// After the last open entry is saved, the fixed count equals the total and
						// the "no vulnerabilities" panel appears.
						checkIfNoVulnerabilities();
					}

				});
			}

		}
	}

	/**
	 * Reloads the list from storage on every call rather than using the list built in onCreate,
	 * and compares the total against how many titles AppPrefs reports as fixed. Example: with 3
	 * entries and 2 fixed, the panel is hidden and false is returned; after the third is fixed, 3
	 * == 3 shows it. An empty list gives 0 == 0, so the panel is shown and true is returned.
	 */
	private boolean checkIfNoVulnerabilities() {

		boolean noVulns = false;

		int detectedVulns = 0;
		int fixedVulns = 0;

		int api = Build.VERSION.SDK_INT;

		List<Vulnerability> vulnerabilities = Utils.loadVulnerabilitiesFromInternalStorage(this,
                "vulnerabilities.xml", api);

		for (int i = 0; i < vulnerabilities.size(); i++) {

			final Vulnerability vuln = vulnerabilities.get(i);
			detectedVulns++;

			// Matching is by title, so two entries with the same title are counted as fixed
			// together.
			if (AppPrefs.isVulnerabilityFixed(this,vuln.getTitle()))
				fixedVulns++;
		}

		if (detectedVulns == fixedVulns) {
			novulnLayout.setVisibility(View.VISIBLE);
			noVulns = true;
		}else
            novulnLayout.setVisibility(View.GONE);

		return noVulns;
	}


	/**
	 * Converts density-independent pixels using the display metrics, and the cast truncates: 5 dp
	 * at density 1.5 is 7.5 and becomes 7 px, while 10 dp at density 2.0 is 20 px.
	 */
	private int dpTopx(int dp) {
		Resources r = getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics());
	}

	/**
	 * Builds one card: a title row holding an alert icon and the title, then the description, then
	 * the fix button. Only the button and the outer layout receive the caller's ids, which the
	 * click handler and launchRateDialog use to look them up.
	 */
	private LinearLayout createVulnerabilityView(final int button_id, int layout_id,
			String title, String description) {

		LinearLayout ll_vulnerability = new LinearLayout(this);
		ll_vulnerability.setBackgroundResource(R.drawable.layout_bg_vulnerabilities);
		ll_vulnerability.setGravity(Gravity.BOTTOM);
		ll_vulnerability.setOrientation(LinearLayout.VERTICAL);
		ll_vulnerability.setId(layout_id);

		LinearLayout.LayoutParams ll_vulnerability_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_vulnerability_params.leftMargin = dpTopx(10);
		ll_vulnerability_params.rightMargin = dpTopx(10);
		ll_vulnerability_params.topMargin = dpTopx(5);		
		ll_vulnerability_params.bottomMargin = dpTopx(10);
		ll_vulnerability.setLayoutParams(ll_vulnerability_params);

		LinearLayout ll_vulnerability_title = new LinearLayout(this);
		ll_vulnerability_title.setGravity(Gravity.CENTER_HORIZONTAL);
		ll_vulnerability_title.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams ll_vulnerability_title_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		ll_vulnerability_title.setLayoutParams(ll_vulnerability_title_params);

		ImageView img_alert1 = new ImageView(this);
		img_alert1.setId(R.id.img_alert1);
		img_alert1.setImageResource(R.drawable.ic_dialog_alert_holo_dark);
		LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(
				dpTopx(32), dpTopx(32));
		img_params.gravity = Gravity.CENTER;
		img_alert1.setLayoutParams(img_params);
		ll_vulnerability_title.addView(img_alert1);
		

		TextView tv_vulnerability_title1 = new TextView(this);
		tv_vulnerability_title1.setId(R.id.tv_vulnerability_title1);
		tv_vulnerability_title1.setGravity(Gravity.CENTER_VERTICAL);
		tv_vulnerability_title1.setText(title);
		tv_vulnerability_title1.setTextColor(getResources().getColor(
				R.color.textwhitecolor));
		tv_vulnerability_title1.setTextSize(14);
		LinearLayout.LayoutParams params2;

		params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpTopx(32));

		tv_vulnerability_title1.setLayoutParams(params2);

		ll_vulnerability_title.addView(tv_vulnerability_title1);

		ll_vulnerability.addView(ll_vulnerability_title);

		TextView tv_vulnerability_desc1 = new TextView(this);
		tv_vulnerability_desc1.setId(R.id.tv_vulnerability_desc1);
		tv_vulnerability_desc1.setText(description);
		tv_vulnerability_desc1.setTextColor(getResources().getColor(
				R.color.textwhitecolor));
		tv_vulnerability_desc1.setTextSize(12);

		LinearLayout.LayoutParams layout_params_vuln_desc = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_params_vuln_desc.leftMargin = dpTopx(20);
		layout_params_vuln_desc.rightMargin = dpTopx(20);
		layout_params_vuln_desc.topMargin = dpTopx(5);
		layout_params_vuln_desc.bottomMargin = dpTopx(5);
		tv_vulnerability_desc1.setLayoutParams(layout_params_vuln_desc);

		ll_vulnerability.addView(tv_vulnerability_desc1);

		Button btn_vulnerability_fix1 = new Button(this);
			

		// This id is what initDynamicLayout passes to findViewById to attach the click listener,
		// so it must match btnId there.
		btn_vulnerability_fix1.setId(button_id);
		btn_vulnerability_fix1.setBackgroundResource(R.drawable.btn_vulnfix_shape);
		btn_vulnerability_fix1.setShadowLayer(5, 0,
				0, Color.parseColor("#A8A8A8"));

		btn_vulnerability_fix1.setText(getResources().getString(
				R.string.defend));
		btn_vulnerability_fix1.setTextColor(Color.WHITE);
		btn_vulnerability_fix1.setTextSize(24);

		LinearLayout.LayoutParams layout_params_vuln_fix = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,  dpTopx(40));
		layout_params_vuln_fix.gravity = Gravity.BOTTOM;
		layout_params_vuln_fix.bottomMargin = dpTopx(5);
		layout_params_vuln_fix.leftMargin = dpTopx(10);
		layout_params_vuln_fix.rightMargin = dpTopx(10);
		layout_params_vuln_fix.topMargin = dpTopx(8);
		btn_vulnerability_fix1.setLayoutParams(layout_params_vuln_fix);

		ll_vulnerability.addView(btn_vulnerability_fix1);

		return ll_vulnerability;
	}
	
	/**
	 * creates back button
	 */
	private void createBackButton() {

		// Called after the cards have been added, so the back button always sits at the end of
		// mainLayout below every card.
		LinearLayout ll_back = new LinearLayout(this);
		ll_back.setGravity(Gravity.BOTTOM);
		ll_back.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams ll_back_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_back_params.leftMargin = dpTopx(10);
		ll_back_params.rightMargin = dpTopx(10);
		ll_back_params.topMargin = dpTopx(10);
		ll_back_params.bottomMargin = dpTopx(10);
		ll_back.setLayoutParams(ll_back_params);

		Button btn_back = new Button(this);


		btn_back.setBackgroundResource(R.drawable.btn_vulnfix_shape);
		btn_back.setShadowLayer(5, 0, 0, Color.parseColor("#A8A8A8"));

		btn_back.setText(getResources().getString(R.string.back));
		btn_back.setTextColor(Color.WHITE);
		btn_back.setTextSize(24);

		
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

                // Sets the same jump flag used by the splash screen before leaving.
                MetricsUtility.setActivityJump(true, VulnerabilitiesActivity.this);
				VulnerabilitiesActivity.this.onBackPressed();

			}
		});

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				dpTopx(40));
		params.gravity = Gravity.BOTTOM;
		params.bottomMargin = dpTopx(5);
		params.leftMargin = dpTopx(10);
		params.rightMargin = dpTopx(10);
		params.topMargin = dpTopx(8);
		btn_back.setLayoutParams(params);

		ll_back.addView(btn_back);
		
		mainLayout.addView(ll_back);
	}

	/**
	 * Resolves the card by its id before the dialog opens, so every button handler below hides
	 * that same view.
	 */
	private void launchRateDialog(final int ll_id) {


		final LinearLayout ll = findViewById(ll_id);

        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(getString(R.string.success))
                .setContentText(getString(R.string.app_short_name) + " " +  getString(R.string.successfully_fixed))
                .setConfirmText(getString(R.string.ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        // Once the app is marked as rated, later fixes skip the rate prompt and
                        // just close the dialog and hide the card.
                        boolean rated = AppPrefs.getRatedApp(VulnerabilitiesActivity.this);

                        if (!rated) {

                            // Reuses the open success dialog: it changes the title, text and
                            // buttons in place and switches it to the normal type, so the user
                            // sees a single dialog.
                            sDialog.setTitleText(getString(R.string.rate_us))
                                    .setContentText(getString(R.string.rate_us_message))
                                    .setConfirmText(getString(R.string.rate))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {

                                            try {
                                                // Opens the store listing for this application's own
                                                // package through the market scheme.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                                            } catch (ActivityNotFoundException e) {
                                                // no app store on this device: the dialog still closes
                                            }
                                            sDialog.cancel();

                                            // Both rate and share mark the app as rated; "no
                                            // thanks" does not, so the prompt returns on the next
                                            // fix.
                                            AppPrefs.saveRatedApp(VulnerabilitiesActivity.this,true);

                                            ll.setVisibility(View.GONE);

                                        }
                                    })
                                    .setNeutralText(getString(R.string.share))
                                    .showNeutralButton(true)
                                    .setNeutralClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {


                                            // Shares a link to the store page for this package
                                            // through the Facebook share dialog.
                                            ShareLinkContent content = new ShareLinkContent.Builder()
                                                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()))
                                                    .build();

                                            ShareDialog.show(VulnerabilitiesActivity.this,content);

                                            sDialog.cancel();

                                            AppPrefs.saveRatedApp(VulnerabilitiesActivity.this, true);

                                            ll.setVisibility(View.GONE);
                                        }
                                    })
                                    .setCancelText(getString(R.string.no_thanks))
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // Hides the card without recording a rating.
                                            sDialog.cancel();
                                            ll.setVisibility(View.GONE);
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.NORMAL_TYPE);

                        }else{
                            sDialog.cancel();

                            ll.setVisibility(View.GONE);
                        }

                    }
                })
                .show();
	}
}
