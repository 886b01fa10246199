/*
 * Drives a horizontal carousel of trailers in which only the selected position plays video and
 * every other position shows its poster. Each getView call inflates a fresh row and passes touches
 * on to the parent HorizontalListView. When a trailer ends or fails, the adapter asks the
 * SelectionChangeListener to scroll to the next position, wrapping to 0 after the last. When the
 * following Vod has no play URL yet, a message carrying that position is sent to the handler ahead
 * of time.
 */
package qa.MozaicGO.Android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.util.List;

import qa.MozaicGO.Android.LgyPlayerActivity;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.views.SimplePlayerView;

public class MyTrailerAdapter extends ArrayAdapter<Vod> {

    private static final String TAG = "MyTrailerAdapter";
    /**
     * Created on the thread that builds the adapter; the three-argument constructor replaces it
     * with the caller's handler.
     */
    private Handler handlerTrailer = new Handler();
    private String videoUrl = "http://203.0.113.10/88888888/16/20141118/268451411/index.m3u8?zoneoffset=180&servicetype=0&icpid=&accounttype=1&limitflux=-1&limitdur=-1&accountinfo=ACCOUNT_INFO_PLACEHOLDER&GuardEncType=2";
    private String videoUrl2 = "http://203.0.113.10/88888888/16/20150607/268455662/index.m3u8?zoneoffset=180&servicetype=0&icpid=&accounttype=1&limitflux=-1&limitdur=-1&accountinfo=ACCOUNT_INFO_PLACEHOLDER&GuardEncType=2";
    private Activity mActivity;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first item plays until the selection changes.
     */
    private int selectedItem;
    private int width;
    private int height;

    private SelectionChangeListener selectionChangeListener;

