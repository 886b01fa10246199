/*
 * Hosts one SubscriptionFragment built from a start index and a product list. After recreation the
 * values come from saved state; otherwise they come from the launching intent. onSaveInstanceState
 * writes them back so they survive configuration changes.
 */
package qa.MozaicGO.Android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.ArrayList;

import qa.MozaicGO.Android.data.Product;
import qa.MozaicGO.Android.fragments.SubscriptionFragment;

public class SubscriptionActivity extends FragmentActivity {
	
	private static String TAG = SubscriptionActivity.class.getSimpleName();
	
	public static final String TAG_INDEX = "index";
	
	public static final String TAG_PRODUCTS = "products";

	/**
	 * Stays 0 when neither saved state nor the intent supplies a value.
	 */
	int index = 0;
	
	private ArrayList<Product> arrProducts;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(TAG_INDEX, index);
		outState.putSerializable(TAG_PRODUCTS, arrProducts);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"onCreate()");
		setContentView(R.layout.activity_main);

		if (savedInstanceState != null) {
	        if (savedInstanceState.containsKey(TAG_INDEX)) {
	        	index = savedInstanceState.getInt(TAG_INDEX);
	        }
	        if (savedInstanceState.containsKey(TAG_PRODUCTS)) {
	        	arrProducts = (ArrayList<Product>) savedInstanceState.getSerializable(TAG_PRODUCTS);
	        }
	    }  else if (getIntent().hasExtra(TAG_INDEX)) {	
        	// Intent extras are read only when TAG_INDEX is present. Without it, arrProducts stays
        	// null and the fragment receives a null list.
        	index = getIntent().getIntExtra(TAG_INDEX, 0);
        	arrProducts = (ArrayList<Product>) getIntent().getSerializableExtra(TAG_PRODUCTS);
			
		}

		// The index goes through the constructor and the products through the arguments. replace
		// swaps out any fragment restored in super.onCreate, so only this new one remains.
		SubscriptionFragment mFragment = new SubscriptionFragment(index);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable(TAG_PRODUCTS, arrProducts);
		mFragment.setArguments(mBundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragment).commit();
		
	}
	
}
