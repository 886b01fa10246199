/*
 * Shows a scrollable TV guide grid in which each channel is a row and each program a cell whose
 * position and width come from its start and end times, with time labels, channel logos and a line
 * at the current time. TVGuideLayout turns times into pixels and asks the fragment, through its
 * delegate and data-source methods, for the window and for the programs held in the static
 * mChannels list. Channels come from the InitService lists and the SQL store. Worker threads fill
 * in missing schedules from the network or the database and post messages to a handler, which
 * reloads the grid around the selected day. Tapping a program opens a dialog to watch it or to
 * schedule a recording on an online set-top box, and the recording request ids are matched in the
 * network callbacks.
 */
package qa.MozaicGO.Android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braroza.collection.CollectionView;
import com.braroza.collection.CollectionViewLayout;
import com.braroza.collection.IndexPath;
import com.braroza.collection.LayoutAttributes;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.MozaicGOApplication;
import qa.MozaicGO.Android.ParentalControlHelper;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.SimplePlayerActivity;
import qa.MozaicGO.Android.TVGuideSynopsisActivity;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.model.Device;
import qa.MozaicGO.Android.model.Playbill;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.parsing.DeviceHandler;
import qa.MozaicGO.Android.parsing.QueryPVRHandler;
import qa.MozaicGO.Android.quickaction.ActionItem;
import qa.MozaicGO.Android.quickaction.QuickAction;
import qa.MozaicGO.Android.quickaction.QuickAction.OnActionItemClickListener;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.services.InitService;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.CompletionBlock;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.Pref;
import qa.MozaicGO.Android.utils.TypefaceUtils;
import qa.MozaicGO.Android.views.GuideDetailDialog;
import qa.MozaicGO.Android.views.GuideRecordDialog;
import qa.MozaicGO.Android.views.SimpleOkDialog;
import qa.MozaicGO.Android.views.SimplePlayerView;

/**
 * Acts as the grid's data source and listener, as the inline player's listener and as the network
 * listener. The type passed to the constructors decides between watch mode ("play") and the
 * recording mode, and also which channel list is used.
 */
@SuppressLint("ValidFragment")
public class Z_OLD_TVGuideFragment extends Fragment implements CollectionView.DataSource, CollectionView.Listener, SimplePlayerView.Listener, Requestlistener{

	/**
	 * Kind keys link each layout registered in onCreateView to the attributes the layout returns,
	 * so the same string must be used in both places.
	 */
	private static final String DecorationViewKindDate = "date";
	private static final String SupplementaryViewKindHeader = "header";
	private static final String ItemKindCell = "cell";
	private static final String DecorationViewKindShadow = "shadow";
	private static final String DecorationViewKindShadowRight = "shadow_right";
	private static final String DecorationViewKindCursor = "cursor";
	private static final String DecorationViewKindTopBar = "topbar";
	
	private static final long ONE_H_IN_MILISEC = 60 * 60 * 1000;
    private static final long HALF_DAY_IN_MILISEC = 12 * ONE_H_IN_MILISEC ;
    private static final long ONE_DAY_IN_MILISEC = 24 * ONE_H_IN_MILISEC ;
    /**
     * Evaluates to 43,200,000 ms, which is 12 hours. START_TIME and END_TIME are built from it,
     * and the Tonight check in onCreateView uses a quarter of it, which is 3 hours.
     */
    public static final int DAY_IN_MINISEC = 24 * 60 * 60 * 1000 / 2;
	 
	/**
	 * Lays the guide out as a grid. x grows with time from the window start at 298 px per 30
	 * minutes, after a 100 px channel column, and y gives each channel a 60 px row under a 50 px
	 * time bar. Item frames and time labels are computed once in prepareLayout. Headers, the top
	 * bar, shadows and the cursor are rebuilt on every query from the current scroll offset, so
	 * they stay pinned while the content scrolls.
	 */
	protected static class TVGuideLayout extends CollectionViewLayout {
		protected Delegate mDelegate;
		protected int mHeaderWidth = 100;
		protected int mSectionHeight = 60;
		protected int mTopBarHeight = 50;
		protected Point mBounds;
		/**
		 * Spacing of the time labels, in ms: one label every 30 minutes.
		 */
		protected long mHeaderTimeInterval = 30 * 60 * 1000;
		
		/**
		 * Set by prepareLayout. reloadCollection passes true while Yesterday is selected, which
		 * moves the channel headers and their shadow to the right edge.
		 */
		private boolean toRight = false; 

	    /**
	     * One entry per 30-minute mark in the window, replaced on each prepareLayout; the date
	     * decoration kind looks entries up here by item number.
	     */
	    List<DateViewLayoutAttributes> mDateViewsLayoutAttributes = new ArrayList<DateViewLayoutAttributes>();
	    /**
	     * Frames grouped by section and then by item, in the same order as the channel and program
	     * lists reported by the data source.
	     */
	    List<List<LayoutAttributes>> mItemLayoutAttributes = new ArrayList<List<LayoutAttributes>>();
	    
	    /**
	     * Supplies the visible window, each program's start and end, and the time used for the
	     * cursor; every x position is an offset from the window start.
	     */
	    public static interface Delegate {
	        public Date collectionViewStartTime(CollectionView collectionView);
	        public Date collectionViewEndTime(CollectionView collectionView);

	        public Date collectionViewStartTimeOfItemAtIndexPath(CollectionView collectionView, IndexPath indexPath);
	        public Date collectionViewEndTimeOfItemAtIndexPath(CollectionView collectionView, IndexPath indexPath);
	        public Date collectionViewCurrentTime(CollectionView collectionView);
	    } ;
	    
	    public void setDelegate(Delegate d) {
	        mDelegate = d;
	    }
	    
	    /**
	     * Recomputes the bounds, the time labels and the item frames from the delegate, so it must
	     * run again whenever the channel list or the window changes, as reloadCollection does. It
	     * returns early and keeps the earlier attributes when no delegate is set or either end of
	     * the window is null. The first call from onCreateView is such a case, because
	     * reloadCollection has not yet set the window.
	     */
	    @Override
	    public void prepareLayout(boolean toRight) {
	    	Log.d(TAG, "prepareLayout() right="+toRight);
	        if (mDelegate == null) {
	            return;
	        }
	        this.toRight = toRight;
	        
	        Date startTime = mDelegate.collectionViewStartTime(this.getCollectionView());
	        Date endTime = mDelegate.collectionViewEndTime(this.getCollectionView());
	        if (startTime == null || endTime == null) {
	            return;
	        }
	        // Example: a 24-hour window is 48 half-hours, so the width is 48 × 298 = 14,304 px
	        // plus the 100 px column, 14,404. With 10 channels the height is 50 + 10 × 60 = 650.
	        mBounds = new Point(
	                distanceFromTime(endTime.getTime() - startTime.getTime()) + mHeaderWidth,
	                mTopBarHeight + this.getCollectionView().numberOfSections() * mSectionHeight
	                		);
	        
	        // time headers are aligned to full intervals counted from midnight
	        GregorianCalendar gc = new GregorianCalendar(Playbill.getDateFormat().getTimeZone());
	        gc.setTime(startTime);
	        // Seconds since midnight in the guide's time zone, times 1000. For example, 13:17:00
	        // gives 47,820,000 ms.
	        long timeSinceMidnightMs = (gc.get(GregorianCalendar.SECOND) + 60 * gc.get(GregorianCalendar.MINUTE) + 3600 * gc.get(GregorianCalendar.HOUR_OF_DAY)) * 1000;
	        // Rounds up to the next 30-minute mark: 47,820,000 / 1,800,000 = 26.57, and the
	        // ceiling is 27. A start that falls exactly on a mark keeps that mark.
	        long headersBeforeStartTime = (long)(Math.ceil((float)timeSinceMidnightMs / mHeaderTimeInterval));
	        // Moves forward from the start to that mark: start + 27 × 1,800,000 − 47,820,000 =
	        // start + 780,000 ms, which is 13:30.
	        Date currentHeaderDate = new Date(startTime.getTime() + headersBeforeStartTime * mHeaderTimeInterval - timeSinceMidnightMs);
	        List<DateViewLayoutAttributes> dateViewsLayoutAttributes = new ArrayList<DateViewLayoutAttributes>();
	        int currentItem = 0;
	        // Each label is as wide as one interval: 30 minutes, or 298 px.
	        int dateViewWidth = distanceFromTime(mHeaderTimeInterval);
	        while(currentHeaderDate.getTime() < endTime.getTime()) {
	            DateViewLayoutAttributes dateViewLayoutAttributes = new DateViewLayoutAttributes(currentHeaderDate, new IndexPath(currentItem, 0)); 
	            
	            long hdime = currentHeaderDate.getTime();
	            long durationFromStartTime = -(startTime.getTime() - hdime);
	            
	            // The label sits in the top bar at the current vertical scroll offset; its x is
	            // added on the next lines.
	            dateViewLayoutAttributes.frame = new Rect(
	            		0,
	                    getCollectionView().getCurrentOffset().y,
	                    0 + dateViewWidth, 
	                    getCollectionView().getCurrentOffset().y + mTopBarHeight);
	            // Centers the label on its mark. In the example, 780,000 ms is 129 px, so xx = 100
	            // + 129 − 149 = 80 and the label spans 80 to 378, centered on 229.
	            int xx = mHeaderWidth + distanceFromTime(durationFromStartTime) - dateViewWidth / 2;
	            dateViewLayoutAttributes.frame.left+=xx;
	            dateViewLayoutAttributes.frame.right+=xx;
	            // Labels draw above the top bar (3), the headers and shadows (2) and the cursor
	            // (1).
	            dateViewLayoutAttributes.zIndex = 4; 
	            
	            dateViewsLayoutAttributes.add(dateViewLayoutAttributes);
	            
	            currentHeaderDate = new Date(currentHeaderDate.getTime()+mHeaderTimeInterval);
	            currentItem++;
	        }
	        
	        mDateViewsLayoutAttributes = dateViewsLayoutAttributes;
	        // Cleared in place and rebuilt, so layoutAttributesForItemAtIndexPath only matches the
	        // data as it stood when this call ran.
	        mItemLayoutAttributes.clear();
	        int y = mTopBarHeight;
	    	int maxWidth = 0;
	        for(int i = 0; i < this.getCollectionView().numberOfSections(); i++) {
	            List<LayoutAttributes> thisSectionLayoutAttributes = new ArrayList<LayoutAttributes>();
	            for(int j = 0; j < this.getCollectionView().numberOfItemsInSection(i); j++) {
	                // Arguments are item first, then section, as everywhere else in this layout.
	                IndexPath indexPath = new IndexPath(j, i); 
	                LayoutAttributes attributes = LayoutAttributes.layoutAttributesForItemAtIndexPath(indexPath);
	                Date cellStartTime = mDelegate.collectionViewStartTimeOfItemAtIndexPath(this.getCollectionView(), indexPath);
	                Date cellEndTime = mDelegate.collectionViewEndTimeOfItemAtIndexPath(this.getCollectionView(), indexPath);
	                
	                int width = 0;
	                // If computing the width throws, the stack trace is printed and the cell keeps
	                // a width of 0.
	                try {
	                	width = distanceFromTime(cellEndTime.getTime() - cellStartTime.getTime());
	                } catch (Exception e) {
	                	e.printStackTrace();
	                }
	                // Programs that began before the window get a negative offset and reach left
	                // into the channel column. For example, a start 30 minutes early gives x = 100
	                // − 298 = −198.
	                int x = mHeaderWidth + distanceFromTime(cellStartTime.getTime() - startTime.getTime());
	                attributes.frame = new Rect(x, y, x + width, y + mSectionHeight);
	                thisSectionLayoutAttributes.add(attributes);
	                
	                int itemRight = attributes.frame.left + attributes.frame.width();
	                if(maxWidth < itemRight) maxWidth = itemRight;
	            }
	            
	            mItemLayoutAttributes.add(thisSectionLayoutAttributes);
	            // Each channel row lies 60 px below the previous one, starting under the 50 px
	            // bar.
	            y += mSectionHeight;
	        }
	    }	    
		/**
		 * Null until prepareLayout has run with both ends of the window set.
		 */
		public Point collectionViewBounds() {
			return mBounds;
		}
		