    public MyTrailerAdapter(Activity context, List<Vod> objects) {
        // The resource id is 0 because getView inflates its own layout.
        super(context, 0, objects);
        mActivity = context;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.noimage)
                .showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage)
                .cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true).build();
        inflater = LayoutInflater.from(context);
    }

    public MyTrailerAdapter(Activity context, List<Vod> objects, Handler handlerTrailerUrl) {
        super(context, 0, objects);
        mActivity = context;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.noimage)
                .showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage)
                .cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true).build();
        inflater = LayoutInflater.from(context);
        handlerTrailer =  handlerTrailerUrl;
    }

    public MyTrailerAdapter.SelectionChangeListener getSelectionChangeListener() {
        return selectionChangeListener;
    }

    public void setSelectionChangeListener(MyTrailerAdapter.SelectionChangeListener selectionChangeListener) {
        this.selectionChangeListener = selectionChangeListener;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        // The old index is captured before it is overwritten so the listener receives both values.
        // Only the listener is told of the change; the adapter itself requests no redraw.
        int perviewId = this.selectedItem;
        this.selectedItem = selectedItem;
        if(selectionChangeListener != null){
            selectionChangeListener.onChangeSelection(selectedItem, perviewId);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        Vod vod = getItem(position);
        // Prefetch step: if the next Vod's play URL is null or empty, a message is sent with what
        // 0 and arg1 set to the next position. Rendering position 3 while item 4 lacks a URL sends
        // arg1 4. The message is sent again on every redraw until that URL is filled in.
        if(position + 1<getCount()) {
            Vod vodNext = getItem(position + 1);
            if(null==vodNext.getPlayUrl() || vodNext.getPlayUrl().length()<1) {
                Log.d(TAG, "getView() next vod.name=" + vodNext.getName());
                Log.d(TAG, "getView() next vod.url=" + vodNext.getPlayUrl());
                handlerTrailer.obtainMessage(0, position + 1, 0).sendToTarget();
            }
        }
        Log.d(TAG, "getView() " + position + " selectedItem=" + selectedItem+ " url=" + vod.getPlayUrl());

        // A new view is inflated on every call and convertView is ignored, so each row has its own
        // player. With a null root, the layout params from the XML root are dropped, which is why
        // they are set explicitly below.
        View view = inflater.inflate(R.layout.adaptrer_carusel_player, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        width = (int) getContext().getResources().getDimension(R.dimen.carrousel_item_width);
        height = (int) getContext().getResources().getDimension(R.dimen.carrousel_item_height);
        final SimplePlayerView playerView = (SimplePlayerView)view.findViewById(R.id.player);
        final TextView textView = (TextView)view.findViewById(R.id.titleTextView);
        // Fixes the row height at 380 pixels and wraps the width.
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                380));

        // A short tap opens the element; every touch is also passed on to the list so it can scroll.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            // Holds the time of the last down event; -1 before any touch.
            long click = -1;

            public boolean onTouch(View v, MotionEvent event) {

                Log.i("Touch", "touch " + click + " " + event.getAction() + " " + (System.currentTimeMillis() - click));
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    click = System.currentTimeMillis();
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {


                    // An up event within 150 ms of the down counts as a tap. For example, up at
                    // 120 ms after down calls onClickElement. The listener is called here without
                    // a null check, so it must be set before any tap arrives.
                    if (System.currentTimeMillis() - click < 150) {
                        selectionChangeListener.onClickElement(vod, v);
                    }
                }

                ((HorizontalListView) parent).getOnTouchListener().onTouch(v, event);

                // Returning true consumes the event, so the touched view's own touch handling does
                // not run as well.
                return true;
            }
        };

        // The same listener goes on the overlay, the player and the image, so a touch anywhere in
        // the cell behaves the same way.
        playerView.getSurfaceOverlay().setOnTouchListener(onTouchListener);

        playerView.setListener(new SimplePlayerView.Listener() {
            @Override
            public void simplerPlayerViewRequestedToggleFullScreen(SimplePlayerView playerView) {
                // Full screen opens LgyPlayerActivity with this Vod and the trailer flag, then
                // pauses the inline player.
                Intent intent = new Intent(MyTrailerAdapter.this
                        .getContext(), LgyPlayerActivity.class);

                intent.putExtra("episode", vod);
                intent.putExtra("isTrailer", true);
                MyTrailerAdapter.this
                        .getContext().startActivity(intent);
                playerView.pause();

            }

            @Override
            public void simplePlayerViewControlsVisibilityChanged(
                    SimplePlayerView playerView) {

            }

            // onError and onCompletion move on in the same way: the last position wraps to 0, and
            // any other position advances by one. With 5 items, position 4 scrolls to 0 and
            // position 2 scrolls to 3.
            @Override
            public void onError() {
                Log.d(TAG, "onError()");
                if (selectionChangeListener != null) {
                    if (position + 1 == MyTrailerAdapter.this.getCount()) {
                        Log.i("change", "0");
                        selectionChangeListener.scroll(0);
                    } else {
                        Log.i("change", position + "1");
                        selectionChangeListener.scroll(position + 1);
                    }
                }
            }

            @Override
            public void onCompletion() {
                Log.d(TAG, "onCompletion()");
                if (selectionChangeListener != null) {
                    if (position + 1 == MyTrailerAdapter.this.getCount()) {
                        Log.i(TAG, "onCompletion() change=" + 0);
                        selectionChangeListener.scroll(0);
                    } else {
                        Log.i(TAG, "onCompletion() change=" + position + "1");
                        selectionChangeListener.scroll(position + 1);
                    }
                }
            }
        });

        playerView.setOnTouchListener(onTouchListener);
        imageView.setOnTouchListener(onTouchListener);
        // Only the selected position shows its title and the player instead of the poster.
        if(position == selectedItem){

            textView.setText(vod.getName());

            playerView.setRefreshListener(new SimplePlayerView.RefreshListener() {
                @Override
                public void refresh(int millisecond) {

                    if((millisecond < 3000) && (millisecond != 0)) {
                        if (selectionChangeListener != null) {
                            if (position + 1 == MyTrailerAdapter.this.getCount()) {
                            } else {
                            }
                        } else {
                        }
                    }
                }
            });

            imageView.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            // A null play URL, or one shorter than 4 characters, is treated as missing.
            if(null!=vod.getPlayUrl() && vod.getPlayUrl().length()>=4) {
                playerView.prepare();
                Log.d(TAG, "getView() start player");
                try {
                    playerView.loadVideoAtURL(vod.getPlayUrl(), vod.getName(), 4);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A load failure advances the carousel the same way onError does.
                    if (selectionChangeListener != null) {
                        selectionChangeListener.scroll(position + 1 == getCount() ? 0 : position + 1);
                    }
                }
            }
            else{
                // With no usable URL, the selection skips to the next position, or back to 0 from
                // the last one.
                if(position + 1<getCount())
                {
                    setSelectedItem(position + 1);
                }
                else
                {
                    setSelectedItem(0);
                }
            }
        }
        else {

            // A non-selected position shows its poster, and the player is hidden and paused so
            // only one trailer plays.
            imageView.setBackgroundResource(R.drawable.shadow);
            textView.setText(vod.getName());

            imageView.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            playerView.pause();
            imageView.setBackgroundResource(R.drawable.shadow);
            imageLoader.displayImage(vod.getPoster(), imageView, options);
        }
        return view;
    }

    /**
     * Receives selection changes with their previous index, short taps on an element, and scroll
     * requests from playback end, errors and load failures.
     */
    public static interface SelectionChangeListener{

        void onChangeSelection(int selectedItem, int previousIndex);
        void onClickElement(Vod vod, View view);
        void scroll(int selectedItem);

    }
}
