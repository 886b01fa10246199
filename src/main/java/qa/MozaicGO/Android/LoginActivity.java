/*
 * Signs the user in from a username and password form and, on success, closes after refreshing the
 * locally stored favourites and bookmarks. onClickLogin starts an asynchronous
 * Profile.loginWithUserId call, showing the spinner and disabling the login button until the
 * completion block runs, whatever the outcome. On success it stores or clears saved credentials
 * according to the remember checkbox, sets up DRM, and sends two POST requests whose results
 * replace the favourites and bookmarks tables. On failure it shows a centred toast. A help popup
 * shows a bundled HTML page and hands any link in it to an external viewer.
 */
package qa.MozaicGO.Android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;

import qa.MozaicGO.Android.data.Bookmarks;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.parsing.GetBookmarkHandler;
import qa.MozaicGO.Android.parsing.GetFavHandler;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.AndroidBug5497Workaround;
import qa.MozaicGO.Android.utils.CompletionBlock;
import qa.MozaicGO.Android.utils.Log;

public class LoginActivity extends ActionBarActivity {

	private static final String TAG = "LoginActivity";
	private static final boolean D = true;
	
	protected EditText mUsernameEditText;
	protected EditText mPasswordEditText;
	protected CheckBox mRememberCheckBox;
	protected Button mLoginButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		AndroidBug5497Workaround.assistActivity(this);
		