		/**
		 * Collects the time labels and program cells that intersect rect. It always adds the top
		 * bar and one shadow, left or right depending on toRight. It adds channel headers for the
		 * rows computed to be in view, and adds the cursor only when it intersects rect.
		 */
		@Override
		public List<LayoutAttributes> layoutAttributesForElementsInRect(Rect rect) {
			List<LayoutAttributes> resultAttributes = new ArrayList<LayoutAttributes>();
	        
	        for(int i = 0; i < mDateViewsLayoutAttributes.size(); i++) {
	            LayoutAttributes attributes = layoutAttributesForDecorationView(DecorationViewKindDate, new IndexPath(i, 0));
	            if(attributes != null && Rect.intersects(attributes.frame, rect)) {
	                resultAttributes.add(attributes);
	            }
	        }
	        for(List<LayoutAttributes> sectionsAttributes : mItemLayoutAttributes) {
	            for(LayoutAttributes attributes : sectionsAttributes) {
	                if(attributes != null && Rect.intersects(attributes.frame, rect)) {
	                    resultAttributes.add(attributes);
	                }
	            }            
	        }
	        resultAttributes.add(layoutAttributesForDecorationView(DecorationViewKindTopBar, new IndexPath(0, 0)));
	        if(!toRight){
	        	resultAttributes.add(layoutAttributesForDecorationView(DecorationViewKindShadow, new IndexPath(0, 0)));
	        }else{
	        	resultAttributes.add(layoutAttributesForDecorationView(DecorationViewKindShadowRight, new IndexPath(0, 0)));
	        }
	        // Finds the visible rows from rect. A top of 290 gives (290 − 50) / 60 = row 4. A
	        // height of 600 adds ceil(10) plus one, so rows 4 to 14 get headers, capped at the
	        // channel count.
	        int firstVisibleSectionIndex = Math.max(0, (int)((float)(rect.top - mTopBarHeight) / mSectionHeight));
	        int lastVisibleSectionIndex = Math.min(this.getCollectionView().numberOfSections(), firstVisibleSectionIndex + 1 + (int)Math.ceil((float)rect.height() / mSectionHeight));
	        for (int i = firstVisibleSectionIndex; i < lastVisibleSectionIndex; i++) {
	        	LayoutAttributes attributes = layoutAttributesForSupplementaryView(SupplementaryViewKindHeader, new IndexPath(0, i));
	        	if(attributes != null) {
	        		resultAttributes.add(attributes);
	        	}
	        }
	        
	        LayoutAttributes cursorAttributes = layoutAttributesForDecorationView(DecorationViewKindCursor, new IndexPath(0, 0));
	        if(Rect.intersects(rect, cursorAttributes.frame)) {
	        	resultAttributes.add(cursorAttributes);
	        }
	        
	        return resultAttributes;
		}

		@Override
		public LayoutAttributes layoutAttributesForItemAtIndexPath(IndexPath indexPath) {
			// Looks the frame up by section and then item; a path outside what the last
			// prepareLayout built throws IndexOutOfBoundsException.
			return mItemLayoutAttributes.get(indexPath.section()).get(indexPath.item());
		}

		@Override
		public LayoutAttributes layoutAttributesForSupplementaryView(String identifier, IndexPath indexPath) {
			LayoutAttributes res = null;
	        if(SupplementaryViewKindHeader.equals(identifier)) {
	            LayoutAttributes attributes = LayoutAttributes.layoutAttributesForSupplementaryViewOfKindAtIndexPath(identifier, indexPath);
	            
	            // The row top matches the item rows: 50 + 60 × section.
	            int y = mTopBarHeight + mSectionHeight * indexPath.section();
	            Point directionOffset = this.getCollectionView().getCurrentOffset();
	            
	            // channel headers stick to the right edge when scrolling backwards
	            if (toRight){
	            	int maxX = this.getCollectionView().getMaxX();
	            	// When toRight is set, the 100 px header ends at offset.x plus the view's
	            	// getMaxX(), keeping it at the right-hand side.
	            	attributes.frame = new Rect(directionOffset.x+maxX - mHeaderWidth, y, directionOffset.x + maxX, y + mSectionHeight);
	            }	            else{	            		
	            	// Otherwise the header starts at the current horizontal offset, so it stays at
	            	// the left edge while programs scroll under it.
	            	attributes.frame = new Rect(directionOffset.x, y, directionOffset.x + mHeaderWidth, y + mSectionHeight);
	            }
	            
	            attributes.zIndex = 2;
	            
	            res = attributes;
	        }
	        return res;
		}

		/**
		 * Builds attributes for each decoration kind. The date kind reuses and changes the stored
		 * label attributes, while the other kinds are created fresh from the current offset and
		 * the collection size. An unknown kind returns null.
		 */
		@Override
		public LayoutAttributes layoutAttributesForDecorationView(String identifier, IndexPath indexPath) {
			LayoutAttributes res = null;
	        if(DecorationViewKindDate.equals(identifier)) {
	            // Moves the stored label's frame to the current vertical offset and keeps its
	            // height, so the time labels follow vertical scrolling.
	            DateViewLayoutAttributes layoutAttributes = mDateViewsLayoutAttributes.get(indexPath.item());
	            int height = layoutAttributes.frame.height();
	            layoutAttributes.frame.top = this.getCollectionView().getCurrentOffset().y;
	            layoutAttributes.frame.bottom = layoutAttributes.frame.top + height;
	            res = layoutAttributes; 
	        } else if(DecorationViewKindTopBar.equals(identifier)) {
	            LayoutAttributes attributes = LayoutAttributes.layoutAttributesForDecorationViewOfKindAtIndexPath(identifier, indexPath);      
	            Point dirOffset = this.getCollectionView().getCurrentOffset();
	            float density = this.getCollectionView().getResources().getDisplayMetrics().density;
	            // The top bar starts at the scroll offset and spans the view width multiplied by
	            // the display density.
	            attributes.frame = new Rect(dirOffset.x, dirOffset.y, dirOffset.x + (int)(this.getCollectionView().getWidth()*density), dirOffset.y + mTopBarHeight);
	            attributes.zIndex = 3;
	            
	            res = attributes;
	        }else if(DecorationViewKindShadow.equals(identifier)) {
	        	LayoutAttributes attributes = LayoutAttributes.layoutAttributesForDecorationViewOfKindAtIndexPath(identifier, indexPath);
	            attributes.zIndex = 2;
	            Point dirOffset = this.getCollectionView().getCurrentOffset();
	            // The 28 px shadow strip starts under the top bar and never above y = 50; its
	            // bottom is the total row height shifted by the same amount. For example, offset.y
	            // = 120 with 10 channels gives a top of 170 and a bottom of 600 + 170 − 120 = 650.
	            int y = Math.max(mTopBarHeight, mTopBarHeight+dirOffset.y);
	            attributes.frame = new Rect(dirOffset.x + mHeaderWidth, y, dirOffset.x + mHeaderWidth + 28, this.getCollectionView().numberOfSections() * mSectionHeight + y - dirOffset.y);

	            res = attributes;
	        }else if(identifier.equals(DecorationViewKindShadowRight)) {
	        	
	        	LayoutAttributes attributes = LayoutAttributes.layoutAttributesForDecorationViewOfKindAtIndexPath(identifier, indexPath);
	            attributes.zIndex = 2;
	            Point dirOffset = this.getCollectionView().getCurrentOffset();
	            int y = Math.max(mTopBarHeight, mTopBarHeight+dirOffset.y);
	            int maxX = this.getCollectionView().getMaxX();
	            // Mirror image of the left shadow: a 28 px strip just left of the right-hand
	            // headers.
	            attributes.frame = new Rect(dirOffset.x+maxX - mHeaderWidth - 28, y, dirOffset.x+maxX - mHeaderWidth , this.getCollectionView().numberOfSections() * mSectionHeight + y - dirOffset.y);

	            res = attributes;
	        } else if(DecorationViewKindCursor.equals(identifier)) {
	            LayoutAttributes attributes = LayoutAttributes.layoutAttributesForDecorationViewOfKindAtIndexPath(identifier, indexPath);
	            Point cursorOffset = this.cursorOffset();
	            attributes.frame = new Rect(cursorOffset.x, cursorOffset.y, cursorOffset.x + 3, cursorOffset.y + 629);
	            attributes.zIndex = 1;
	            
	            res = attributes;
	        }
	        return res;
		}

