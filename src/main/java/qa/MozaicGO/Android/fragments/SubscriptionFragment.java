/*
 * Shows one or two subscription products and subscribes to them after a password check. The
 * product list comes from saved state or a copy of the arguments. onActivityCreated fills the
 * screen and queues the products. A click asks for confirmation, then uses the profile's stored
 * password or prompts for a PIN, and sends a password check. On success, one subscribe request is
 * sent per queued product, one after another. Each successful response removes the head and sends
 * the next, and the screen closes when the queue empties. The stored request ids match responses
 * from the shared network manager to this fragment. A return code of -2 from either request
 * returns the user to InitialActivity.
 */
package qa.MozaicGO.Android.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import qa.MozaicGO.Android.InitialActivity;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Product;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.parsing.CheckPasswordHandler;
import qa.MozaicGO.Android.parsing.SwitchProfileHandler;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.DialogHelper;
import qa.MozaicGO.Android.utils.KeyboardUtils;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.Reporting;

@SuppressLint("ValidFragment")
public class SubscriptionFragment extends Fragment implements View.OnClickListener,Requestlistener{

	private NetworManager manager;
	private TextView txtproductName,txtPrice,txtDescription;
	private ImageView imgTop;
	private Button btnSubsribe;
	/**
	 * Ids returned by addRequest. onSuccess and onError compare against them because the callbacks
	 * carry only an id.
	 */
	private int mParentalAuthId;
	private int mSubscriptionId;
	private CryptoManager prefsManager;
	private ArrayList<Product> arrProducts=new ArrayList<Product>();
	/**
	 * Products still to subscribe. The head is the product whose subscribe request is in flight,
	 * and it is removed only after that request succeeds.
	 */
	private Queue<Product> queProducts=new LinkedList<Product>();
	public static final String TAG_PRODUCTS = "products";
	private int index=0;
	public SubscriptionFragment() {
	}
	public SubscriptionFragment(int i) {
		super();
		index=i;

	}
	private static final String TAG = SubscriptionFragment.class.getSimpleName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d( TAG, "onCreate()" );
		