		mUsernameEditText = (EditText)findViewById(R.id.username);
		mPasswordEditText = (EditText)findViewById(R.id.password);
		mRememberCheckBox = (CheckBox)findViewById(R.id.rememberMe);
		mLoginButton = (Button) findViewById(R.id.login);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickLogin(v);
			}
		});
		
		// The help button, the close button and the help WebView are each wired only if the layout
		// contains them.
		Button helpButton = (Button) findViewById(R.id.help);
		if(helpButton != null) {
			helpButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onClickHelp(v);
				}
			});
		}
		
		Button closeHelpButton = (Button) findViewById(R.id.closeHelp);
		if(closeHelpButton != null) {
			closeHelpButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onClickCloseHelp(v);
				}
			});
		}
		
		WebView helpWebView = (WebView) findViewById(R.id.helpContents);
		if(helpWebView != null) {
			// The help page is packaged in the app's assets folder.
			helpWebView.loadUrl("file:///android_asset/help.html");
			helpWebView.setWebViewClient(new HelpWebViewClient());
		}

	}
    
	/**
	 * Intercepts every navigation from the help page, starts an ACTION_VIEW intent for the URL,
	 * and returns true so the WebView itself stays on the help page.
	 */
	public class HelpWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		    return true;
		}
}



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// An inflation failure is only printed; true is still returned, so the menu is shown.
		try{
			getMenuInflater().inflate(R.menu.login, menu);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		} 
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action, and other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
	public void onClickLogin(View view) {
		Log.d(TAG, "onClickLogin()");

		   String username = mUsernameEditText.getText().toString();
		    String password = mPasswordEditText.getText().toString();

		    // An empty username or password makes the click do nothing, with no message and no
		    // spinner.
		    if (username == null || username.length() == 0 ||
		                                password == null || password.length() == 0) {
		      return;
		    }
		    // Read now and held as final, so the completion block uses the checkbox state from the
		    // moment of the click.
		    final boolean rememberMe = mRememberCheckBox.isChecked();
		    // The spinner and the disabled button block a second login until the completion block
		    // restores both, whichever way the request ends.
		    setSpinning(true);
		    if (mLoginButton != null)
		    	mLoginButton.setEnabled(false);

		    Profile.loginWithUserId(username, password, new CompletionBlock() {
		      
		      @Override
		      public void onComplete(Exception e) {
		        Log.d(TAG, "onComplete()");

		        setSpinning(false);
			    if (mLoginButton != null)
			    	mLoginButton.setEnabled(true);

		        if (e == null) {
		          // Successful authentication. Save credentials if requested.
		          if (rememberMe)
		            Profile.getCurrent().save();
		          else
		            Profile.removeStoredLoginCredentials();

		          // Set up DRM after authentication
		          MozaicGOApplication.getInstance().registerVCAS();
		          
		          //get favs
		      		NetworManager mNetworkRequestQueue = new NetworManager();
		      				
		      				// The request is not waited on: the activity finishes right after
		      				// queuing it and passes itself as the request context. Only a return
		      				// code of "0" replaces the favourites table; any other code leaves it
		      				// unchanged, and request errors are only logged.
		      				mNetworkRequestQueue.addListener(new Requestlistener() {
		      				
		      				
		      				@Override
		      				public void onSuccess(int requestId, String result) {
		      					GetFavHandler mFavHandler = new GetFavHandler(); 
		      					mFavHandler.parse(new StringReader(
		      							result));
		      						if (mFavHandler.getRetCode().equals("0")) {
		      							SQLUtils.getInstance().clearFavourite();
		      							SQLUtils.getInstance().addToFavorites(mFavHandler.getFavList());
		      									
		      						}
		      					}
		      				
		      				@Override
		      				public void onError(int requestId, String result) {
		      					Log.e(TAG,"Could not get favorites: " + result);
		      					
		      				}
		      			}).addRequest(MozaicRequestBuilder.getFavouriteRequest(),
		      						RequestMethod.POST,
		      						LoginActivity.this, "GetFavorite");
		      		
		      		
		      		NetworManager mBookmarkRequestQueue = new NetworManager();
		      		
		      		mBookmarkRequestQueue.addListener(new Requestlistener() {
						
						@Override
						public void onSuccess(int requestId, String result) {
							GetBookmarkHandler mBookmarkHandler = new GetBookmarkHandler();
							mBookmarkHandler.parse(new StringReader(result));
							// As with favourites, only return code "0" replaces the stored
							// bookmarks with the parsed list.
							if (mBookmarkHandler.getRetCode().equals("0")) {
								SQLUtils.getInstance().clearBookmarks();
								ArrayList<Bookmarks> m_BookmarksList = mBookmarkHandler
										.getBookmarkList();
								SQLUtils.getInstance().clearBookmarks();
								SQLUtils.getInstance().addToBookmark(m_BookmarksList);
								
							}
							
						}
						
						@Override
						public void onError(int requestId, String result) {
							Log.e(TAG, "onError() Could not get bookmarks: " + result);
						}
					}).addRequest(MozaicRequestBuilder.getBookmarkRequest(),
		      						RequestMethod.POST,
		      						LoginActivity.this, "GetBookmark");

		          // The keyboard is hidden only when a view still holds focus, because that view's
		          // window token is needed to hide it.
		          if(LoginActivity.this.getCurrentFocus()!= null) {
		        	InputMethodManager imm = (InputMethodManager) getBaseContext()
		        			.getSystemService(Context.INPUT_METHOD_SERVICE);
		        	imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), 0);
		          }

		          // Closing returns the user to whichever screen started the login.
		          finish();
		          return;
		        } else if (e instanceof NetworManager.Error) {
		          NetworManager.Error networkError = (NetworManager.Error) e;
		          Log.e(TAG, "NetworManager.Error code="+networkError.getCode()+" msg="+networkError.getMessage());

		           // These two codes show the localised wrong-password message; any other network
		           // error shows its own message.
		           if (networkError.getCode() == 33620481 || networkError.getCode() == 67174404) {
			          Toast toast = Toast.makeText(LoginActivity.this, getString(R.string.wrong_password), Toast.LENGTH_LONG);
			          
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
		        	} else {
		        		Toast toast = Toast.makeText(LoginActivity.this, networkError.getMessage(), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
		        	}

		        } 
		        else {
		        	// Any other failure shows the exception's message as it is.
		        	Toast toast = Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
		        }

		      }
		    });

	}

	/**
	 * The popup is shown here and hidden by onClickCloseHelp; both do nothing if the layout lacks
	 * it.
	 */
	public void onClickHelp(View view) {
		View help = findViewById(R.id.helpPopup);
		if(help != null)
			help.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Null-safe, so layouts without a spinner still work during login.
	 */
	void setSpinning(boolean show) {
		ProgressBar spinner= (ProgressBar)findViewById(R.id.spinner);
		if(spinner != null)
			spinner.setVisibility(show?View.VISIBLE:View.GONE);
	}

	public void onClickCloseHelp(View view) {
		View help = findViewById(R.id.helpPopup);
		if(help != null)
			help.setVisibility(View.GONE);
	}

}
