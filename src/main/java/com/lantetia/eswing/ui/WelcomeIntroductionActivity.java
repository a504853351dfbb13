/*
 * Shows introduction pages in a ViewFlipper that the user swipes through, with a button that ends
 * the introduction. onTouch records the x position on finger down and compares it on finger up; a
 * horizontal move of more than 100 pixels flips one page, kept within positions 0 to 3 by
 * currentIndex. Unless the intent carries reviewMode set to true, the finish button stores the
 * first-launch flag as false and opens MainActivity before closing.
 */
package com.lantetia.eswing.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.lantetia.eswing.R;
import com.lantetia.eswing.core.ApplicationDelegate;
import com.lantetia.eswing.util.Constants;
import com.lantetia.eswing.util.SystemUtility;

public class WelcomeIntroductionActivity extends Activity implements View.OnTouchListener {

	private ViewFlipper viewFlipper;
	
	/**
	 * touchDownX is set on ACTION_DOWN and read against touchUpX on ACTION_UP.
	 */
	private float touchDownX, touchUpX;
	
	/**
	 * Position of the shown page, kept between 0 and 3, so at most four positions are reachable by
	 * swiping.
	 */
	private int currentIndex = 0;
	
	/**
	 * True when opened only to view the introduction again, which skips the preference write and
	 * the MainActivity launch.
	 */
	private boolean reviewMode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_welcome_introduction);
	
		Intent intent = getIntent();
		reviewMode = intent.getBooleanExtra("reviewMode", false);
		
		
		SystemUtility.getLocaleLanguage(this);
		
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		viewFlipper.setOnTouchListener(this);

		findViewById(R.id.guide_finish_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!reviewMode) {
					SharedPreferences.Editor edit = ApplicationDelegate
							.getInstance().getPreferences().edit();
					edit.putString(Constants.PREFERENCES_FIRST_LAUNCHING, Constants.FALSE);
					// commit writes synchronously, so the flag is stored before MainActivity
					// starts.
					edit.commit();
					
					Intent mainIntent = new Intent(WelcomeIntroductionActivity.this, MainActivity.class);
					// CLEAR_TOP reuses an existing MainActivity in the task and removes activities
					// above it rather than stacking another copy.
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mainIntent);
				}
				
				finish();
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent motion) {

		// Returning true on the down event is needed for the view to receive the rest of the
		// gesture, including the up event.
		if (motion.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = motion.getX();
			return true;
		} else if (motion.getAction() == MotionEvent.ACTION_UP) {
			touchUpX = motion.getX();
		
			// Example: down at x=50 and up at x=200 gives 150, above 100, so it is a right swipe
			// to the previous page.
			if (touchUpX - touchDownX > 100) { 
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
		                android.R.anim.slide_in_left));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, 
		                android.R.anim.slide_out_right));
				// At the first page the animations are set but nothing flips; the event is still
				// consumed.
				if (currentIndex > 0) {
					currentIndex--;
				} else {
					return true;
				}
				
				viewFlipper.showPrevious();
				
			} else if (touchDownX - touchUpX > 100) {
				
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
		                R.anim.slide_in_right));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
		                R.anim.slide_out_left));

				// At position 3 a left swipe is consumed without moving further.
				if (currentIndex < 3) {
					currentIndex++;
				} else {
					return true;
				}
				viewFlipper.showNext();
				
			}
			return true;
		}
		// Moves, cancels and other actions return false, leaving them unhandled.
		return false;
	}
}
