/*
 * Same rating picker as ParantalControlActivity, using the same parental_control layout and the
 * same PARENTAL_ACCESS preference, so a level saved by either screen is read by the other and by
 * ParentalControlHelper. init loads the level (NR when none is saved) and updateAccess redraws the
 * lock images. Taps only change the in-memory level until the save button commits it, returns
 * RESULT_OK and closes. Unlike that class, the working level is held in a static field.
 */
package qa.MozaicGO.Android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.TypefaceUtils;

public class ParantalControlActivity_tab extends Activity implements View.OnClickListener {
	private static final String Tag = ParantalControlActivity_tab.class.getSimpleName();

	/**
	 * This is a separate copy of the ordering. Stored ints are compared across this enum,
	 * ParantalControlActivity's enum and ParentalControlHelper, so the constants must keep the
	 * same order in both enums.
	 */
	public enum ParentalControl {
		NONE, G, PG, PG13, PG15, R, NR
	}

	private ImageButton img_g, img_pg, img_pg13, img_pg15, img_r, img_nr;
	private Button btnSave;
	public static final String PARENTAL_ACCESS = "parental_access";
	/**
	 * Being static, one value is shared by every instance of this activity and outlives it until
	 * the process ends. Each onCreate overwrites it from preferences, so the NONE start value is
	 * never shown.
	 */
	private static int currentAccess = ParentalControl.NONE.ordinal();   

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(getResources().getInteger(R.integer.deviceOrientation));
		setContentView(R.layout.parental_control);

		// Widget lookup comes before listener setup and init, since both use the fields it sets.
		maapingWidgets();
		addListeners();
		init();
	}

	private void init() {
		
		CryptoManager prefsManager = CryptoManager.getInstance(this);
		// A missing key defaults to NR (6), which leaves every rating unlocked.
		currentAccess = prefsManager.getPrefs().getInt(PARENTAL_ACCESS, ParentalControl.NR.ordinal());

		updateAccess(currentAccess);
		
		//set font style
		TypefaceUtils mTypefaceUtils=TypefaceUtils.getInstance(this);
		mTypefaceUtils.applyTypeface((TextView) findViewById(R.id.txttitle));
		mTypefaceUtils.applyTypeface((TextView) findViewById(R.id.tvHeader));
		mTypefaceUtils.applyTypeface((TextView) findViewById(R.id.tvText));
		mTypefaceUtils.applyTypeface(btnSave);
	}

	private void maapingWidgets() {
		img_g = (ImageButton) findViewById(R.id.img_g);
		img_pg = (ImageButton) findViewById(R.id.img_pg);
		img_pg13 = (ImageButton) findViewById(R.id.img_pg13);
		img_pg15 = (ImageButton) findViewById(R.id.img_pg15);
		img_r = (ImageButton) findViewById(R.id.img_r);
		img_nr = (ImageButton) findViewById(R.id.img_nr);
		
		btnSave = (Button) findViewById(R.id.btnSave);
		
	}

	private void addListeners() {
		img_g.setOnClickListener(this);
		img_pg.setOnClickListener(this);
		img_pg13.setOnClickListener(this);
		img_pg15.setOnClickListener(this);
		img_r.setOnClickListener(this);
		img_nr.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_g:
			// Each image follows one rule: if the level is below it, the level jumps up to this
			// rating; otherwise it falls to the rating one step down. At level PG15 (4), tapping
			// PG gives G (1), and tapping NR after that gives NR (6).
			if (currentAccess < ParentalControl.G.ordinal()) {
				updateAccess(ParentalControl.G.ordinal());
			} else {
				updateAccess(ParentalControl.NONE.ordinal());
			}
			break;

		// Closes without writing, discarding any unsaved taps.
		case R.id.btnBack:
			finish();
			break;

		case R.id.img_pg:
			if (currentAccess < ParentalControl.PG.ordinal()) {
				updateAccess(ParentalControl.PG.ordinal());
			} else {
				updateAccess(ParentalControl.G.ordinal());
			}
			break;

		case R.id.img_pg13:
			if (currentAccess < ParentalControl.PG13.ordinal()) {
				updateAccess(ParentalControl.PG13.ordinal());
			} else {
				updateAccess(ParentalControl.PG.ordinal());
			}
			break;

		case R.id.img_pg15:
			if (currentAccess < ParentalControl.PG15.ordinal()) {
				updateAccess(ParentalControl.PG15.ordinal());
			} else {
				updateAccess(ParentalControl.PG13.ordinal());
			}
			break;

		case R.id.img_r:
			if (currentAccess < ParentalControl.R.ordinal()) {
				updateAccess(ParentalControl.R.ordinal());
			} else {
				updateAccess(ParentalControl.PG15.ordinal());
			}
			break;
		case R.id.img_nr:
			if (currentAccess < ParentalControl.NR.ordinal()) {
				updateAccess(ParentalControl.NR.ordinal());
			} else {
				updateAccess(ParentalControl.R.ordinal());
			}
			break;

		case R.id.btnSave:
			CryptoManager prefsManager = CryptoManager.getInstance(this);
			// Stores the static level synchronously before reporting success and finishing.
			prefsManager.getPrefs().edit().putInt(PARENTAL_ACCESS, currentAccess).commit();
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Sets the shared level and recomputes every image: an ordinal not above the level clears the
	 * image, and one above it shows img_lock. With level R (5) only NR is locked; with NONE (0)
	 * all six are.
	 */
	private void updateAccess(int access) {
		currentAccess = access;
		Log.d(Tag, "[updateAccess] currentAccess=" + currentAccess);

		if (currentAccess >= ParentalControl.G.ordinal()) {
			img_g.setImageBitmap(null);
		} else {
			img_g.setImageResource(R.drawable.img_lock);
		}

		if (currentAccess >= ParentalControl.PG.ordinal()) {
			img_pg.setImageBitmap(null);
		} else {
			img_pg.setImageResource(R.drawable.img_lock);
		}

		if (currentAccess >= ParentalControl.PG13.ordinal()) {
			img_pg13.setImageBitmap(null);
		} else {
			img_pg13.setImageResource(R.drawable.img_lock);
		}

		if (currentAccess >= ParentalControl.PG15.ordinal()) {
			img_pg15.setImageBitmap(null);
		} else {
			img_pg15.setImageResource(R.drawable.img_lock);
		}

		if (currentAccess >= ParentalControl.R.ordinal()) {
			img_r.setImageBitmap(null);
		} else {
			img_r.setImageResource(R.drawable.img_lock);
		}

		if (currentAccess >= ParentalControl.NR.ordinal()) {
			img_nr.setImageBitmap(null);
		} else {
			img_nr.setImageResource(R.drawable.img_lock);
		}
	}

	
}
