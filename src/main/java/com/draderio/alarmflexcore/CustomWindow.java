/*
 * Base activity that fills a given container with a clickable placeholder image, which links to
 * the full app's market page, and with an ad view, then cross-fades from the image to the ad view
 * when the ad listener's callback fires. It also offers a privacy menu item and a preferences menu
 * item. Subclasses call showBanner with their own layout. Each call and onDestroy call c on the
 * current ad view, so only the latest view is kept.
 */
package com.draderio.alarmflexcore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.h.g;
import android.support.v7.app.c;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d;
import com.google.android.gms.ads.e;
import com.draderio.alarmflexcore.d.LogDispatcher;

public class CustomWindow extends c
{

	private e adView;
	private ImageView fullAppImage;
	protected final void showBanner(ViewGroup layout)
	{
		// On a repeated call, the old view gets the same c call as in onDestroy before the field
		// is overwritten and the reference is lost.
		if (adView != null)
			adView.c();
		adView = new e(this);
		adView.setAdSize(d.a);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		
		// Clearing the container first keeps repeated calls from stacking extra images and ad
		// views in it.
		layout.removeAllViews();
		
		fullAppImage = new ImageView(this);
	    fullAppImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    fullAppImage.setImageResource(R.drawable.banner_alarmflex_320x50_1);
	    fullAppImage.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		try {
	    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getContext().getString(R.string.full_app_market_link)));
	    			startActivity(intent);
	    		}
	    		catch (Exception exception) {
	    			LogDispatcher.errorThrowable(exception, "Error when showing full app on the market");
	    		}
	    	}
	    });
	    // The image is added before the ad view, so it comes first in child order and fills the
	    // container until the callback hides it.
	    layout.addView(fullAppImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	    layout.addView(adView);
		c_2 request = new c_2.a_2().a("B3EEABB8EE11C2BE770B684D95219ECB")
														 .a("B53602488CC65B2F444F67DDEB301990")
														 .a("E86C014357CC409805FEA1FC66C1EAFA")
														 .a("E72CD73787AB92B3168C86619D0E66EE")
														 .a("ECCD9AE2E5A02C8C7CBF0B191B836887")
														 .a("C733883A6B0E8219D3814A55F33005D4")
														 .a("25B8FCB0A36D01A83F864E6D34B29B5F")
														 .a("7BBDD26CF42F2C1BCE4E9405CE7FD40B")
														 .a("69D034BB3BF953F521A846F6DCE689B1")
														 .a("016B35CF0A187A146638B13AE5BF0864")
														 .a("ECCD9AE2E5A02C8C7CBF0B191B836887")
														 .a("D9436B8579E93DBAA32388129CF0F125")
														 .a("0F37096602150617F4DD4D7333E269E2")
														 .a("CD52936A71E4ED4A307023F95A3C0CF0")
														 .a("770F0BD898ADE5E83615A8DA2844CC7C")
														 .a("34FC7A2AC5E5BF9AE6E26365ACE6B10E")
														 .a("A0BBD0B6C6D01076C8B8AB125AA40F80")
														 .a("D1A5CECEEDF36A3F586304E9A2612F11")
														 .a("724EA67F72C91566EC8652E6079B3277")
														 .a("6CFBBB5F119A675F3E846911AEE97001")
														 .a();
		// The listener is attached before the request is handed to the view, so it is already in
		// place when any callback arrives.
		adView.setAdListener(adListener);
		adView.a(request);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		if (adView != null)
			adView.c();
		super.onDestroy();
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    // Ids 1 and 2 given here must match the cases in onOptionsItemSelected.
	    g.a(menu.add(1, 1, 1, getString(R.string.customWindowOptionsMenuPrivacy)));
		MenuItem item = menu.add(1, 2, 2, getString(R.string.customWindowOptionsMenuPreferences));
		item.setIcon(R.drawable.ic_menu_preferences);
		g.a(item);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Unknown ids return false, which leaves the selection to other handlers. Handled ids
			// break out and return true.
			default:
				return false;
		    case 1:
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/privacy/alarmflex-lite.html")));
		        break;
			case 2:
				startActivity(new Intent(this, PrefsActivity.class));
				break;
		}
		return true;
	}
	
	private com.google.android.gms.ads.a_2 adListener = new com.google.android.gms.ads.a_2() {
		@Override
		public void a() {
			Animation fadeIn = AnimationUtils.loadAnimation(CustomWindow.this, android.R.anim.fade_in);
			Animation fadeOut = AnimationUtils.loadAnimation(CustomWindow.this, android.R.anim.fade_out);

			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					// Hiding the image only when the animation ends lets the fade-out play fully
					// first.
					fullAppImage.setVisibility(View.GONE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});
			adView.startAnimation(fadeIn);
			// The fade-out runs only while the image is still visible, so a later callback only
			// fades the ad view in again.
			if (fullAppImage.getVisibility() == View.VISIBLE)
				fullAppImage.startAnimation(fadeOut);
		}
	};
	
}