		/**
		 * Position of the delegate's current time, in layout coordinates.
		 */
		protected Point cursorOffset() {
	        Date currentTime = mDelegate.collectionViewCurrentTime(this.getCollectionView());
	        return this.offsetFromDate(currentTime);
		}
		
		/**
		 * Returns false; positions that follow the offset are instead recomputed each time
		 * attributes are requested.
		 */
		@Override
		public boolean shouldInvalidateLayoutForBoundsChange() {
			return false;
		}
		
	    // 298 px correspond to 30 minutes
	    protected int distanceFromTime(long timeMs) {
	    	// Example: one hour, 3,600,000 ms, gives 298 × 3,600,000 / 1,800,000 = 596 px.
	    	// Negative durations give negative distances.
	    	return (int) (Math.round(298L * timeMs / (30 * 60 * 1000.0f)));
	    }
	    /**
	     * Inverse mapping of distanceFromTime: 596 px gives back 3,600,000 ms.
	     */
	    protected long timeFromDistance(int distance) {
	        return Math.round(30 * 60 * 1000 * distance / 298.0f);
	    }
	    /**
	     * x is the date's distance from the window start plus the channel column, and y is the top
	     * of the rows at the current vertical offset. For example, one hour after the start gives
	     * x = 596 + 100 = 696.
	     */
	    protected Point offsetFromDate(Date date) {
	    	Date collectionViewDate = mDelegate.collectionViewStartTime(this.getCollectionView());
            return new Point(distanceFromTime(date.getTime() - collectionViewDate.getTime()) + mHeaderWidth, this.getCollectionView().getCurrentOffset().y + mTopBarHeight);
	    }
	}
	

	/**
	 * Time-label attributes that also carry the label's date;
	 * collectionViewWillApplyLayoutAttributesToView formats it into the label text.
	 */
	public static class DateViewLayoutAttributes extends LayoutAttributes {
		Date mDate;
		
		public Date getDate() {
			return mDate;
		}

		public DateViewLayoutAttributes(Date aDate, IndexPath indexPath) {
			super(ItemCategory.DecorationView, indexPath, DecorationViewKindDate);
			mDate = aDate;
		}

	}

	protected CollectionView mCollectionView;
	protected Button mButtonLive;
	protected LinearLayout mButtonFilter;
	protected Button mButtonYesterday;
	protected Button mButtonTomorrow;
	protected Button mButtonTonight;	
	/**
	 * Created in onCreateView with mLayoutDelegate; reloadCollection and
	 * bootstrapCollectionAroundDate drive it.
	 */
	protected TVGuideLayout mCollectionViewLayout;
	protected ParentalControlHelper mParentalControlHelper;
	
	/**
	 * Options for channel logos: cached in memory and on disk, scaled exactly to the view, and
	 * decoded as RGB_565.
	 */
	static DisplayImageOptions sImageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	
	private static final String TAG = "TVGuideFragment";
	/**
	 * Static, so every instance of this fragment shares one channel list. getChannels replaces the
	 * list object, and worker threads read it while the grid is built from it.
	 */
	protected static List<Channel> mChannels = new ArrayList<Channel>();
	
	/**
	 * The window shown, set by reloadCollection and returned to the layout through
	 * mLayoutDelegate.
	 */
	protected Date mStartTime, mEndTime;
	protected ViewGroup mPlayerContentView;
	protected View mPlayerOverlayView;
	protected SimplePlayerView mPlayerView;
	protected View mSynopsisOverlayView;
	/**
	 * Program whose synopsis is open; the watch button plays it, and closing the synopsis clears
	 * it.
	 */
	protected Playbill mSelectedPlaybill;
	/**
	 * fetchPreviousPrograms and fetchNextPrograms return early while their pair of flags is set.
	 */
	protected boolean mFetchingNextPrograms;
	protected boolean mFetchingPreviousPrograms;
	protected boolean mNoMoreNextPrograms;
	protected boolean mNoMorePreviousPrograms;
	protected int mProgramListRequest;

	/**
	 * Date the guide opens around; when it is null, the guide opens around the current time.
	 */
	protected Date mInitialDate;
	/**
	 * Copied from the "offset" argument. onCreateView then clicks Tonight for 1, Tomorrow for 2
	 * and Yesterday for −1; any other value does nothing.
	 */
	private int fromLiveTV;

	/**
	 * Normal and fullscreen layout params of the inline player area, swapped by
	 * simplerPlayerViewRequestedToggleFullScreen.
	 */
	protected ViewGroup.LayoutParams mPlayerContentViewLayoutParams;
	protected ViewGroup.LayoutParams mPlayerContentViewFullscreenLayoutParams;

	/**
	 * Set once when the class loads, and nothing in this class updates it. The cursor, Tonight,
	 * cell colours and Live use the current clock.
	 */
	public static Date now = new Date();
	/**
	 * "play" enables watching and uses InitService.channels. Other values use
	 * InitService.channelsC with the genre filter, and "controle" enables recording.
	 */
	private String type;
	private ProgressBar progressBar;
	/**
	 * These static fields, with context, activity and res below, are set in onCreate and
	 * onCreateView and shared by all instances, so the fragment created most recently is the one
	 * they refer to.
	 */
	private static TextView txtFilter;
	private static SQLUtils sqlUtils;
	/**
	 * Genre id used by copyChannels to filter channels; the empty string keeps all channels.
	 */
	private String genre = "";
	/**
	 * Ids of the filter menu items, matched in the menu's click listener.
	 */
	private static final int ID_ALL = 0;
	private static final int ID_GENERAL = 1;
	private static final int ID_KIDS = 2;
	private static final int ID_MOVIES = 3;
	private static final int ID_MUSIC = 4;
	private static final int ID_NEWS = 5;
	private static final int ID_SPORTS = 6;
	private QuickAction listQuickAction;
	private static Context context;
	private static Activity activity;
	private static Resources res;

	/**
	 * Formats the time labels as HH:mm in the Asia/Qatar time zone, which the static block below
	 * sets.
	 */
	static SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");

	static {
		sDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Qatar"));
	}
	
	/**
	 * Subtracts the minutes since midnight from a point one day ahead, then subtracts four hours.
	 * For example, 14:30:10 gives today + 86,400,000 − 52,200,000 − 14,400,000 = +19,800,000 ms,
	 * which is 20:00:10; the seconds are kept.
	 */
	public  static Date tonight(Date today){
		GregorianCalendar gc = new GregorianCalendar(Playbill.getDateFormat().getTimeZone());
		gc.setTime(today);
		int h = gc.get(Calendar.HOUR_OF_DAY);
		int m = gc.get(Calendar.MINUTE);
		
		// 20:00 of the given day
		int mins = h*60 + m;
		long tonight = today.getTime() + ONE_DAY_IN_MILISEC - mins*60*1000 - 4*ONE_H_IN_MILISEC;		
		
		return new Date(tonight);
	}
	
	/**
	 * Reads the launch offset and caches the activity, the application context, the resources and
	 * the SQL helper in static fields. It also builds a quick-action menu, which onCreateView
	 * later replaces with the one it fills.
	 */
	@Override
	   public void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       
	       if (getArguments() != null) {
	           mExtras = getArguments();
	           fromLiveTV =  mExtras.getInt("offset");
	       }
	        activity = getActivity();
	        context = activity.getApplicationContext();
	        res = context.getResources();
	        sqlUtils = SQLUtils.getInstance();
			listQuickAction = new QuickAction(activity, 1);
	
