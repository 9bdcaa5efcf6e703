/*
 * Hosts a TargetFragment in the activity_fragment_scab layout. The activity binds no views,
 * listeners or model of its own; only initView does work, placing the fragment into frag_scab.
 */
package net.calretor.everdrop.core.activities;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;

import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.activities.fragments.TargetFragment;

public class TargetActivity extends ActivityBase implements View.OnClickListener {
	WebView mwvBrowser;

	public TargetActivity() {
		super(R.layout.activity_fragment_scab);
	}

	@Override
	protected void bindView() {
	}

	@Override
	protected void bindListener() {
	}

	@Override
	protected void initView() {

		// Each call replaces whatever fragment is in frag_scab with a new TargetFragment, so
		// repeated calls do not stack fragments.
		FragmentManager fragmentManager = getSupportFragmentManager();
		TargetFragment targetFragment = new TargetFragment();
		fragmentManager.beginTransaction()
				.replace(R.id.frag_scab, targetFragment).commit();

	}

	@Override
	protected void initModel() {
	}

}
