/*
 * A custom LinearLayout that acts as an on-screen set-top-box remote. After inflation it binds
 * every button in its layout to one click handler, which maps the pressed view's id to a
 * RemoteControlKeyCode, sends that key to the application's current device, and then reports a
 * local action code to an optional OnRemoteActionListener. The target device is shared state held
 * by MozaicGOApplication: the spinner writes it when the user picks an entry, and onClick reads it
 * on every press. setAvalaibleSTB has to run before spinner selections mean anything, because
 * spinner positions index the list it stores. Channel and volume buttons also get RepeatListener
 * touch handlers that re-fire their click.
 */
package qa.MozaicGO.Android.views;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.veygo.platform.RemoteControlKeyCode;
import co.veygo.platform.RemotelyControllableDevice;

import java.util.ArrayList;
import java.util.List;

import qa.MozaicGO.Android.MozaicGOApplication;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.utils.RepeatListener;

public class RemoteControlView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Action codes handed to OnRemoteActionListener.onClickButton, one per button and numbered 0
     * to 25; they are independent of the RemoteControlKeyCode actually sent, so CODE_volinc (6)
     * goes with a RIGHT key.
     */
    public static final int CODE_chInc = 0;
    public static final int CODE_chdec = 1;
    public static final int CODE_mute = 2;
    public static final int CODE_info = 3;
    public static final int CODE_home = 4;
    public static final int CODE_back = 5;
    public static final int CODE_volinc = 6;
    public static final int CODE_volDec = 7;
    public static final int CODE_play = 8;
    public static final int CODE_scrollBac = 9;
    public static final int CODE_scrollNex = 10;
    public static final int CODE_red = 11;
    public static final int CODE_green = 12;
    public static final int CODE_yellow = 13;
    public static final int CODE_blue = 14;
    public static final int CODE_button1 = 15;
    public static final int CODE_button2 = 16;
    public static final int CODE_button3 = 17;
    public static final int CODE_button4 = 18;
    public static final int CODE_button5 = 19;
    public static final int CODE_button6 = 20;
    public static final int CODE_button7 = 21;
    public static final int CODE_button8 = 22;
    public static final int CODE_button9 = 23;
    public static final int CODE_button0 = 24;
    public static final int CODE_ok = 25;
    Button ok;
    Button chInc;
    Button chdec;
    Button mute;
    Button info;
    Button home;
    Button back;
    Button volinc;
    Button volDec;
    Button play;
    Button scrollBack;
    Button scrollNext;
    Button red;
    Button green;
    Button yellow;
    Button blue;
    Button button1;
    Button button2;
    Button button3;
    Button button4;
    Button button5;
    Button button6;
    Button button7;
    Button button8;
    Button button9;
    Button button0;
    /**
     * Devices behind the spinner; the selected spinner position is used as an index into this
     * list, so it must be the same list the adapter in setAvalaibleSTB was built over.
     */
    List<RemotelyControllableDevice> avalaibleSTB = new ArrayList<>();
    Spinner spinner;
    /**
     * Optional observer; every call to it is null-checked, so the view works without one.
     */
    OnRemoteActionListener onRemoteActionListener;
    /**
     * Kept from the constructor so onClick can look up the vibrator service.
     */
    Context context;

    public RemoteControlView(Context context) {
        super(context);
        this.context = context;
    }

    public RemoteControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Runs once the XML children exist, so findViewById can resolve them here but not in the
     * constructors; every id must be present in the layout, since a null result makes the
     * following setOnClickListener calls throw.
     */
    @Override
    protected void onFinishInflate() {
        ok = findViewById(R.id.button_ok);
        chInc = findViewById(R.id.button_next);
        chdec = findViewById(R.id.button_prev);
        mute = findViewById(R.id.button_mute);
        info = findViewById(R.id.button_info);
        home = findViewById(R.id.button_home);
        back = findViewById(R.id.button_back);
        volinc = findViewById(R.id.button_vol_up);
        volDec = findViewById(R.id.button_vol_down);
        play = findViewById(R.id.button_play_pause);
        scrollBack = findViewById(R.id.button_backward);
        scrollNext = findViewById(R.id.button_forward);

        red = findViewById(R.id.button_red);
        green = findViewById(R.id.button_green);
        yellow = findViewById(R.id.button_yellow);
        blue = findViewById(R.id.button_blue);

        button1 = findViewById(R.id.button_1);
        button2 = findViewById(R.id.button_2);
        button3 = findViewById(R.id.button_3);
        button4 = findViewById(R.id.button_4);
        button5 = findViewById(R.id.button_5);
        button6 = findViewById(R.id.button_6);
        button7 = findViewById(R.id.button_7);
        button8 = findViewById(R.id.button_8);
        button9 = findViewById(R.id.button_9);
        button0 = findViewById(R.id.button_0);
        spinner = findViewById(R.id.stbSelect);
        ok.setOnClickListener(this);
        chInc.setOnClickListener(this);
        chdec.setOnClickListener(this);
        mute.setOnClickListener(this);
        info.setOnClickListener(this);
        home.setOnClickListener(this);
        back.setOnClickListener(this);
        // Held channel/volume buttons repeat their click
        chdec.setOnTouchListener(new RepeatListener(400, 100,
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // callOnClick runs whatever click listener the button has, which is this
                        // view's onClick, so a repeat goes through the same key sending, vibration
                        // and listener report as a tap.
                        chdec.callOnClick();

                    }
                }));
        chInc.setOnTouchListener(new RepeatListener(400, 100,
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chInc.callOnClick();
                    }
                }));
        volinc.setOnTouchListener(new RepeatListener(400, 100,
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        volinc.callOnClick();
                    }
                }));
        volDec.setOnTouchListener(new RepeatListener(400, 100,
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        volDec.callOnClick();
                    }
                }));
        // callOnClick resolves the click listener at the time it is called, so attaching the
        // volume listeners here, after their repeat wrappers, still routes repeats to onClick.
        volinc.setOnClickListener(this);
        volDec.setOnClickListener(this);
        play.setOnClickListener(this);
        scrollBack.setOnClickListener(this);
        scrollNext.setOnClickListener(this);

        red.setOnClickListener(this);
        green.setOnClickListener(this);
        yellow.setOnClickListener(this);
        blue.setOnClickListener(this);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);
        // Picking an entry makes that device the application-wide current STB, which onClick reads
        // on every press, and only then tells the listener; position comes from the adapter built
        // over avalaibleSTB, so both share indexes.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MozaicGOApplication.getInstance().setCurrentSTB(avalaibleSTB.get(position));
                if (onRemoteActionListener != null) {
                    onRemoteActionListener.onChangeStb(avalaibleSTB.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        super.onFinishInflate();
    }

    /**
     * Reads the list held by MozaicGOApplication rather than the avalaibleSTB field, so it
     * reflects application state and not what was last given to setAvalaibleSTB.
     */
    public List<RemotelyControllableDevice> getAvalaibleSTB() {
        return MozaicGOApplication.getInstance().getSTBs();
    }

    /**
     * Replaces the device list and rebuilds the spinner adapter around it; the adapter ignores
     * each device's own text and labels entries only by position.
     */
    public void setAvalaibleSTB(List<RemotelyControllableDevice> avalaibleSTB) {
        this.avalaibleSTB = avalaibleSTB;
        ArrayAdapter<RemotelyControllableDevice> dataAdapter = new ArrayAdapter<RemotelyControllableDevice>(getContext(), android.R.layout.simple_spinner_dropdown_item, avalaibleSTB) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The root of the framework's dropdown item layout is a CheckedTextView, which is
                // what lets this cast hold; the closed spinner shows its label centred.
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                // Labels are 1-based: the device at position 0 reads STB 1, and the one at
                // position 2 reads STB 3.
                view.setText("STB " + (position + 1));
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // A fresh row is inflated on every call, ignoring convertView, and sized to the
                // spinner's current width and height so each dropdown row matches the closed
                // control.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_remote_control_stb_select, null);
                view.setLayoutParams(new AbsListView.LayoutParams(spinner.getWidth(), spinner.getHeight()));

                TextView text = view.findViewById(R.id.text);
                text.setText("STB " + (position + 1));
                return view;
            }
        };
        spinner.setAdapter(dataAdapter);
    }

    @Override
    public void onClick(View v) {
        // -1 marks no recognised action; it stays -1 when no device is current or the id matches
        // no case, and then the listener is not told.
        int code = -1;
        RemotelyControllableDevice workingDevice = MozaicGOApplication.getInstance().getCurrentSTB();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        Log.d("Veygo", "device is " + workingDevice);

        // The 300 ms vibration happens on every click, including repeats from a held button and
        // presses made while no device is selected.
        vibrator.vibrate(300);
        if (workingDevice != null) {
            // The mapping does not follow the button names: channel up/down send UP/DOWN, volume
            // up/down send RIGHT/LEFT, and home sends PORTAL; for example, a tap on
            // button_vol_down sets code 7 and sends LEFT.
            switch (v.getId()) {
                case R.id.button_ok:
                    code = CODE_ok;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.ENTER);
                    break;
                case R.id.button_next:
                    code = CODE_chInc;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.UP);
                    break;
                case R.id.button_prev:
                    code = CODE_chdec;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.DOWN);

                    break;
                case R.id.button_vol_down:
                    code = CODE_volDec;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.LEFT);

                    break;
                case R.id.button_vol_up:
                    code = CODE_volinc;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.RIGHT);

                    break;
                case R.id.button_mute:
                    code = CODE_mute;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.MUTE);

                    break;
                case R.id.button_info:
                    code = CODE_info;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.INFO);

                    break;
                case R.id.button_home:
                    code = CODE_home;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.PORTAL);
                    break;
                case R.id.button_back:
                    code = CODE_back;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.BACK);

                    break;
                case R.id.button_play_pause:
                    code = CODE_play;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.PAUSEPLAY);

                    break;
                case R.id.button_forward:
                    code = CODE_scrollNex;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.FASTFORWARD);

                    break;
                case R.id.button_backward:
                    code = CODE_scrollBac;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.FASTREWIND);

                    break;
                case R.id.button_red:
                    code = CODE_red;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.RED);

                    break;
                case R.id.button_yellow:
                    code = CODE_yellow;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.YELLOW);

                    break;
                case R.id.button_green:
                    code = CODE_green;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.GREEN);

                    break;
                case R.id.button_blue:
                    code = CODE_blue;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.BLUE);

                    break;
                case R.id.button_1:
                    code = CODE_button1;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM1);
                    break;
                case R.id.button_2:
                    code = CODE_button2;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM2);

                    break;
                case R.id.button_3:
                    code = CODE_button3;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM3);

                    break;
                case R.id.button_4:
                    code = CODE_button4;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM4);

                    break;
                case R.id.button_5:
                    code = CODE_button5;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM5);

                    break;
                case R.id.button_6:
                    code = CODE_button6;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM6);

                    break;
                case R.id.button_7:
                    code = CODE_button7;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM7);

                    break;
                case R.id.button_8:
                    code = CODE_button8;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM8);

                    break;
                case R.id.button_9:
                    code = CODE_button9;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM9);

                    break;
                case R.id.button_0:
                    code = CODE_button0;
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM0);
                    break;
            }
        }
        // Reported after the key was sent, with the CODE_ constant rather than the key code.
        if (onRemoteActionListener != null && code != -1) {
            onRemoteActionListener.onClickButton(v, code);
        }


    }

    public void changeSTB(String newSTB) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.button_vol_down:
                new RepeatListener(400, 100, this);
                break;
            case R.id.button_vol_up:
                new RepeatListener(400, 100, this);
                break;
        }
        return false;
    }


    /**
     * Callbacks for a host screen: onClickButton after a key was sent, carrying one of the CODE_
     * values, and onChangeStb after the spinner has already stored the new current device in the
     * application.
     */
    public interface OnRemoteActionListener {
        void onClickButton(View v, int actionCode);

        void onChangeStb(RemotelyControllableDevice stb);
    }
}
