package qa.MozaicGO.Android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Keeps one shared set of app fonts and applies them to TextViews by style.
 */
public class TypefaceUtils {
	
	/**
	 * List of different text styles
	 */
	public final static int NORMAL = 0;
	/**
	 * Values 0 to 3 equal Typeface.NORMAL, BOLD, ITALIC and BOLD_ITALIC, so they are also passed
	 * straight on as the style argument of setTypeface.
	 */
	public final static int BOLD = 1;
	public final static int ITALIC = 2;
	public final static int BOLD_ITALIC = 3;
	/**
	 * NORMAL_SPLASH is not an Android style value. It only picks the splash font, which is then
	 * drawn with style NORMAL.
	 */
	public final static int NORMAL_SPLASH = 4;

	private static TypefaceUtils mInstance = null;

	/**
	 * Get instane of {@link TypefaceUtils} class
	 * 
	 * @param c
	 *            - used to get access to application assets folder
	 * @return {@link TypefaceUtils} object
	 */
	public static TypefaceUtils getInstance(Context c) {
		// The context is used only on the first call. Later calls return the fonts already loaded,
		// whatever context is passed.
		if (mInstance == null) {
			mInstance = new TypefaceUtils(c);
		}

		return mInstance;
	}

	private Typeface mTypeface;
	private Typeface mBoldTypeface;
	private Typeface mItalicTypeface;
	private Typeface mBoldItalicTypeface;
	private Typeface mSplashTypeface;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 *            - used to get access assets folder
	 */
	private TypefaceUtils(Context context) {
		// All five fonts are read from assets up front, so every file under font/ must exist for
		// the first getInstance call to succeed.
		mTypeface = Typeface.createFromAsset(context.getAssets(), "font/Normal.ttf");
		mBoldTypeface = Typeface.createFromAsset(context.getAssets(), "font/Bold.ttf");
		mBoldItalicTypeface = Typeface.createFromAsset(context.getAssets(), "font/BoldItalic.ttf");
		mItalicTypeface = Typeface.createFromAsset(context.getAssets(), "font/Italic.ttf");
		mSplashTypeface = Typeface.createFromAsset(context.getAssets(), "font/normal_splash.ttf");
	}

	private TypefaceUtils() {
	}

	/**
	 * Apply {@link Typeface} style to {@link TextView} component
	 * 
	 * @param mTextView
	 *            - {@link TextView} component
	 * @param style
	 *            - type of {@link Typeface}, possible values NORMAL, BOLD,
	 *            ITALIC, BOLD_ITALIC or NORMAL_SPLASH
	 */
	public void applyTypeface(TextView mTextView, int style) {
		// A null view is ignored.
		if (mTextView != null) {
			switch (style) {
			case NORMAL:
				mTextView.setTypeface(mTypeface, NORMAL);
				break;
			case BOLD:
				mTextView.setTypeface(mBoldTypeface, BOLD);
				break;
			case ITALIC:
				mTextView.setTypeface(mItalicTypeface, ITALIC);
				break;
			case BOLD_ITALIC:
				mTextView.setTypeface(mBoldItalicTypeface, BOLD_ITALIC);
				break;
			case NORMAL_SPLASH:		
				mTextView.setTypeface(mSplashTypeface, NORMAL);	
				break;
			// Any unknown style falls back to the normal font.
			default:
				mTextView.setTypeface(mTypeface, NORMAL);
				break;
			}

		}
	}

	/**
	 * Apply NORMAL {@link Typeface} style for parameter {@link TextView}
	 * 
	 * @param mTextView
	 *            - {@link TextView} widget
	 */
	public void applyTypeface(TextView mTextView) {
		applyTypeface(mTextView, NORMAL);
	}

	
}
