/*
 * Base for the app's fragments: onCreateView fills api with the shared ConnectionManager and app
 * with the hosting activity's application, then returns the default Fragment view, so subclasses
 * must call it before using either field.
 */
package com.pelsatec.smarthome.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsatec.api.net.ConnectionManager;

public abstract class BaseFragment extends Fragment{

	protected ConnectionManager api;
	   
	protected SmartHomeApp app;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		api = ConnectionManager.getInstance();
		
		app = (SmartHomeApp) super.getActivity().getApplication();

		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
}