		// Saved state takes precedence over the arguments. The argument list is copied, so
		// clearing arrProducts in onDestroy leaves the list held in the arguments untouched.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(TAG_PRODUCTS)) {
				arrProducts = (ArrayList<Product>) savedInstanceState.getSerializable(TAG_PRODUCTS);
			}
		} 
		else {
			if (getArguments() != null){
				if (getArguments().containsKey(TAG_PRODUCTS))
				arrProducts = copyOf((ArrayList<Product>) getArguments().getSerializable(TAG_PRODUCTS));
			}
		}

	
			this.manager = NetworManager.getInstance();
			// Paired with removeListeners in onDestroy.
			this.manager.addListener(this);
			prefsManager = CryptoManager.getInstance(getActivity());
	
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves a copy, since onDestroy clears arrProducts.
		outState.putSerializable(TAG_PRODUCTS, copyOf(arrProducts));
	}

	/**
	 * Shallow copy; the Product objects are shared, and null stays null.
	 */
	private static ArrayList<Product> copyOf(ArrayList<Product> list) {
		return list != null ? new ArrayList<Product>(list) : null;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d( TAG, "onCreateView()" );
		View v=inflater.inflate(R.layout.fragment_subscription, container,false);
		txtproductName=(TextView)v.findViewById(R.id.tvSubscriptionTitle);
		txtPrice=(TextView)v.findViewById(R.id.tvPrice);
		txtDescription=(TextView)v.findViewById(R.id.tvDescription);
		btnSubsribe=(Button)v.findViewById(R.id.btnSubscription);
		imgTop=(ImageView)v.findViewById(R.id.img_g);
		btnSubsribe.setOnClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);     

        // Cleared first so that each call rebuilds the queue from arrProducts without adding
        // duplicates.
        queProducts.clear();
		// An empty list hides the button. A null list leaves the button visible with nothing
		// filled in.
		if (arrProducts!=null && arrProducts.size()==0) {
			btnSubsribe.setVisibility(View.GONE);
		}
		if (arrProducts!=null && arrProducts.size()>0) {
			if (arrProducts.size()==1) 
			{
				Product product= arrProducts.get(0); 
				queProducts.add(product);
				// With one product, the image, name and price are set only for these two fixed
				// ids, while the description is always set. The price string is treated as
				// hundredths: "2500" gives 2500/100 = 25 in the price_product format.
				if (product.getProductid().equals("1980")) {
					imgTop.setImageResource(R.drawable.starz_subscribe);
					txtproductName.setText(product.getProductname());
					txtPrice.setText(getActivity().getString(R.string.price_product,String.valueOf(Integer.valueOf(product.getPrice())/100)));
					
				}else if (product.getProductid().equals("1979")) {
					imgTop.setImageResource(R.drawable.mozaic_subscribe);
					txtproductName.setText(product.getProductname());
					
					txtPrice.setText(getActivity().getString(R.string.price_product,String.valueOf(Integer.valueOf(product.getPrice())/100)));
					
				}
				txtDescription.setVisibility(View.VISIBLE);
				txtDescription.setText(product.getIntro());
			}else if (arrProducts.size()==2) {
				Product product1= arrProducts.get(0);
				Product product2= arrProducts.get(1);
				queProducts.add(product1);
				queProducts.add(product2);
				// The two prices are summed, and an empty price counts as 0. For example, "1500"
				// and "999" give 2499, shown as 24 because integer division drops the remainder.
				int price=(Integer.parseInt(!TextUtils.isEmpty(product1.getPrice())?product1.getPrice():"0")+Integer.parseInt(!TextUtils.isEmpty(product2.getPrice())?product2.getPrice():"0"));
				imgTop.setImageResource(R.drawable.product3);
				txtproductName.setText(product1.getProductname()+" & "+product2.getProductname());
				
				txtPrice.setText(getActivity().getString(R.string.price_product,""+price/100));
				txtDescription.setVisibility(View.VISIBLE);
				txtDescription.setText(product1.getIntro());
			}
			
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btnSubscription)
		{
			DialogHelper.popupMessage(getActivity(),
					getString(R.string.app_name),
					getString(R.string.charge_account), getString(R.string.ok),
					getString(R.string.Cancel),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							Profile profile = Profile.getCurrent();
							
							Log.e(TAG, "cnfmFalg" +prefsManager.getPrefs().getString("profilesubscriber","NO"));
							// An anonymous profile or an empty stored password leads to the PIN
							// prompt. Otherwise the stored password is sent directly.
							if (profile.isAnonymous() || TextUtils.isEmpty(profile.getPassword())){
								showGetParentialAccessPinDialog();
							}
							else{
								varifyParentialAccess(profile.getPassword());
							}	
						}
					},new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();						
							}
						},true);
		}
		
	}

	private void showGetParentialAccessPinDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		@SuppressLint("InflateParams")
		final View inflatedView = inflater.inflate(R.layout.get_parential_pin_popup, null);
		EditText mEditText = (EditText)inflatedView.findViewById(R.id.pincodeText);
		mEditText.requestFocus();
		builder.setView(inflatedView)
				.setTitle(R.string.enter_pin_title)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int id) {
						EditText mEditText = (EditText)inflatedView.findViewById(R.id.pincodeText);
                    	KeyboardUtils.hideKeyboard(mEditText);
						dialog.dismiss();
							// A PIN that is blank after trimming shows a toast and sends no
							// request.
							if (mEditText.getText().toString().trim().length() == 0){
								Toast.makeText(getActivity(), R.string.invalid_pin, Toast.LENGTH_SHORT).show();
							}
							else{
								varifyParentialAccess(mEditText.getText().toString().trim());
							}								
					}
				}
					).setNegativeButton(android.R.string.cancel, null);
		AlertDialog mDialog = builder.create();
		// Keeps the keyboard up when the dialog opens, since the PIN field already has focus.
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mDialog.show();
		
	}
	
	private void varifyParentialAccess(String password) {
		// The returned id is stored so onSuccess can recognise the password check's response.
		mParentalAuthId = manager.addRequest(MozaicRequestBuilder.checkPassword(password, 2), RequestMethod.POST, getActivity(), "CheckPassword");
	}

	@Override
	public void onSuccess(int id, String response) {
		if (id == mParentalAuthId){
			Log.d(TAG, "Response= " + response);
			CheckPasswordHandler mPasswordHandler = new CheckPasswordHandler();
			mPasswordHandler.parse(new StringReader(response));
			// Code 0 starts the subscribe chain with the queue head. peek keeps the head in place
			// until its own request succeeds.
			if (mPasswordHandler.getRetCode() == 0){
				mSubscriptionId=manager.addRequest(MozaicRequestBuilder.getSubscription(queProducts.peek())
						, RequestMethod.POST, getActivity(), "Subscribe");
				
			}else if (String.valueOf(mPasswordHandler.getRetCode()).equals("-2")) {
				Intent intent = new Intent("BEFORE_LOGIN_EXIT");
				getActivity().sendBroadcast(intent);
				startActivity(new Intent(getActivity(),InitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP ));
				getActivity().finish();
			}else if (mPasswordHandler.getRetCode() == 1){
				Toast.makeText(getActivity(), R.string.invalid_pin, Toast.LENGTH_SHORT).show();
			}
		}
		else if (id == mSubscriptionId) {
			
		
			SwitchProfileHandler switchProfileHandler = new SwitchProfileHandler();

			switchProfileHandler.parse(new StringReader(response));
			String ret_Code = switchProfileHandler.getretCode();
			Log.d(TAG, response);
			// Example with two queued products: the first success reports and removes product1,
			// then requests product2. The second success empties the queue and closes the screen.
			if (!TextUtils.isEmpty(ret_Code) && ret_Code.equals("0")) {
					if (queProducts.size() > 0) {
						Reporting.getInstance().subscribeVOD(
								"subscribed product: "
										+ queProducts.peek().getProductname()
										+ " "
										+ queProducts.peek().getProductid());

						queProducts.remove();

						if(queProducts.isEmpty()){
							
							// On large screens, a "subscribed" broadcast is sent and the activity
							// finishes. Otherwise the screen goes back through onBackPressed.
							if (getResources().getBoolean(R.bool.isLarge)) {
								Intent mIntent = new Intent();
								mIntent.setAction("subscribed");
								getActivity().sendBroadcast(mIntent);
								getActivity().finish();
							}else{
								getActivity().onBackPressed();
							}
							
						}else{
							mSubscriptionId=manager.addRequest(MozaicRequestBuilder.getSubscription(queProducts.peek())
									, RequestMethod.POST, getActivity(), "Subscribe");
						}

					}
			}else if (!TextUtils.isEmpty(ret_Code) && ret_Code.equals("-2")) {
				Intent intent = new Intent("BEFORE_LOGIN_EXIT");
				getActivity().sendBroadcast(intent);
				startActivity(new Intent(getActivity(),InitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP ));
				getActivity().finish();
			} else {
				// Any other code shows the server message. The failed product stays at the head,
				// so the next confirmed click starts again from it.
				Toast.makeText(getActivity(), switchProfileHandler.getretMsg(), Toast.LENGTH_LONG).show();
			}

		}

	}

	@Override
	public void onError(int id, String message) {
		// Errors for unrelated request ids are ignored. An empty message is replaced by the
		// nointerent string.
		if (id == mParentalAuthId || id == mSubscriptionId) {
			Toast.makeText(getActivity(), TextUtils.isEmpty(message) ? getString(R.string.nointerent) : message, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops callbacks before the queue and list are cleared and set to null.
		manager.removeListeners(this);

		if(queProducts!=null){
			queProducts.clear();
		}
		
		queProducts=null;
		if(arrProducts!=null){
			arrProducts.clear();
		}
		arrProducts=null;
	}
}