			listQuickAction.setAnimStyle(5);
	   }	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    MainActivity.chengeActivityBackground("default");
	}

    /**
     * t selects watch or recording mode. initialDate, when it is not null, is the date the guide
     * opens around and is used to pick the day button.
     */
    public Z_OLD_TVGuideFragment(String t, Date initialDate) {
	   this.type = t;
       this.mInitialDate = initialDate;
    }

    /**
     * Opens around the current time.
     */
    public Z_OLD_TVGuideFragment(String t) {
    	this(t, null);
    	this.type = t;
    }
	
	
	/**
	 * Inflates the guide and wires the grid, the overlays and the buttons. It then opens the grid
	 * around the start date, selects the matching day button, applies any launch offset, loads the
	 * channels and builds the genre filter menu.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String messageFrom = "onCreateView()";
		Log.d(TAG, messageFrom+" type="+type);
		View root = inflater.inflate(R.layout.fragment_tvguide, container, false);		
		progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
		final TextView txtGenre = (TextView) root.findViewById(R.id.genreName);		
		txtFilter = (TextView) root.findViewById(R.id.txtFilterText);

		mButtonYesterday = (Button) root.findViewById(R.id.buttonYesterday);		
		mButtonLive = (Button) root.findViewById(R.id.buttonLive);				
		mButtonTonight = (Button) root.findViewById(R.id.buttonTonight);		
		mButtonTomorrow = (Button) root.findViewById(R.id.buttonTomorrow);
		
		mButtonFilter = (LinearLayout) root.findViewById(R.id.lnr);
		
		// Watch mode hides the genre filter; the other modes hide Yesterday.
		if (!type.equals("play")){
			mButtonYesterday.setVisibility(View.GONE);
		}else{
			mButtonFilter.setVisibility(View.GONE);
			txtGenre.setVisibility(View.GONE);
		}
		
		mCollectionView = (CollectionView) root.findViewById(R.id.collectionView);
		if(mCollectionView != null) {
			// The delegate is set before the first prepareLayout. That call returns early because
			// the window is still unset, and bootstrapCollectionAroundDate builds the real layout
			// later.
			mCollectionViewLayout = new TVGuideLayout();
			mCollectionViewLayout.setDelegate(mLayoutDelegate);
			mCollectionView.setCollectionViewLayout(mCollectionViewLayout);
			mCollectionView.setDataSource(this);
			mCollectionView.setListener(this);
			mCollectionView.registerLayoutForItemKind(R.layout.item_tvguide_cell, ItemKindCell);
			mCollectionView.registerLayoutForSupplementaryViewKind(R.layout.item_tvguide_header, SupplementaryViewKindHeader);
			mCollectionViewLayout.registerLayoutForDecorationViewKind(R.layout.item_tvguide_cursor, DecorationViewKindCursor);
			mCollectionViewLayout.registerLayoutForDecorationViewKind(R.layout.item_tvguide_shadow, DecorationViewKindShadow);
			mCollectionViewLayout.registerLayoutForDecorationViewKind(R.layout.item_tvguide_shadow_right, DecorationViewKindShadowRight);
			mCollectionViewLayout.registerLayoutForDecorationViewKind(R.layout.item_tvguide_date, DecorationViewKindDate);
			mCollectionViewLayout.registerLayoutForDecorationViewKind(R.layout.item_tvguide_topbar, DecorationViewKindTopBar);
			mCollectionViewLayout.prepareLayout(false);
		}	
		Log.d(TAG, "onCreateView() po layoucie");
		
		Log.d(TAG, "onCreateView() po asynctask ");			
		
		mSynopsisOverlayView = root.findViewById(R.id.synopsisOverlayView);
		if(mSynopsisOverlayView != null) {
			mSynopsisOverlayView.setVisibility(View.GONE);
		}
		// Closing the synopsis also clears mSelectedPlaybill, so the watch button does nothing
		// until another program is selected.
		Button closeSynopsis = (Button) root.findViewById(R.id.closeSynopsisButton);
		if(closeSynopsis != null) {
			closeSynopsis.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mSynopsisOverlayView != null) {
						mSynopsisOverlayView.setVisibility(View.GONE);
					}
					mSelectedPlaybill = null;
				}
			});
		}
		View synopsisContentView = root.findViewById(R.id.synopsisContentView);
		if(synopsisContentView != null) {
			// swallows clicks so they don't reach the overlay behind
			synopsisContentView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
		
		ImageButton watchProgramButton = (ImageButton) root.findViewById(R.id.watchProgramButton);
		if(watchProgramButton != null) {
			watchProgramButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mSelectedPlaybill != null) {
						watchPlaybill(mSelectedPlaybill);	
					}
					
				}
			});
		}
		mPlayerOverlayView = root.findViewById(R.id.playerOverlayView);
		mPlayerContentView = (ViewGroup) root.findViewById(R.id.playerContentView);
		if(mPlayerOverlayView != null) {
			mPlayerOverlayView.setVisibility(View.GONE);
		}
		// Closing pauses and disposes the player and removes it from the content view; the null
		// field makes the next playChannel inflate a new one.
		Button closePlayerButton = (Button) root.findViewById(R.id.closePlayerButton);
		if(closePlayerButton != null) {
			closePlayerButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mPlayerView != null) {
						mPlayerView.pause();
						mPlayerView.dispose();
						mPlayerContentView.removeView(mPlayerView);
						mPlayerView = null;
					}
					if(mPlayerOverlayView != null) {
						mPlayerOverlayView.setVisibility(View.GONE);
					}
					
				}
			});
		}
		
		// The empty listener consumes clicks on the player area.
		if(mPlayerContentView != null) {
			mPlayerContentView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
		
		// All four day buttons share onClickTopButton as their handler and get the app typeface.
		for(Button b : new Button[] { mButtonLive, mButtonTomorrow, mButtonYesterday,mButtonTonight}) {
			if(b != null) {
				TypefaceUtils.getInstance(context).applyTypeface(b);
				b.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onClickTopButton(v);
					}
				});
			}
		}
		
		TypefaceUtils.getInstance(context).applyTypeface(txtGenre);
		mButtonFilter.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("Override")
			@Override
			public void onClick(View v) {
				
				onClickTopButton(v);				
			}
		});
		
		Log.d(TAG, "onCreateView() teraz bootstrapcollection");
		// Live is selected before the first bootstrap so that reloadCollection treats this load as
		// Live. deselectButtons then clears it, and the code below selects the button that matches
		// the start date.
		if(mButtonLive != null) {
			mButtonLive.setSelected(true);
		}
		bootstrapCollectionAroundDate(mInitialDate != null ? mInitialDate : new Date());
		deselectButtons();
		Log.d(TAG, "onCreateView() po bootstrapcollection");
        // Picks the day button. diff is 20:00 today minus the start date, and a difference within
        // 3 hours picks Tonight: at 14:00, a start of 21:30 gives −1.5 h. Otherwise, a later start
        // on another day of the year picks Tomorrow and an earlier one on another day picks
        // Yesterday. Anything else, such as 23:30 on the same day, picks Live.
        if (mInitialDate != null) {
        	Date now = new Date();
        	long diff = (tonight(now).getTime() - mInitialDate.getTime());
        	
        	GregorianCalendar gc = new GregorianCalendar(Playbill.getDateFormat().getTimeZone());
        	        	
        	gc.setTime(now);
        	int nowDay = gc.get(Calendar.DAY_OF_YEAR);
        	
		    gc.setTime(mInitialDate);
		    int sDay = gc.get(Calendar.DAY_OF_YEAR);
        	    if (Math.abs(diff)<DAY_IN_MINISEC/4) {
				if(mButtonTonight != null) {
					mButtonTonight.setSelected(true);
				}
			} else if (now.getTime() - mInitialDate.getTime() < 0 && nowDay!=sDay) {
				if(mButtonTomorrow != null) {
					mButtonTomorrow.setSelected(true);
				}
			} else if ( now.getTime() - mInitialDate.getTime() > 0  && nowDay!=sDay){
				if(mButtonYesterday != null) {
					mButtonYesterday.setSelected(true);
				}
			}  else {
				if(mButtonLive != null) {
					mButtonLive.setSelected(true);	
				}
				
			}
		}else if(mButtonLive != null) {
			mButtonLive.setSelected(true);
		}
        Log.d(TAG, "onCreateView() po przyciskach i kalendarzu");
		// A launch offset clicks a day button, which selects that day again and rebuilds the grid
		// around it.
		switch (fromLiveTV) {
		case 1:
			mButtonTonight.performClick();
			break;
		case 2:
			mButtonTomorrow.performClick();			
			break;
		case -1:
			mButtonYesterday.performClick();
			break;
              }
		Log.d(TAG, "onCreateView() asynctask");
		// Starts with all genres; channel loading begins before the filter menu is built.
		genre = "";
		getChannels(handlerChannels, type, genre);
		Log.d(TAG, "onCreateView() teraz filterek");
		// Filter menu: each item sets genre and the filter label, then reloads the channels for
		// that genre through getChannels.
		listQuickAction = new QuickAction(activity, 1);
		listQuickAction.setAnimStyle(5);

		ActionItem maAllFilter = new ActionItem(ID_ALL, res.getString(R.string.filter_all));
		listQuickAction.addActionItem(maAllFilter);

		ActionItem maGeneralFilter = new ActionItem(ID_GENERAL,
				res.getString(R.string.filter_general));
		listQuickAction.addActionItem(maGeneralFilter);

		ActionItem maKidsFilter = new ActionItem(ID_KIDS,
				res.getString(R.string.filter_kids));
		listQuickAction.addActionItem(maKidsFilter);

		ActionItem maMoviesFilter = new ActionItem(ID_MOVIES,
				res.getString(R.string.filter_movies));
		listQuickAction.addActionItem(maMoviesFilter);

		ActionItem maMusicFilter = new ActionItem(ID_MUSIC,
				res.getString(R.string.filter_music));
		listQuickAction.addActionItem(maMusicFilter);

		ActionItem maNewsFilter = new ActionItem(ID_NEWS,
				res.getString(R.string.filter_news));
		listQuickAction.addActionItem(maNewsFilter);

		ActionItem maSportsFilter = new ActionItem(ID_SPORTS,
				res.getString(R.string.filter_sports));
		listQuickAction.addActionItem(maSportsFilter);

		listQuickAction
				.setOnActionItemClickListener(new OnActionItemClickListener() {

					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {

						switch (actionId) {

						case ID_ALL:
							genre = "";
							txtFilter.setText(res
									.getString(R.string.filter_all));
							break;

						case ID_GENERAL:
							// The genre strings are channel genre ids, which copyChannels compares
							// exactly.
							genre = "2200";
							txtFilter.setText(res
									.getString(R.string.filter_general));
							Log.d(TAG, "General");
							break;

						case ID_KIDS:
							genre = "2201";
							txtFilter.setText(res
									.getString(R.string.filter_kids));
							break;

						case ID_MOVIES:
							genre = "2202";
							txtFilter.setText(res
									.getString(R.string.filter_movies));
							break;

						case ID_MUSIC:
							genre = "2203";
							txtFilter.setText(res
									.getString(R.string.filter_music));
							break;

						case ID_NEWS:
							genre = "2204";
							txtFilter.setText(res
									.getString(R.string.filter_news));
							break;

						case ID_SPORTS:
							genre = "2205";
							txtFilter.setText(res
									.getString(R.string.filter_sports));
							break;
						}
						// Runs for every choice, including picking the current filter again.
						getChannels(handlerChannels, type, genre);
					}

				});
		
		// The root view's key listener consumes back presses while the player overlay is visible.
		root.setOnKeyListener(onKeyListener);
		
		return root;
	}
	private OnKeyListener onKeyListener = new OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			Log.d(TAG, "onKeyListener()");
			boolean result = false;
			// consume back while the player overlay is shown
			if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
				// Only the key code is checked, not the action, so both the down and the up event
				// of back are consumed.
				if(mPlayerOverlayView != null && mPlayerOverlayView.getVisibility() == View.VISIBLE){
					Log.d(TAG, "onKey() true");
					result = true;
				}else{
					 Log.d(TAG, "onKey() false");
				}
			}
			
			return result;
		}
	};
	
	/**
	 * Rebuilds mChannels for the type and genre, then fetches schedules for channels that have
	 * none. On the calling thread it clears the list and reloads, shows the SQL channels without
	 * programs, then switches to copyChannels' result and posts message 0. After 400 ms a worker
	 * thread either leaves the loading to the service, when it is already loading, or requests
	 * each empty channel's programs over the network.
	 */
	private void getChannels(final Handler handler, final String type, final String genre) {
		// Setting the flag to false stops a running refreshChannels loop before the list is
		// replaced.
		isThreadPlaybils = false;
		qa.MozaicGO.Android.utils.Log.d(TAG, "getChannels()");
		
		mChannels.clear();
		reloadCollection(selectedTime);
		// The reload between steps shows the channel rows from SQL first; the list is then
		// replaced by copyChannels' result.
		mChannels = SQLUtils.getInstance().getChannelsWithoutPlaybils(type, genre);
		reloadCollection(selectedTime);
		mChannels.clear();
		mChannels = copyChannels(type, genre);
		handler.obtainMessage(0).sendToTarget();
		
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);			
		}
		final Handler hhh = new Handler();
		hhh.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						if (InitService.isRun) {
							// While the service runs, its refresh events reach onRefresh in this
							// fragment.
							InitService.setOnRefreshListener(onRefresh);
						}						
						
						isThreadPlaybils = false;
						// the service is already loading playbills, nothing to fetch here
						if (InitService.progressPlaybill || InitService.progressPlaybillC) {
							Log.d(TAG, "getChannels() w servisie w trakcie, nie dociagac");
						} else {
							Log.d(TAG, "getChannels() ############## progressBar visible bo teraz dociaganie brakujacych");
							// The counter starts at 1 for the loop itself. Each request adds one
							// and each answer removes one, failed answers with null playbills
							// included, and the loop removes its own one at the end. Whichever
							// step brings it to zero stores the last-update time, so that happens
							// once, after every request has answered; with no empty channels, the
							// loop's own decrement does it.
							final AtomicInteger pending = new AtomicInteger(1);
							
							for (int i = 0; i < mChannels.size(); i++) {	
								// Message 2 for each channel keeps the progress bar visible while
								// the loop runs.
								handler.obtainMessage(2).sendToTarget();
								final Channel c = mChannels.get(i);
								final int finalI = i;
								if (c.getPlaybills().isEmpty()) {
									Log.d(TAG, "getChannels() i="+finalI);
									pending.incrementAndGet();

									// Requests programs for the fixed range from START_TIME to
									// END_TIME, a 48-hour span set when the class loaded.
									MozaicRequestBuilder.getProgramList(START_TIME, END_TIME, c.getChannelId(), new MozaicRequestBuilder.ProgramListCompletion() {
													
										@Override
										public void onComplete(List<Playbill> playbills,
												Exception e) {
											Log.d(TAG, "getChannels().onComplete() i="+finalI);
											
											handler.obtainMessage(2).sendToTarget();
											if (playbills != null) {
												// An empty answer becomes a single "no info" program
												// spanning the whole range, so the channel is no
												// longer empty.
												if (playbills.size()<1) {
													Log.d(TAG, "onSuccess() playbill dodaje pusty bo nie ma ");
													
													Playbill pb = new Playbill("no info", c.getChannelId(), START_TIME, END_TIME); 
													
													playbills.add(0, pb);
												}
												
												for(Playbill p : playbills){
													try {
														// Programs are added one at a time; one that throws
														// is printed and skipped.
														c.addPlaybill(p);
													} catch (Exception e2) {
														e2.printStackTrace();
													}
													
												}
												
												// The programs are stored in SQL, then message 1
												// reloads the grid without hiding the progress bar.
												sqlUtils.addToPlayBills(playbills);
												handler.obtainMessage(1).sendToTarget();
											}
												
											// Completion runs when the last outstanding
											// request has answered.
											if (pending.decrementAndGet() == 0) {
												    Log.d(TAG, "getChannel() all request send, progress hide");								 
													handler.obtainMessage(0).sendToTarget();
													if (type.equals("play")) {
														Pref.setLastUpdatePlaybills(activity, System.currentTimeMillis()/1000);
													} else {
														Pref.setLastUpdateP2(activity, System.currentTimeMillis()/1000);
													}
											}
										}
									});
								} 
							}
							// Message 0 after the loop hides the progress bar and reloads, while
							// some requests may still be outstanding.
							handler.obtainMessage(0).sendToTarget();
							if (pending.decrementAndGet() == 0) {
								if (type.equals("play")) {
									Pref.setLastUpdatePlaybills(activity, System.currentTimeMillis()/1000);
								} else {
									Pref.setLastUpdateP2(activity, System.currentTimeMillis()/1000);
								}
							}
						}
					}
				}).start();
			}
		}, 400);		
	}
	
	/**
	 * Returns a new list, so clearing mChannels later leaves the InitService lists untouched.
	 * Watch mode copies InitService.channels whole. Other modes copy channelsC and, when genre has
	 * two or more characters, keep only channels whose genre id equals it; the empty genre keeps
	 * all.
	 */
	private ArrayList<Channel> copyChannels (String type, String genre) {
		Log.d(TAG, "copyChannels() type="+type+" genre="+genre);
		ArrayList<Channel> copy = new ArrayList<Channel>();
		if (type.equals("play")) {
			copy.addAll(InitService.channels);
		} else {
			if (genre.length() > 1) {
				for (int i=0; i < InitService.channelsC.size(); i++) {	
					Channel ch = InitService.channelsC.get(i);
					if (ch.getmChannelgenreIds().equals(genre)) {
						copy.add(ch);
					}
				}
			} else {
				copy.addAll(InitService.channelsC);
			}
		}
		 
		return copy;
	}
	
	/**
	 * Fills empty channels from the SQL store on a worker thread started 100 ms later. The loop
	 * runs only while isThreadPlaybils stays true; getChannels and onDestroyView set it to false,
	 * which stops it, even partway through a channel. With ending set, the final message is 0,
	 * which hides the progress bar; otherwise it is 1, which reloads but leaves the bar visible.
	 */
	private void refreshChannels(final Handler handler, final String type, final String genre, final boolean ending) {
			qa.MozaicGO.Android.utils.Log.d(TAG, "refreshChannels()");
			isThreadPlaybils = true;
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);			
			}

			final Handler hhh = new Handler();
			hhh.postDelayed(new Runnable() {

				@Override
				public void run() {

					new Thread(new Runnable() {
						@Override
						public void run() {
							qa.MozaicGO.Android.utils.Log.d(TAG, "refreshChannels() START THREAD playbils from sql");
							// notify the UI after every few channels loaded from the database
							int z = 5;
							for (int i=0; isThreadPlaybils && i< mChannels.size(); i++) {
								if (mChannels.get(i).mPlaybills.size() < 1) {
									Log.d(TAG, "refreshChannels() ch="+mChannels.get(i).getChannelNo());
									List<Playbill> playbils = sqlUtils.getPlaybill(mChannels.get(i).getChannelId());
									for(Playbill p : playbils){
										try {
											if (isThreadPlaybils)
											mChannels.get(i).addPlaybill(p);
											else break;
										} catch (Exception ex) {
											ex.printStackTrace();
										}
										
									}
									// z starts at 5 and drops by one per filled channel, so it
									// first falls below zero after the sixth. Message 1 therefore
									// goes out after every sixth filled channel, and z resets.
									z--;
									if (z < 0) {
										handler.obtainMessage(1).sendToTarget();
										z = 5;
									}
								}
							}
							if (ending) {
								handler.obtainMessage(0).sendToTarget();
							} else {
								handler.obtainMessage(1).sendToTarget();
							}
							isThreadPlaybils = false;
							qa.MozaicGO.Android.utils.Log.d(TAG, "refreshChannels() END THREAD, playbills updated");
						}
					}).start();
				}
			}, 100);		
	}
   /**
    * Fixed when the class loads: START_TIME is 12 hours earlier and END_TIME is 36 hours later,
    * three times DAY_IN_MINISEC.
    */
   public static final Date START_TIME = new Date(new Date().getTime()-DAY_IN_MINISEC);
   public static  final   Date END_TIME = new Date(new Date().getTime()+DAY_IN_MINISEC+DAY_IN_MINISEC+DAY_IN_MINISEC);
	/**
	 * Static, so it is shared by every instance; it stays true while a refreshChannels loop may
	 * run.
	 */
	private static boolean isThreadPlaybils = false;
	
	/**
	 * For signed-in profiles, registers for network callbacks and requests the device list. The
	 * returned id is kept in getDeviceId so that onSuccess can recognise the answer.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		Log.d(TAG, "onResume()");
		final MainActivity activity = (MainActivity) getActivity();
    	activity.updateActionTitle(getResources().getString(R.string.tv_guide));
    	
    	if (!Profile.getCurrent().isAnonymous()) {
			NetworManager networManager = NetworManager.getInstance();
			networManager.addListener(this);
			getDeviceId = networManager.addRequest(MozaicRequestBuilder.getDeviceListRequest(Profile.getCurrent().getId(), "4"), RequestMethod.POST, getActivity(), "GetDeviceList");
		}
	}
	
	/**
	 * Removes the listener registration made in onResume.
	 */
	@Override
	public void onPause() {
		Log.d(TAG, "onPause()");
		NetworManager networManager = NetworManager.getInstance();
        networManager.removeListeners(Z_OLD_TVGuideFragment.this);
        super.onPause();
        
	}
	@Override
	public void onDetach() {
		Log.d(TAG, "onDetach()");
		super.onDetach();
	}
	/**
	 * Stops any running refreshChannels loop when the views go away.
	 */
	@Override
	public void onDestroyView() {
		isThreadPlaybils = false;
		super.onDestroyView();
	}
	
	/**
	 * Clears the selection on all four day buttons; callers then select the one that applies.
	 */
	protected void deselectButtons() {
		for(Button b : new Button[] {mButtonLive, mButtonTomorrow, mButtonYesterday, mButtonTonight}) {
			if(b != null) {
				b.setSelected(false);
			}	
		}		
	}
	
	
	/**
	 * Rebuilds the window around date, then scrolls horizontally to date's offset and keeps the
	 * vertical offset. A date 10 hours after its UTC midnight lies 11 hours after the window
	 * start, giving 11 × 596 + 100 = 6,656 px. In the Live branch outside watch mode, the window
	 * starts 5 minutes earlier, giving 50 + 100 = 150 px.
	 */
	protected void bootstrapCollectionAroundDate(Date date) {
		Log.d(TAG, "bootstrapCollectionAroundDate()");
		
		reloadCollection(date);
		Point targetScroll = mCollectionViewLayout.offsetFromDate(new Date(date.getTime() - (date.getTime() % ONE_DAY_IN_MILISEC) - ONE_H_IN_MILISEC));
		targetScroll.x = Math.max(0, targetScroll.x);
		targetScroll.x = Math.min(targetScroll.x, mCollectionViewLayout.collectionViewBounds().x);
		mCollectionView.getScrollX();
		mCollectionView.scrollTo(new Point(mCollectionViewLayout.offsetFromDate(date).x, mCollectionView.getCurrentOffset().y), true);		
	}

	/**
	 * Sets the 24-hour window that contains date and runs the layout again on the UI thread
	 * through the activity.
	 */
	protected void reloadCollection(Date date) {
		Log.d(TAG, "reloadCollection()");
        // date modulo one day is the time since UTC midnight, so the window starts at 23:00 UTC on
        // the day before date's UTC day and ends 24 hours later. For example, a date at 10:00 UTC
        // gives a start 11 hours earlier.
        long startTime = date.getTime() - (date.getTime() % ONE_DAY_IN_MILISEC) - ONE_H_IN_MILISEC;
        // Outside watch mode, with Live selected, the window instead starts 300,000 ms (5 minutes)
        // before date, so earlier programs fall outside it.
        if (!type.equals("play") && mButtonLive.isSelected() ) {
        	Log.d(TAG, "zablokowane przewijanie wstecz i czas na bieaccy");
        	startTime = date.getTime() - 300000;
        }
        mEndTime = new Date(startTime + ONE_DAY_IN_MILISEC);
        mStartTime = new Date(startTime);
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// When Yesterday is selected, the layout moves the headers and the shadow to the
				// right edge.
				mCollectionViewLayout.prepareLayout(mButtonYesterday.isSelected());
				mCollectionView.requestLayout();
				
			}
		});
	}

	/**
	 * Moves the window earlier. The date passed is 12 hours before the current start, and
	 * reloadCollection then snaps to that date's UTC day. Returns early while either
	 * previous-programs flag is set.
	 */
	protected void fetchPreviousPrograms() {
		Log.d(TAG, "fetchPreviousPrograms()");
		if(mNoMorePreviousPrograms || mFetchingPreviousPrograms) {
			return;
		}
		
		reloadCollection(new Date(mStartTime.getTime() - HALF_DAY_IN_MILISEC));
		
	}
	
	/**
	 * Opens the window around 24 hours from now, not from the current window; returns early while
	 * either next-programs flag is set.
	 */
	protected void fetchNextPrograms() {
		if(mNoMoreNextPrograms || mFetchingNextPrograms) {
			return;
		}
		reloadCollection(new Date(System.currentTimeMillis() + ONE_DAY_IN_MILISEC));
	}
	
	/**
	 * Each day button clears the selection, selects itself and sets selectedTime before
	 * bootstrapping, because reloadCollection reads which button is selected. Live uses now,
	 * Tomorrow and Yesterday use now plus or minus 24 hours, and Tonight uses 20:00 today. The
	 * filter area opens the genre menu instead.
	 */
	protected void onClickTopButton(View v) {
		if(v == mButtonLive) {
			deselectButtons();
			mButtonLive.setSelected(true);
			selectedTime = new Date();
			bootstrapCollectionAroundDate(selectedTime);
		} else if(v == mButtonTomorrow) {
			deselectButtons();
			mButtonTomorrow.setSelected(true);
			selectedTime = new Date(System.currentTimeMillis() + ONE_DAY_IN_MILISEC);
			bootstrapCollectionAroundDate(selectedTime);
		} else if(v == mButtonTonight) {
			deselectButtons();
			mButtonTonight.setSelected(true);
			// Tonight is built from the current clock, and Tomorrow and Yesterday add or subtract
			// 24 hours from it.
			selectedTime = tonight(new Date());
			bootstrapCollectionAroundDate(selectedTime);
		} else if(v == mButtonYesterday) {
			deselectButtons();
			mButtonYesterday.setSelected(true);
			selectedTime = new Date(System.currentTimeMillis() - ONE_DAY_IN_MILISEC);
			bootstrapCollectionAroundDate(selectedTime);
		} else if(v == mButtonFilter) {
			listQuickAction.show(v);
		}
	}	
		
		// what: 2 = loading, 1 = partial update, other = loading finished
		private Handler handlerChannels = new Handler() {
		    @SuppressLint("Override")
			public void handleMessage(Message msg) {
		    	qa.MozaicGO.Android.utils.Log.d(TAG, "handlerChannels.handleMessage() refresh channels list");
		    	 super.handleMessage(msg);	
			     // Worker threads post here instead of touching views. Every message other than 2
			     // reloads the grid around selectedTime, and message 1 leaves the progress bar as
			     // it is.
			     if (msg.what == 2) {
			    	 if (progressBar != null) {
							progressBar.setVisibility(View.VISIBLE);			
					}
			     } else {

					if (progressBar != null && msg.what != 1) {
						Log.d(TAG, "handler progressBar is GONE");
						progressBar.setVisibility(View.GONE);
					}
					
					 if (mChannels != null) { 
						 
						 reloadCollection(selectedTime);
					 }
			     }
		}				
		};
	
	/**
	 * Date the grid is built around; the day buttons set it and every reload uses it. It starts as
	 * the time the fragment was created.
	 */
	private Date selectedTime = new Date();

	/**
	 * Service events: 0 and 1 fill empty channels from SQL, and 1 also hides the progress bar when
	 * done; 2 only reloads; other values are ignored.
	 */
	public InitService.OnRefresh onRefresh   =  new  InitService.OnRefresh() {
		
		@Override
		public void onRefresh(int event) {
			Log.d(TAG, "onRefresh() eventType="+event);			
			switch (event) {				
			case 0 :
				refreshChannels(handlerChannels, type, genre, false);
				break;
			case 1 :	
				refreshChannels(handlerChannels, type, genre, true);
				break;
			case 2 :		
				if (mChannels!= null) {
					reloadCollection(selectedTime);
				}
				break;
			}			
		}
	};	
	
	   /**
	    * Finds the program's channel by id in mChannels, then plays the program only after the
	    * parental check for its rating passes; a failure shows its message in a toast. The helper
	    * stays in a field until its completion clears it.
	    */
	   private void watchPlaybill(final Playbill playbill) {
	        Channel channel = null;
	        for(Channel c : mChannels) {
	            if(c.getChannelId().equals(playbill.getChannelId())) {
	                channel = c;
	                break;
	            }
	        }
	        final Channel selectedChannel = channel;
	        mParentalControlHelper = new ParentalControlHelper(context, new CompletionBlock() {
	            
	            @Override
	            public void onComplete(Exception e) {
	                mParentalControlHelper = null;
	                if(e != null) {
	                   Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
	                } else {    
	                    playChannel(selectedChannel, playbill.getStartTime(), playbill.getEndTime());
	                }
	            }
	        });
	        mParentalControlHelper.checkWithRating(playbill.getRatingId().intValue());
	    }
	    
	    /**
	     * On large screens it hides the synopsis, shows the inline player and creates the player
	     * view once, reusing it until it is closed; the URL for the range is loaded 500 ms later.
	     * Other screens start SimplePlayerActivity with the URL under "ARG_URL".
	     */
	    private void playChannel(final Channel channel, Date startTime, Date endTime) {
	        // large screens play inline, others open the player activity
	        if(getResources().getBoolean(R.bool.isLarge)) {
	            if(mSynopsisOverlayView != null) {
	                mSynopsisOverlayView.setVisibility(View.GONE);
	            }
	            if(mPlayerOverlayView != null) {
	                mPlayerOverlayView.setVisibility(View.VISIBLE);
	            }
	            if(mPlayerView == null) {
	                mPlayerView = (SimplePlayerView)getLayoutInflater(null).inflate(R.layout.simple_player_view, null);
	                if(mPlayerContentView != null) {
	                    mPlayerContentView.addView(mPlayerView);
	                }
	                mPlayerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	                mPlayerView.setListener(this);
	                mPlayerView.setIsFullscreen(false);
	                mPlayerView.prepare();
	            }
	            if(mPlayerView != null) {
	                final String finalUrl = channel.getPlayUrl(startTime, endTime);
	                
	                new Handler().postDelayed(new Runnable() {
	                    
	                    @Override
	                    public void run() {
	                        try {
	                            mPlayerView.loadVideoAtURL(finalUrl);
	                        } catch (IOException e) {
	                            Log.e(TAG, "Could not play", e);
	                        }
	                    }
	                }, 500);
	            }
	        } else {
	            String url = channel.getPlayUrl(startTime, endTime);
	            Intent intent = new Intent(activity, SimplePlayerActivity.class);
	            intent.putExtra("ARG_URL", url);
	            activity.startActivity(intent);
	        }
	    }

		/**
		 * Launch arguments read in onCreate.
		 */
		private Bundle mExtras = null;
		/**
		 * Ids of the requests sent, compared with the id in onSuccess and onError; each is −1
		 * until its request is sent.
		 */
		private int getDeviceId = -1;
		private int addRecordId = -1;
		private int addSeriesRecord = -1;
		@SuppressWarnings("unused")
		private int getRecordId = -1;
		/**
		 * Devices from the last device-list answer; the list is empty until that answer arrives,
		 * and recording is only offered when it is not empty.
		 */
		private ArrayList<Device> devices = new ArrayList<Device>();
		/**
		 * Progress dialog shown while a recording request runs; the response callbacks dismiss it.
		 */
		ProgressDialog pg = null;

		/**
		 * One section per channel; an empty list gives no rows.
		 */
		@Override
	    public int numberOfSections(CollectionView collectionView) {
	        return mChannels.size();
	    }

	    /**
	     * One item per program of that channel, in list order, which the layout's item frames
	     * follow.
	     */
	    @Override
	    public int numberOfItemsInSection(CollectionView collectionView, int section) {
	        Channel channel = mChannels.get(section);
	        return channel.getPlaybills().size();
	    }

	    /**
	     * Reuses a cell, sets the program title and colors the cell by whether the program is
	     * airing now and by row parity.
	     */
	    @Override
	    public View viewForItem(CollectionView collectionView, IndexPath indexPath) {
	        View result = collectionView.dequeueReusableItemOfKindAtIndexPath(ItemKindCell, indexPath);
	        TextView titleTextView = (TextView)result.findViewById(R.id.titleTextView);
            TypefaceUtils.getInstance(context).applyTypeface(titleTextView);
	        
	        Channel channel = mChannels.get(indexPath.section());
	        Playbill playbill = (Playbill)channel.getPlaybills().get(indexPath.item());
	        
	        if (titleTextView != null) {
	            titleTextView.setText(playbill.getName());
	        }
	        
	        // currently airing shows get their own colors, alternating per channel row
	        if (playbill.getStartTime().before(new Date(System.currentTimeMillis())) && 
	        		playbill.getEndTime().after(new Date(System.currentTimeMillis()))) {

	            // (section + 2) % 2 equals section % 2, so even rows are light and odd rows dark;
	            // for example, section 3 gives 5 % 2 = 1, dark.
	            result.setBackgroundColor((indexPath.section() + 2) % 2 == 0 ? getResources().getColor(R.color.tv_guide_current_show_light) : getResources().getColor(R.color.tv_guide_current_show_dark));
	        	
	        }   else {
	        	result.setBackgroundColor((indexPath.section() + 2) % 2 == 0 ? getResources().getColor(R.color.tv_guide_show_light) : getResources().getColor(R.color.tv_guide_show_dark));
	        }
	        
	        return result;
	    }

	    /**
	     * Reuses a header view and fills it with the channel logo, loaded with the shared image
	     * options, and the channel number.
	     */
	    @Override
	    public View supplementaryView(CollectionView collectionView, String type, IndexPath indexPath) {
	        View result = collectionView.dequeueReusableSupplementaryViewOfKindAtIndexPath(SupplementaryViewKindHeader, indexPath);
	        
	    	ImageView imageView = (ImageView)result.findViewById(R.id.imageView);
	    	Channel channel = mChannels.get(indexPath.section());
	    	ImageLoader.getInstance().displayImage(channel.getChannelLogoUri().toString(), imageView, sImageOptions);
	    	TextView tv = (TextView)result.findViewById(R.id.channel_number);
	    	tv.setText(channel.getChannelNo());
	        
	        return result;
	    }

	    /**
	     * Only time labels need data here: their date is formatted as HH:mm in Qatar time into the
	     * label's text view, and other kinds are left as dequeued.
	     */
	    @Override
	    public void collectionViewWillApplyLayoutAttributesToView(CollectionView collectionView, LayoutAttributes layoutAttributes, View view) {
	        if(layoutAttributes instanceof DateViewLayoutAttributes) {
	            DateViewLayoutAttributes dateViewLayoutAttributes = (DateViewLayoutAttributes)layoutAttributes;
	            TextView textView = (TextView)view.findViewById(R.id.channel_name);
	            if (textView != null) {
	                String label = sDateFormat.format(dateViewLayoutAttributes.getDate());
	                textView.setText(label);
	            }
	        }
	    }

	    /**
	     * Anonymous users are sent to the login screen. Others get a detail dialog for the tapped
	     * program: watch mode offers watching, and "controle" mode offers recording when any
	     * device is known and collects the online, PVR-capable devices. When recording is offered
	     * but no device qualifies, a message is shown instead of the dialog.
	     */
	    @Override
	    public void onItemClick(CollectionView collectionView, final IndexPath indexPath) {
	        if (Profile.getCurrent().isAnonymous()) {
	            
	            MozaicGOApplication.getInstance().showLoginScreen(activity);
	        } else {
		        final Channel channel = mChannels.get(indexPath.section());
		        final Playbill playbill = (Playbill)channel.getPlaybills().get(indexPath.item());
	               
	               final GuideDetailDialog guideDetailDialog = new GuideDetailDialog();
	               final ArrayList<Device> onlineSTBs = new ArrayList<Device>();
	               if(type.contentEquals("play")) {
	                   guideDetailDialog.setWatchAvailable(true);
	               } else if (type.contentEquals("controle")) {
	                   guideDetailDialog.setRecordAvalaible(!devices.isEmpty());      
	                   // only online set-top boxes that support PVR can record
	                   for (Device d : devices) {
	                       if (d!= null) {
	                           if (d.getIsonline()!=null) {
	                               // Both the online flag and the PVR flag are tested with
	                               // CurrentlyOnTvFragment.isFlagSet; a device with either flag
	                               // null is left out.
	                               if (CurrentlyOnTvFragment.isFlagSet(d.getIsonline())) {
	                                   if (d!= null) 
	                                   { if (d.getIsSupportPVR()!=null) {
	                                       if (CurrentlyOnTvFragment.isFlagSet(d.getIsSupportPVR()))
	                                           onlineSTBs.add(d); 
	                                       }
	                                   }
	                               } 
	                           }
	                       }
	                   }                  
	               }
	               guideDetailDialog.setPlaybill(playbill);
	               guideDetailDialog.setChannel(channel);
	               
	               if (guideDetailDialog.isRecordAvalaible() && onlineSTBs.isEmpty()) {
	                   showDialogWithMessage("No Device with PVR", 8);
	               } else {
	                   guideDetailDialog.setOnClickDialogButton(new GuideDetailDialog.OnClickDialogButton() {
	                    
	                       // Builds the record dialog with the qualifying devices. Enter sends a
	                       // one-time or series request, stores its id and shows a progress dialog
	                       // until onSuccess or onError dismisses it. The record dialog opens only
	                       // when "pvr_access" is true in CryptoManager's prefs; otherwise a wait
	                       // message is shown.
	                       @Override
	                       public void onClickRecordButton(View v) {
	                           GuideRecordDialog guideRecordDialog = new GuideRecordDialog();
	                           guideRecordDialog.setChannel(channel);
	                           guideRecordDialog.setPlaybill(playbill);
	                           guideRecordDialog.setDevices(onlineSTBs);
	                           guideRecordDialog.sebEnterButtonEnabled(!onlineSTBs.isEmpty());
	                           guideRecordDialog.setRecordClickListener(new GuideRecordDialog.RecordClickListener() {
	                            
	                            @Override
	                            public void onClickEnter(Device device, Playbill playbill,
	                            		Channel channel, GuideRecordDialog.Recurrence recurrence) {
	                                if (recurrence == GuideRecordDialog.Recurrence.ONE_TIME) {
	                                    Log.e("addRecordId", "CurrentlyOnTVFragment");
	                                    addRecordId = NetworManager.getInstance().addRequest(MozaicRequestBuilder.getRecordRequest(channel, playbill, device), RequestMethod.POST, getActivity(), "AddPVR");
	                                } else if (recurrence == GuideRecordDialog.Recurrence.SERIES) {
	                                    Log.e("addSeriesRecord", "CurrentlyOnTVFragment");
	                                    addSeriesRecord = NetworManager.getInstance().addRequest(MozaicRequestBuilder.getPeriodPVRMgmtReq(channel.getMediaId(), device, playbill.getName()), RequestMethod.POST, getActivity(), "PeriodPVRMgmt");
	                                }
	                                pg = ProgressDialog.show(getActivity(), "Scheduling a record", "Please wait", true);
	                            }
	                        });
	                           CryptoManager prefsManager = CryptoManager.getInstance(MozaicGOApplication.getInstance());
	                           boolean canRecord = prefsManager.getPrefs().getBoolean("pvr_access", false);
	                           qa.MozaicGO.Android.utils.Log.d("TVGuideFragment", "can record: "+String.valueOf(canRecord));
	                           if (canRecord) {
	                               guideRecordDialog.show(getFragmentManager(), "DIALOG1");
	                           }
	                           else {
	                               SimpleOkDialog sod = new SimpleOkDialog();
	                               sod.setMessage("Mozaic Go is synchronizing your current recordings data. Please try again later.");
	                               sod.setSimpleClickListener(new SimpleOkDialog.SimpleClickListener() {
	                                
	                                @Override
	                                public void onClickOk() {
	                                    return;
	                                    
	                                }
	                            });
	                               sod.show(getFragmentManager(), "DIALOG7");
	                           }
	                           // programs without episodes can only be recorded once
	                           if (Integer.valueOf(playbill.getmSubNum())<=0) {
	                            qa.MozaicGO.Android.utils.Log.e("PLAYBILL subNum: ", playbill.getmSubNum());
	                            guideRecordDialog.adjustRecurrenceOptions(false);
	                           }
	                       }

	                       // A program that has started closes the dialog and plays from the same
	                       // section of mChannels. A future program opens the synopsis screen,
	                       // with the program passed under "ARG_PLAYBILL".
	                       @Override
	                       public void onClickWatchButton(View v) {
	                           Date now = new Date();
	                           if (playbill.getStartTime().before(now)) {
	                               guideDetailDialog.dismiss();
	                               playChannel(mChannels.get(indexPath.section()), playbill.getStartTime(), playbill.getEndTime());
	                           }
	                           else {
	                               Intent intent = new Intent(activity, TVGuideSynopsisActivity.class);
	                               intent.putExtra("ARG_PLAYBILL", playbill);
	                               startActivity(intent);
	                           }
	                       }
	                   });
	                   guideDetailDialog.show(getFragmentManager(), "DIALOG");
	               }
	        }
	    }
	    /**
	     * One-button dialog; dialogId only serves as the fragment tag.
	     */
	    private void showDialogWithMessage(String message, int dialogId) {
	        SimpleOkDialog sod = new SimpleOkDialog();
	           sod.setMessage(message);
	           sod.setSimpleClickListener(new SimpleOkDialog.SimpleClickListener() {
	            
	            @Override
	            public void onClickOk() {
	                return;
	                
	            }
	        });
	           sod.show(getFragmentManager(),String.valueOf(dialogId));
	    }
	    @Override
	    public void onSupplementaryViewClick(CollectionView collectionView, String type, IndexPath indexPath) {
	    }
	    
	    /**
	     * Feeds the layout from mChannels and the fragment's window. The current time used for the
	     * cursor is the current clock.
	     */
	    protected TVGuideLayout.Delegate mLayoutDelegate = new TVGuideLayout.Delegate() { 
	        // Item times are read from the same program lists the data source uses, so both must
	        // agree on the indexes.
	        @Override
	        public Date collectionViewStartTimeOfItemAtIndexPath(CollectionView collectionView, IndexPath indexPath) {
	            Channel channel = mChannels.get(indexPath.section());
	            Playbill playbill = (Playbill)channel.getPlaybills().get(indexPath.item());
	            return playbill.getStartTime();
	        }
	        
	        @Override
	        public Date collectionViewEndTimeOfItemAtIndexPath(CollectionView collectionView, IndexPath indexPath) {
	            Channel channel = mChannels.get(indexPath.section());
	            Playbill playbill = (Playbill)channel.getPlaybills().get(indexPath.item());
	            return playbill.getEndTime();
	        }
	        
	        @Override
	        public Date collectionViewStartTime(CollectionView collectionView) {
	            return mStartTime;
	        }
	        
	        @Override
	        public Date collectionViewEndTime(CollectionView collectionView) {
	            return mEndTime;
	        }

	        @Override
	        public Date collectionViewCurrentTime(CollectionView collectionView) {
	            return new Date();
	        }
	    };
	    
	    @Override
	    public void collectionViewDidScroll(CollectionView collectionView) {
	        if(collectionView == mCollectionView && Z_OLD_TVGuideFragment.this.isAdded()) {
	            float density = getResources().getDisplayMetrics().density;
	            if(collectionView.getCurrentOffset().x <= 0) {
	            } else if(collectionView.getCurrentOffset().x >= collectionView.getCollectionViewLayout().collectionViewBounds().x - collectionView.getWidth() / density) {
	            }
	        }
	    }
	      
	    /**
	     * Fullscreen is detected by identity with the stored fullscreen params object. Going
	     * fullscreen saves the current params first; leaving restores them, and when none were
	     * saved it goes fullscreen again. The overlay is then laid out again.
	     */
	    @Override
	    public void simplerPlayerViewRequestedToggleFullScreen(SimplePlayerView playerView) {
	        if(mPlayerContentViewFullscreenLayoutParams == null) {
	            mPlayerContentViewFullscreenLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	        }
	        if(mPlayerContentView != null) {
	            boolean isFullScreen = mPlayerContentView.getLayoutParams() == mPlayerContentViewFullscreenLayoutParams;
	            if(isFullScreen && mPlayerContentViewLayoutParams != null) {
	                mPlayerContentView.setLayoutParams(mPlayerContentViewLayoutParams);
	            } else {
	                mPlayerContentViewLayoutParams = mPlayerContentView.getLayoutParams();
	                mPlayerContentView.setLayoutParams(mPlayerContentViewFullscreenLayoutParams);
	            }
	            
	            mPlayerOverlayView.requestLayout();
	        }
	    }

	    @Override
	    public void simplePlayerViewControlsVisibilityChanged(SimplePlayerView playerView) {
	    }	
	    
	    private static final boolean D = true;

	    @Override
	    public void onError() {
	        Log.d(TAG, "onError()");
	    }

	    @Override
	    public void onCompletion() {
	        Log.d(TAG, "onCompletion()");
	    }

	    /**
	     * Routes answers by request id. The device list replaces devices, and either recording
	     * answer dismisses the progress dialog and reports the result; an id that matches none of
	     * them is ignored.
	     */
	    @Override
	    public void onSuccess(int requestId, String response) {
	        Log.d(TAG, "onSuccess()");
	        if (requestId == getDeviceId) {
	            DeviceHandler parser = new DeviceHandler();         
	            parser.parse(new StringReader(response));
	            devices = parser.getDevices();
	        }
	        if (requestId == addRecordId) {
	            Log.e("addNormalRecording", response + " ");
	            pg.dismiss();
	            showPopupIfResponseError(response);
	        }
	        if (requestId == addSeriesRecord) {
	            Log.e("addSeriesRecord", response + " ");
	            pg.dismiss();
	            showPopupIfResponseError(response);
	        }
	    }

	    /**
	     * Parses the return code of the PVR answer. "0" confirms the scheduling, and "-2" shows
	     * the description and sends the user to login. Two specific codes get their own messages,
	     * and any other code appears in a generic failure message.
	     */
	    private void showPopupIfResponseError(String response) {
	        QueryPVRHandler handler = new QueryPVRHandler();
	        handler.setContent(response);
	        handler.parse();
	        
	        qa.MozaicGO.Android.utils.Log.e("retcode LOLOLOL", handler.getRet_code());
	         
	        if (handler.getRet_code().equals("0")) {
	            qa.MozaicGO.Android.utils.Log.e("ret code " + handler.getRet_code(), "ret msg " + handler.getRet_msg());
	            final SimpleOkDialog sod = new SimpleOkDialog();
	            sod.setMessage("Your recording has been scheduled successfully!");
	            sod.setSimpleClickListener(new SimpleOkDialog.SimpleClickListener() {

	                @Override
	                public void onClickOk() {
	                }
	            });
	            sod.show(getFragmentManager(), "DIALOG3");
	        } else if (handler.getRet_code().equals("-2")) {
	        	Toast.makeText(getActivity(), handler.getDesc(), Toast.LENGTH_LONG).show();
	        	MozaicGOApplication.getInstance().showLoginScreen(getActivity());
	        } else {
	        	 qa.MozaicGO.Android.utils.Log.e("ret code " + handler.getRet_code(), "ret msg " + handler.getRet_msg());
	             final SimpleOkDialog sod = new SimpleOkDialog();
	             if (handler.getRet_code().contentEquals("85983281")) {
	                 sod.setMessage("This recording already exists");
	             } else if (handler.getRet_code().contentEquals("85983288")) {
	                 sod.setMessage("Your recording cannot be scheduled. A recording already exists at the same time.");
	             } else {
	                 sod.setMessage("Your recording cannot be scheduled. Please check the program time and your STB status.\n Error code: " + handler.getRet_code());
	             }
	             sod.setSimpleClickListener(new SimpleOkDialog.SimpleClickListener() {

	                 @Override
	                 public void onClickOk() {
	                 }
	             });
	             sod.show(getFragmentManager(), "DIALOG3");
	        }
	    }
	    
	    
	    /**
	     * Only recording requests react here: the progress dialog, if any, is dismissed and a
	     * retry message is shown, while errors for other requests are only logged.
	     */
	    @Override
	    public void onError(int id, String response) {
	        Log.d(TAG, "onError() message="+response);
	        if (id == addRecordId || id == addSeriesRecord) {
	            if (pg != null) {
	                pg.dismiss();
	            }
	            showDialogWithMessage("Your recording cannot be scheduled. Please try again later.", 9);
	        }
	    }
}
