// Stand-in for the support library's Fragment: each one is hosted by a framework fragment (Host), whose
// FragmentManager drives the lifecycle that Host hands on to it.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
	final Host host = new Host();
	private FragmentManager childFragmentManager;

	public Fragment() {
		host.fragment = this;
	}

	/**
	 * Failures surface here as a plain RuntimeException, while the support library throws its own
	 * Fragment.InstantiationException.
	 */
	public static Fragment instantiate(Context context, String fname, Bundle args) {
		try {
			Fragment fragment = (Fragment) context.getClassLoader().loadClass(fname).getConstructor().newInstance();
			if (args != null) fragment.setArguments(args);
			return fragment;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Unable to instantiate fragment " + fname, e);
		}
	}

	public final FragmentActivity getActivity() {
		return (FragmentActivity) host.getActivity();
	}

	public Context getContext() {
		return host.getContext();
	}

	public final Resources getResources() {
		return host.getResources();
	}

	public final Bundle getArguments() {
		return host.getArguments();
	}

	public void setArguments(Bundle args) {
		host.setArguments(args);
	}

	public View getView() {
		return host.getView();
	}

	public final boolean isAdded() {
		return host.isAdded();
	}

	public final Fragment getParentFragment() {
		android.app.Fragment parent = host.getParentFragment();
		return parent instanceof Host ? ((Host) parent).fragment : null;
	}

	public final FragmentManager getChildFragmentManager() {
		if (childFragmentManager == null) childFragmentManager = new FragmentManager(host.getChildFragmentManager());
		return childFragmentManager;
	}

	public void startActivity(Intent intent) {
		host.startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		host.startActivityForResult(intent, requestCode);
	}

	public void onAttach(Context context) {
		onAttach(getActivity());
	}

	public void onAttach(Activity activity) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroyView() {
	}

	public void onDestroy() {
	}

	public void onDetach() {
	}

	public void onLowMemory() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static class Host extends android.app.Fragment {
		Fragment fragment;

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
			fragment.onAttach(context);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			fragment.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return fragment.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			fragment.onActivityCreated(savedInstanceState);
		}

		@Override
		public void onStart() {
			super.onStart();
			fragment.onStart();
		}

		@Override
		public void onStop() {
			super.onStop();
			fragment.onStop();
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			fragment.onDestroyView();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			fragment.onDestroy();
		}

		@Override
		public void onDetach() {
			super.onDetach();
			fragment.onDetach();
		}

		@Override
		public void onLowMemory() {
			super.onLowMemory();
			fragment.onLowMemory();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
