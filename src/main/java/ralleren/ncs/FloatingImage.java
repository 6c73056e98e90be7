/*
 * Shows the soft meter as a draggable overlay window on top of other apps, mirroring the state
 * held in static fields of TaxiPlexer and its current trip. The constructor inflates the layout,
 * copies the current checkbox, toggle and status values, wires listeners and adds the view to the
 * WindowManager; it needs TaxiPlexer.currentTrip to be set and the activity to be a TaxiPlexer.
 * Most overlay controls only forward clicks to the matching buttons on the main screen. forHire,
 * hired, timeOff and meterOff write the same flags to both TaxiPlexer and the trip's soft meter
 * and reset the toggles, while updateFareInfo pushes fare, extras, distance and elapsed time text.
 */
package ralleren.ncs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import ralleren.regencycab.R;

import java.text.DecimalFormat;
import java.util.Locale;

public class FloatingImage extends RelativeLayout implements
        View.OnTouchListener, View.OnClickListener {

    private TextView fareVal, extrasVal, softMetertime, softMeterdistance;
    private ImageView addimage, subimage;
    private ToggleButton meterOnBtn, timeOffBtn;
    private TextView meterStatus;
    WindowManager windowManager;
    /**
     * params holds the overlay's window layout; onTouch points paramsF at the same object, so drag
     * changes stay in params.
     */
    WindowManager.LayoutParams params, paramsF;
    GestureDetector gestureDetector;
    View softmeterGUI;

    /**
     * Window x and y at the last ACTION_DOWN, used as the start point for the drag.
     */
    int initialX;

    int initialY;

    /**
     * Raw screen coordinates of the finger at the last ACTION_DOWN.
     */
    float initialTouchX;

    float initialTouchY;
    final DecimalFormat dFormat = new DecimalFormat("0.00");
    LinearLayout custom_extras_ll;
    CheckBox stop_time_chkbox, flat_fare_chkbox;
    /**
     * Cast to TaxiPlexer for the extras dialog and toasts, so it must be that activity.
     */
    private Activity activity;

    @SuppressLint("SetTextI18n")
    public FloatingImage(final Activity context, double initialExtra) {
        super(context);

        // Any failure during setup lands in the catch below, and the window is added only if every
        // earlier step succeeds.
        try {
            this.setOnTouchListener(this);

            activity = context;
            LayoutInflater.from(activity).inflate(
                    R.layout.softmeter_floating, this, true);
            fareVal = findViewById(R.id.fareValue);
            extrasVal = findViewById(R.id.extrasValue);
            @SuppressLint({"LocalSuppress", "SetTextI18n"}) TextView tv_Surcharge_floating = findViewById(R.id.tv_Surcharge_floating);

            // Two decimals in US locale, so 2.5 shows as "2.50" whatever the device language.
            tv_Surcharge_floating.setText(String.format(Locale.US, "%.2f", initialExtra));
            softMetertime = findViewById(R.id.tvTimeValue);
            softMeterdistance = findViewById(R.id.tvDistanceValue);
            custom_extras_ll = findViewById(R.id.custom_extras_ll);
            flat_fare_chkbox = findViewById(R.id.flat_fare_chkbox);
            stop_time_chkbox = findViewById(R.id.stop_time_chkbox);

            // controls whether trip time keeps ticking
            stop_time_chkbox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton chkbox,
                                                     boolean ischecked) {
                            try {

                                // Writes the box straight into the current trip's soft meter; if
                                // there is no current trip, the exception is only printed.
                                TaxiPlexer.currentTrip.softmeter.isTimeTickAllowed = stop_time_chkbox.isChecked();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // Set after the listener is attached, so a change here runs the listener, which writes
            // back the same value.
            stop_time_chkbox
                    .setChecked(TaxiPlexer.currentTrip.softmeter.isTimeTickAllowed);

            flat_fare_chkbox.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (flat_fare_chkbox.isChecked()) {
                        // When checked, the fare field shows estimatedCost for fixed-fare trips
                        // and flatFare_softMeter otherwise; unchecking leaves the shown fare until
                        // the next updateFareInfo.
                        fareVal.setText((TaxiPlexer.currentTrip.isFixedFare ? TaxiPlexer.currentTrip.estimatedCost : TaxiPlexer.currentTrip.flatFare_softMeter));

                    }

                    TaxiPlexer.currentTrip.chargeFlatFare = flat_fare_chkbox.isChecked();

                }
            });

            // setChecked does not fire an OnClickListener, so the fare text is not changed while
            // building the view.
            flat_fare_chkbox.setChecked(TaxiPlexer.currentTrip.chargeFlatFare);

            custom_extras_ll.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((TaxiPlexer) activity).showExtrasDialog();

                }
            });

            meterStatus = findViewById(R.id.meterState_Floating);
            // Copies the main screen's status text; the toggle listeners below decide by comparing
            // against this text.
            meterStatus.setText(TaxiPlexer.meterStatus.getText());

            addimage = findViewById(R.id.add);
            subimage = findViewById(R.id.sub);
            meterOnBtn = findViewById(R.id.hiredButton_Floating);
            timeOffBtn = findViewById(R.id.timeOffButton_Floating);

            // Set before the listener at the next statement is attached, so this initial state
            // forwards no click to the main screen.
            if (TaxiPlexer.currentTrip.softmeter.isSoftMeterTimedOFF) {
                timeOffBtn.setChecked(true);// isTimeOFF = true in the SoftMeter
            } else {
                timeOffBtn.setChecked(false);

            }

            timeOffBtn
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {


                            // Without a current trip the overlay removes itself.
                            if (TaxiPlexer.currentTrip == null) {
                                destroy();
                            } else {

                                // Only while the meter is on, a toggle here forwards a click to
                                // the main screen's time-off button; the toggle's own checked
                                // value is not read.
                                if (TaxiPlexer.currentTrip.softmeter.isSoftMeterMON) {

                                    if (TaxiPlexer.currentTrip.softmeter.isSoftMeterTimedOFF && (meterStatus.getText().toString().contains(getResources().getString(R.string.TimeOFF)))) {
                                        buttonView.setTextColor(Color.BLACK);
                                    }

                                    TaxiPlexer.timeOffBtn.performClick();
                                }
                            }
                        }
                    });

            // Also set before its listener is attached, so no click is forwarded.
            if (TaxiPlexer.currentTrip.softmeter.isSoftMeterMON) {
                meterOnBtn.setChecked(true);
            } else {
                meterOnBtn.setChecked(false);
            }

            meterOnBtn
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {

                            // Forwards to the main meter button when the status contains the
                            // time-off text or equals "FOR HIRE". Otherwise, when switched on
                            // while the status contains "Hired", the button is locked as
                            // unclickable; for example, status "Hired" plus a tap takes the second
                            // branch.
                            if ((meterStatus.getText().toString().contains(getResources().getString(R.string.TimeOFF)) || meterStatus.getText().toString().equalsIgnoreCase("FOR HIRE"))) {
                                TaxiPlexer.meterOnBtn.performClick();

                            } else if (isChecked && (meterStatus.getText().toString().contains(getResources().getString(R.string.TimeOFF)) || meterStatus.getText().toString().contains("Hired"))) {
                                buttonView.setTextColor(Color.BLACK);
                                buttonView.setClickable(false);

                            }
                        }
                    });

            addimage.setOnClickListener(this);
            subimage.setOnClickListener(this);

            gestureDetector = new GestureDetector(activity,
                    new GestureListener(this));
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

            int layoutFlag;
            // On Android O and later, TYPE_APPLICATION_OVERLAY is used once overlay drawing is
            // granted, otherwise TYPE_PHONE; if addView is refused, the catch block handles the
            // window-type error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Settings.canDrawOverlays(activity)) {
                    layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else {
                layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // The 1x1 size and the flags given here are replaced by the assignments that follow.
            this.params = new WindowManager.LayoutParams(
                    1, 1,
                    layoutFlag,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );


            // The overlay never takes key focus, so the app beneath keeps keyboard input.
            this.params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            // x and y are offsets from the top-centre anchor, starting 10 pixels below the top;
            // dragging changes both.
            this.params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            this.params.windowAnimations = android.R.style.Animation_Toast;
            this.params.x = 0;
            this.params.y = 10;
            this.params.width = WindowManager.LayoutParams.MATCH_PARENT;
            this.params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;

            // The overlay becomes visible only here; destroy removes it.
            windowManager.addView(this, this.params);

        } catch (Exception e) {
            String error = "[Exception in FloatingImage:] \n[" + e.getMessage() + "]";
            // Only the window-type permission failure opens the overlay settings screen, with
            // request code OVERLAY_PERMISSION_REQUEST. Other errors are shown as a toast.
            if (error.contains("permission denied for window type")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                    context.startActivityForResult(intent, TaxiPlexer.OVERLAY_PERMISSION_REQUEST);

                }
            } else {
                ((TaxiPlexer) activity).showToast(error);
            }
        }

    }

    /**
     * Builds a bare view with no inflated layout, listeners or window; only the activity
     * constructor sets up the overlay.
     */
    public FloatingImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getFareVal() {
        return fareVal.getText().toString();
    }

    /**
     * Drags the window: ACTION_DOWN records the window and finger positions, and each ACTION_MOVE
     * sets the new position to the start plus the finger's travel. With a start at x=0, y=10 and
     * the finger moving from (200,300) to (260,350), the window goes to x=60, y=60. Returning
     * false leaves the event unconsumed.
     */
    public boolean onTouch(View v, MotionEvent event) {

        gestureDetector.onTouchEvent(event);
        paramsF = params;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                paramsF = params;
                initialX = paramsF.x;
                initialY = paramsF.y;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                paramsF.x = initialX
                        + (int) (event.getRawX() - initialTouchX);
                paramsF.y = initialY
                        + (int) (event.getRawY() - initialTouchY);

                windowManager.updateViewLayout(this, paramsF);
                break;
        }
        return false;

    }

    /**
     * The plus and minus images forward to the main screen's own add and sub images.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add) {

            TaxiPlexer.addimage.performClick();

        } else if (id == R.id.sub) {
            TaxiPlexer.subimage.performClick();
        }
    }

    /**
     * Claims each down event so the detector keeps getting the gesture, and stores the view in
     * softmeterGUI; the other callbacks do nothing, and onTouch ignores the detector's result.
     */
    @SuppressWarnings("unused")
    private class GestureListener extends
            GestureDetector.SimpleOnGestureListener {
        public GestureListener(View view) {
            softmeterGUI = view;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            return true;
        }
    }

    /**
     * May be called when the view is not attached; a failure to remove it is only printed.
     */
    public void destroy() {
        try {
            if (windowManager != null) {
                windowManager.removeView(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each chained assignment keeps the TaxiPlexer flag and the trip's soft meter flag equal. In
     * the for-hire state only the meter-on toggle is clickable.
     */
    public void forHire() {
        TaxiPlexer.currentTrip.softmeter.isSoftMeterTimedOFF = TaxiPlexer.isSoftMeterTimedOFF = false;

        TaxiPlexer.currentTrip.softmeter.isSoftMeterMON = TaxiPlexer.isSoftMeterMON = false;

        timeOffBtn.setText(getResources().getString(R.string.TimeOFF));
        meterOnBtn.setText(getResources().getString(R.string.MeterON));

        timeOffBtn.setTextColor(Color.BLACK);
        meterOnBtn.setTextColor(Color.BLACK);

        timeOffBtn.setChecked(false);
        timeOffBtn.setClickable(false);
        meterOnBtn.setChecked(false);
        meterOnBtn.setClickable(true);
        meterStatus.setText("FOR HIRE");
    }

    /**
     * Locks meter-on, enables time-off, sets the "Hired" status that the toggle listeners test,
     * and then starts the trip's fare calculation.
     */
    public void hired() {

        TaxiPlexer.currentTrip.softmeter.isSoftMeterMON = TaxiPlexer.isSoftMeterMON = true;

        TaxiPlexer.currentTrip.softmeter.isSoftMeterTimedOFF = TaxiPlexer.isSoftMeterTimedOFF = false;
        meterStatus.setText("Hired");
        meterOnBtn.setChecked(true);
        meterOnBtn.setClickable(false);
        meterOnBtn.setTextColor(Color.BLACK);

        meterOnBtn.setText(getResources().getString(R.string.MeterON));

        timeOffBtn.setChecked(false);
        timeOffBtn.setClickable(true);

        timeOffBtn.setText(getResources().getString(R.string.TimeOFF));
        timeOffBtn.setTextColor(Color.BLACK);
        TaxiPlexer.currentTrip.softmeter.startFareCalculation();
    }

    /**
     * Leaves isSoftMeterMON unchanged and makes meter-on clickable again, so a tap on it forwards
     * to the main screen's meter button.
     */
    public void timeOff() {

        TaxiPlexer.currentTrip.softmeter.isSoftMeterTimedOFF = TaxiPlexer.isSoftMeterTimedOFF = true;
        meterOnBtn.setChecked(true);
        meterOnBtn.setClickable(true);

        timeOffBtn.setChecked(true);
        timeOffBtn.setTextColor(Color.BLACK);
        meterStatus.setText(getResources().getString(R.string.TimeOFF));

    }

    /**
     * Both toggles end unchecked and unclickable.
     */
    public void meterOff() {

        TaxiPlexer.currentTrip.softmeter.isSoftMeterTimedOFF = TaxiPlexer.isSoftMeterTimedOFF = false;

        TaxiPlexer.currentTrip.softmeter.isSoftMeterMON = TaxiPlexer.isSoftMeterMON = false;

        timeOffBtn.setText(getResources().getString(R.string.TimeOFF));
        meterOnBtn.setText(getResources().getString(R.string.MeterON));

        timeOffBtn.setTextColor(Color.BLACK);
        meterOnBtn.setTextColor(Color.BLACK);
        meterStatus.setText(getResources().getString(R.string.MeterOFF));

        meterOnBtn.setChecked(false);
        meterOnBtn.setClickable(false);
        timeOffBtn.setChecked(false);
        timeOffBtn.setClickable(false);
    }

    /**
     * Matches "Hired" or "Time Off" ignoring case; any other value changes nothing. The parameter
     * hides the meterStatus field of the same name.
     */
    public void updateFloatingGUI(String meterStatus) {
        try {
            if (meterStatus.equalsIgnoreCase("Hired")) {
                extrasVal.setText(TaxiPlexer.MeterExtras);
                hired();
            } else if (meterStatus.equalsIgnoreCase("Time Off")) {
                extrasVal.setText(TaxiPlexer.MeterExtras);
                timeOff();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateFareInfo(double fare, double tripTotalDistance, double tripTotalTime) {
        try {
            // The fare and extras text are read from TaxiPlexer.MeterFare and MeterExtras;
            // distance is shown with two decimals.
            fareVal.setText(TaxiPlexer.MeterFare);
            extrasVal.setText(TaxiPlexer.MeterExtras);
            softMeterdistance.setText(String.format(Locale.US, "%.2f", tripTotalDistance));
            // Minutes become whole seconds: 75.5 gives 4530 s, so hour 1, minute 15, second 30,
            // shown as "01:15:30"; 12.25 gives 735 s, shown as "12:15" because the hour is zero.
            double doubleTime = tripTotalTime * 60;

            int second = ((int) doubleTime % 60);
            int minute = (((int) doubleTime / 60) % 60);
            int hour = ((int) doubleTime / 3600);

            softMetertime.setText((hour > 0 ? (String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second)) : (String.format("%02d", minute) + ":" + String.format("%02d", second))));
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
