/*
 * One tutorial page that shows an image, a title and an info text, each taken from a resource id
 * in its argument bundle. newInstance packs the three ids into the bundle, and onCreateView reads
 * them back. Pages must therefore be created through newInstance; one built with the bare
 * constructor has no arguments to read. Keeping the ids in the arguments rather than in fields
 * lets the framework recreate the fragment with the same content.
 */
package com.telteno.mobile.sync.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.mobile.sync.R;

public class OnboardingPageFragment extends Fragment {
    
    protected static final String TAG = OnboardingPageFragment.class.getSimpleName();
    
    /**
     * The framework needs a public no-argument constructor to recreate the fragment after a
     * configuration change or process restart.
     */
    public OnboardingPageFragment() {
        super();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.onboarding_tutorial_fragment, container, false);
        ImageView onBoardingImage = (ImageView) view.findViewById(R.id.onboardingImage);
        TextView onBoardingTitle = (TextView) view.findViewById(R.id.onboardingTitleText);
        TextView onBoardingInfo = (TextView) view.findViewById(R.id.onboardingInfoText);
        onBoardingImage.setImageResource(getArguments().getInt(ARG_IMAGE));
        onBoardingTitle.setText(getArguments().getInt(ARG_TITLE));
        // The id is resolved to text first so that a newline can be appended, which adds a blank
        // line below the info text.
        onBoardingInfo.setText(getString(getArguments().getInt(ARG_INFO)) + "\n");
        
        return view;
    }
    
    /**
     * Return an instance of OnboardingPageFragment initialized with the given values
     */
    public final static OnboardingPageFragment newInstance(int imageId, int titleId, int infoId) {
        
        // Instantiate an instance of the fragment we want to return
        OnboardingPageFragment fragment = new OnboardingPageFragment();
        
        // Add init arguments to the created fragment
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_IMAGE, imageId);
        bundle.putInt(ARG_TITLE, titleId);
        bundle.putInt(ARG_INFO, infoId);
        fragment.setArguments(bundle);
        
        return fragment;
        
    }
    
    /**
     * Keys that newInstance writes into the bundle and onCreateView reads back, so both must use
     * the same constants.
     */
    private final static String ARG_IMAGE = "extra_image";
    private final static String ARG_TITLE = "extra_title";
    private final static String ARG_INFO = "extra_info";
    
}
