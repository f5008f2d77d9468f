/*
 * Shows the onboarding tutorial as a swipeable pager of pages with a dot indicator and a single
 * button. On every page but the last, the button reads Skip and has a translucent background. On
 * the last page it becomes Start with an opaque background. Pressing it in either form marks
 * onboarding as complete and goes back to StartupActivity. The page-change listener keeps the
 * indicator and the button in step with the current page.
 */
package com.telteno.mobile.sync.onboarding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.StartupActivity;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.DotIndicatorView;

public class OnboardingActivity extends FragmentActivity {
    
    public OnboardingActivity() {
        super();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.onboarding_tutorial);
        
        skipButton = (Button) findViewById(R.id.onboardingSkipButton);
        skipButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public final void onClick(View v) {
                SharedPreferences.Editor editor = ClientPreferences.getPrefs().edit();
                editor.putBoolean("onboarding.complete", true);
                // commit writes synchronously, so the flag is stored before the next activity
                // starts.
                editor.commit();
                
                Intent startupIntent = new Intent(OnboardingActivity.this, StartupActivity.class);
                // If StartupActivity is already in the task, the activities above it are closed
                // instead of a new copy being stacked on top.
                startupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                OnboardingActivity.this.startActivity(startupIntent);
                OnboardingActivity.this.finish();
            }
        });
        skipButton.setBackgroundResource(R.drawable.skip_button_background_selector);
        // The alpha must be set after setBackgroundResource, because that call replaces the
        // drawable.
        skipButton.getBackground().setAlpha(TRANSPARENCY);
        
        pagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.onboardingViewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public final void onPageSelected(int position) {
                // indicator is assigned near the end of onCreate, after this listener is
                // registered.
                indicator.setPosition(position, pagerAdapter.getCount());
                // The last page is index getCount() - 1; with four pages that is position 3.
                if (position == pagerAdapter.getCount() - 1) {
                    skipButton.setText(R.string.ONBOARDING_BUTTON_TITLE_START);
                    skipButton.setBackgroundResource(R.drawable.button_background_selector);
                } else {
                    skipButton.setText(R.string.ONBOARDING_BUTTON_TITLE_SKIP);
                    skipButton.setBackgroundResource(R.drawable.skip_button_background_selector);
                    // Each time the skip background is reloaded, the alpha has to be applied again
                    // to restore the translucency.
                    skipButton.getBackground().setAlpha(TRANSPARENCY);
                }
            }
            
            @Override
            public final void onPageScrolled(int position, float offset, int offsetPixels) {
            }
            
            @Override
            public final void onPageScrollStateChanged(int state) {
            }
            
        });
        viewPager.setPageTransformer(false, new FadePageTransformer());
        indicator = (DotIndicatorView) findViewById(R.id.onboardingPagerIndicator);
        // onPageSelected does not fire for the first page, so the indicator is set to position 0
        // by hand.
        indicator.setPosition(0, pagerAdapter.getCount());
    }

    Button skipButton;
    FragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    DotIndicatorView indicator;
    /**
     * Drawable alpha runs from 0 to 255, so 150 is about 59% opacity.
     */
    private final static int TRANSPARENCY = 150;
}
