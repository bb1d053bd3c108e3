/*
 * Lets the user adjust the video output range by moving a red frame's top-left and bottom-right
 * edges with the D-pad. It then applies the frame as the new range, or puts back the range read at
 * the first resume. Edge fields are in output-format pixels; they are scaled to the 1280x720
 * drawing space before ScreenSizeSettingsView draws them and before the button layout is padded to
 * fit inside the frame. Back opens a yes/no dialog whose answer goes through doSave and a delayed
 * mHandler message. Both answers then start FTIWizard at its network intro and finish this
 * activity. onPause drops any pending handler message.
 */
package net.pelbetro.fti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.innoapi.InnoControlApi;
import android.os.Bundle;
import android.os.DisplayManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user shrink the video output frame by moving its top-left and bottom-right corners,
 * then either applies the new range through DisplayManager or restores the old one. Edge fields
 * are in output-format pixels (VIDEO_WIDTH x VIDEO_HEIGHT).
 */
public class ScreenSizeSettings extends Activity {
	private static final String LOG_TAG = "ScreenSizeSettingsActivity";
	private static final boolean LOGD = false;
	private static final boolean LOGD_KEY = false;
	private static final int FOCUS_TOP_LEFT = 1;
	private static final int FOCUS_BOTTOM_RIGHT = 2;
	private static final int MSG_OFFSET_INIT = 0;
	private static final int MSG_OFFSET_SAVE = 1;
	private static final int MSG_OFFSET_RESTORE = 2;
	/**
	 * Size of the drawing space that every edge value is scaled into before it reaches the layout
	 * or the frame view.
	 */
	public final static int OSD_WIDTH = 1280;
	public final static int OSD_HEIGHT = 720;
	public final static int WIDTH_1080P = 1920;
	public final static int HEIGHT_1080P = 1080;

	public final static int WIDTH_720P = 1280;
	public final static int HEIGHT_720P = 720;

	public final static int WIDTH_576P = 720;
	public final static int HEIGHT_576P = 576;

	public final static int WIDTH_480P = 720;
	public final static int HEIGHT_480P = 480;

	public final static int TOP_1080P = 0;
	public final static int LEFT_1080P = 0;
	public final static int TOP_720P = 0;
	public final static int LEFT_720P = 0;
	public final static int TOP_576P = 0;
	public final static int LEFT_576P = 0;
	public final static int TOP_480P = 0;
	public final static int LEFT_480P = 0;

	public final static int ICON_IME_SIZE = 104;
	/**
	 * Frame stroke width. Edges are kept LINETHICK inside the output range, and onResume and the
	 * save step convert between the two.
	 */
	public static final int LINETHICK = 4;

	/**
	 * Static, so every instance shares them. getMaxRangeByFmt overwrites both from the current
	 * output format in each onCreate, and all scaling divides by them.
	 */
	public static int VIDEO_WIDTH = WIDTH_1080P;
    public static int VIDEO_HEIGHT = HEIGHT_1080P;

    /**
     * Values compared against DisplayManager.getFmt(). Only the ones named in getMaxRangeByFmt get
     * their own size; all others fall to the 1080p default.
     */
    public static final int ENC_FMT_1080P_60 = 0;
    public static final int ENC_FMT_1080P_50 = 1;
    public static final int ENC_FMT_1080P_30 = 2;
    public static final int ENC_FMT_1080P_25 = 3;
    public static final int ENC_FMT_1080P_24 = 4;
    public static final int ENC_FMT_1080i_60 = 5;
    public static final int ENC_FMT_1080i_50 = 6;
    public static final int ENC_FMT_720P_60 = 7;
    public static final int ENC_FMT_720P_50 = 8;
    public static final int ENC_FMT_576P_50 = 9;
    public static final int ENC_FMT_480P_60 = 10;

    public static final int ENC_FMT_PAL = 11;
    public static final int ENC_FMT_PAL_N = 12;
    public static final int ENC_FMT_PAL_Nc = 13;
    public static final int ENC_FMT_NTSC = 14;
    public static final int ENC_FMT_NTSC_J = 15;
    public static final int ENC_FMT_NTSC_PAL_M = 16;

    public static final int ENC_FMT_SECAM_SIN = 17;
    public static final int ENC_FMT_SECAM_COS = 18;

    public static final int ENC_FMT_861D_640X480_60 = 19;

    public static final int ENC_FMT_VESA_800X600_60 = 20;
    public static final int ENC_FMT_VESA_1024X768_60 = 21;
    public static final int ENC_FMT_VESA_1280X720_60 = 22;
    public static final int ENC_FMT_VESA_1280X800_60 = 23;
    public static final int ENC_FMT_VESA_1280X1024_60 = 24;
    public static final int ENC_FMT_VESA_1366X768_60 = 25;
    public static final int ENC_FMT_VESA_1440X900_60 = 26;
    public static final int ENC_FMT_VESA_1440X900_60_RB = 27;
    public static final int ENC_FMT_VESA_1600X1200_60 = 28;
    public static final int ENC_FMT_VESA_1920X1080_60 = 29;
    public static final int ENC_FMT_VESA_1920X1200_60 = 30;
    public static final int ENC_FMT_VESA_2048X1152_60 = 31;

    public static final int ENC_FMT_VESA_CUSTOMER_DEFINE = 32;

	private Button mbtn_TOP_LEFT;
	private Button mbtn_BOTTOM_RIGHT;
	
	private ImageView mImg_Confirm;
	/**
	 * Built once in onCreate and not cancelable, so only its yes or no button closes it.
	 */
	private AlertDialog mSaveDialog;

	private LinearLayout mLinearLayout;
	private LinearLayout mInfoLinearLayout;
	private ScreenSizeSettingsView mScreenSizeSettingsView;

	private DisplayManager mDisplayManager;
	public Toast mToast;

	/**
	 * True only after a corner button is clicked; only then do D-pad keys move edges. A click
	 * toggles it, and any focus change on either button clears it.
	 */
	private boolean isScaleMode = false;
	/**
	 * How far in output pixels each corner may travel inward, a tenth of the format width and
	 * height; at 1080p these are 192 and 108.
	 */
	private int mHorOffset = 0;
	private int mVerOffset = 0;
	/**
	 * Frame edges in output pixels. Right and bottom are absolute edges, not spans.
	 */
	private int mLeft = 0;
	private int mTop = 0;
	private int mRight = 0;
	private int mBottom = 0;
	
	private InnoControlApi mInnoControlApi;
	/**
	 * Range read at the first onResume, with right and bottom turned into absolute edges. It stays
	 * null until then and is what the no answer restores.
	 */
	private Rectangle originalRange;
	
	/**
	 * Runs the three delayed steps: init after each resume, and save or restore after the dialog
	 * answer.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OFFSET_INIT:
				// Opens the output to the full format size for editing. The range in use before
				// this is already kept in originalRange.
				mDisplayManager.setOutRange(0, 0, VIDEO_WIDTH, VIDEO_HEIGHT);
				mLinearLayout.setVisibility(View.VISIBLE);
				// After a pause and resume the frame view is already on screen.
				if (mScreenSizeSettingsView.getParent() == null)
					addContentView(mScreenSizeSettingsView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				
				doInvalidate();
				break;
			case MSG_OFFSET_SAVE:
				// Turns the edges back into left, top and span, moving each edge LINETHICK outward
				// from the drawn line. For example, mLeft 100, mTop 60, mRight 1820 and mBottom 1020
				// give (96, 56, 1728, 968).
				mDisplayManager.setOutRange(mLeft-LINETHICK, mTop-LINETHICK, mRight-mLeft+2*LINETHICK, mBottom-mTop+2*LINETHICK);
				Log.v(LOG_TAG,String.format("save LEFT: %d, TOP: %d, WIDTH: %d, HEIGHT: %d\n", mLeft-LINETHICK, mTop-LINETHICK, mRight-mLeft+2*LINETHICK, mBottom-mTop+2*LINETHICK));
				
				// Both answers lead to the same wizard step, and finish removes this activity from
				// the back stack.
				Intent intent = new Intent(getApplicationContext(), FTIWizard.class);
				intent.putExtra("WIZARDLAYOUT", FTIWizard.WIZARD_NETWORK_INTRO);
				startActivity(intent);				
				finish();
				break;
			case MSG_OFFSET_RESTORE:
				// originalRange holds right and bottom edges, so subtracting left and top gives
				// back exactly the right and bottom fields read in onResume.
				mDisplayManager.setOutRange(originalRange.left, originalRange.top, originalRange.right-originalRange.left, originalRange.bottom-originalRange.top);
				Log.v(LOG_TAG,String.format("restore LEFT: %d, TOP: %d, WIDTH: %d, HEIGHT:%d\n", originalRange.left, originalRange.top, originalRange.right-originalRange.left, originalRange.bottom-originalRange.top));
	
				Intent intent2 = new Intent(getApplicationContext(), FTIWizard.class);
				intent2.putExtra("WIZARDLAYOUT", FTIWizard.WIZARD_NETWORK_INTRO);
				startActivity(intent2);				
				finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
			WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		mDisplayManager = new DisplayManager();
		// Must run before any layout or drawing, since the VIDEO_WIDTH and VIDEO_HEIGHT it sets
		// feed every scaling call.
		getMaxRangeByFmt();
		setContentView(R.layout.screen_settings);
		// The frame view is not attached here; the init message adds it over the layout after
		// resume.
		mScreenSizeSettingsView = new ScreenSizeSettingsView(this);
		mLinearLayout = findViewById(R.id.id_layout);
		mInfoLinearLayout = findViewById(R.id.id_text_layout);
		mbtn_TOP_LEFT = findViewById(R.id.btn_top_left);
		mbtn_BOTTOM_RIGHT = findViewById(R.id.btn_bottom_right);
		mImg_Confirm = findViewById(R.id.id_confirm);

		// Each click flips move mode and swaps the button image to match the new state.
		mbtn_TOP_LEFT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isScaleMode = !isScaleMode;

				if (isScaleMode) {
					mbtn_TOP_LEFT.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.screen_size_move_left));
				} else {
					mbtn_TOP_LEFT
						.setBackgroundDrawable(getResources().getDrawable(R.drawable.screen_size_set_top_left_xml));
				}
			}
		});

		// A focus gain or loss ends move mode, so D-pad keys fall back to the default handling
		// until the next click.
		mbtn_TOP_LEFT
			.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					isScaleMode = false;
				}
			});

		mbtn_BOTTOM_RIGHT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isScaleMode = !isScaleMode;

				if (isScaleMode) {
					mbtn_BOTTOM_RIGHT.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.screen_size_move_right));
				} else {
					mbtn_BOTTOM_RIGHT.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.screen_size_set_bottom_right_xml));
				}
			}
		});

		mbtn_BOTTOM_RIGHT
			.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					isScaleMode = false;
				}
			});

		mInnoControlApi = new InnoControlApi(this);

		
		// Yes shows a toast and then saves, no restores; both go through doSave, which delays the
		// actual range change.
		mSaveDialog = new AlertDialog.Builder(this)
			.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
						int whichButton) {

						mToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.hdmi_screen_size_save), Toast.LENGTH_SHORT);
						mToast.show();

						doSave(true);
					}
				})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					doSave(false);
				}
			})
				.setTitle(getString(R.string.hdmi_screen_size_dialog_title)).setCancelable(false).create();

	}

	/**
	 * Calls setKeyBlocking twice, first with 0 and no list, then with 1 and a one-key list. It
	 * then drops any pending init, save or restore message so none runs while paused.
	 */
	public void onPause() {
		super.onPause();

		mInnoControlApi.setKeyBlocking(
			0,
			null);
		List<Integer> keylist = new ArrayList<Integer>();
		keylist.add(102);

		mInnoControlApi.setKeyBlocking(
			1,
			keylist);
		mHandler.removeMessages(MSG_OFFSET_INIT);
		mHandler.removeMessages(MSG_OFFSET_SAVE);
		mHandler.removeMessages(MSG_OFFSET_RESTORE);
	}

	public void onResume() {
		super.onResume();

		// Passes mode 0 with six key codes; onPause calls setKeyBlocking again with other
		// arguments.
		List<Integer> keylist = new ArrayList<Integer>();

		keylist.add(103);
		keylist.add(105);
		keylist.add(106);
		keylist.add(108);
		keylist.add(232);
		keylist.add(158);
		
		mInnoControlApi.setKeyBlocking(
			0,
			keylist);

		// On restore, this Rect's right and bottom fields are handed back unchanged as the third
		// and fourth setOutRange arguments. For example, left 20, top 10, right 1880, bottom 1060
		// give originalRange right 1900 and bottom 1070, and edges mLeft 24, mTop 14, mRight 1896,
		// mBottom 1066.
		// A resume after a pause keeps the range and edges of the first one: the init step has
		// opened the output to the full format size since.
		if (originalRange == null) {
			Rect original = mDisplayManager.getOutRange();
			originalRange = new Rectangle();
			originalRange.left = original.left;
			originalRange.top = original.top;
			originalRange.right = original.right+original.left;
			originalRange.bottom = original.bottom+original.top;
		
			mLeft = original.left+LINETHICK;
			mTop = original.top+LINETHICK;
			mRight = original.right + original.left - LINETHICK;
			mBottom = original.bottom + original.top - LINETHICK;
		}

		// Runs the init step 250 ms after resume returns. If the activity pauses first, onPause
		// drops it.
		mHandler.sendEmptyMessageDelayed(MSG_OFFSET_INIT, 250);

	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Handles keys only in move mode, where each D-pad press moves an edge of the focused corner
	 * by 2 output pixels. A press at or past the edge's limit snaps the edge to the limit instead.
	 * Top and left are limited by 0 and the offset; bottom and right by the format size less the
	 * offset and the format size itself. At 1080p mLeft runs from 0 to 192 and mRight from 1728 to
	 * 1920. Outside move mode it returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean keyResult = false;

		if (isScaleMode) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				// With neither button focused no case matches, yet the press is still consumed and
				// the frame redrawn.
				switch (find_btn_focus()) {
					case FOCUS_TOP_LEFT: {
						if (mTop <= 0) {
							mTop = 0;
						} else {
							mTop -= 2;
						}
					}
					break;

					case FOCUS_BOTTOM_RIGHT: {
						if (mBottom <= (VIDEO_HEIGHT -mVerOffset)) {
							mBottom = VIDEO_HEIGHT -mVerOffset;
						} else {
							mBottom -= 2;
						}
					}
					break;
				}

				doInvalidate();
				keyResult = true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				switch (find_btn_focus()) {
					case FOCUS_TOP_LEFT: {
						if (mTop >= mVerOffset) {
							mTop = mVerOffset;
						} else {
							mTop += 2;
						}
					}
					break;

					case FOCUS_BOTTOM_RIGHT: {
						if (mBottom >= VIDEO_HEIGHT) {
							mBottom = VIDEO_HEIGHT;
						} else {
							mBottom += 2;
						}
					}
					break;
				}

				doInvalidate();

				keyResult = true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				switch (find_btn_focus()) {
					case FOCUS_TOP_LEFT: {
						if (mLeft <= 0) {
							mLeft = 0;
						} else {
							mLeft -= 2;
						}
					}
					break;

					case FOCUS_BOTTOM_RIGHT: {
						if (mRight <= (VIDEO_WIDTH -mHorOffset)) {
							mRight = VIDEO_WIDTH -mHorOffset;
						} else {
							mRight -= 2;
						}
					}
					break;
				}

				doInvalidate();

				keyResult = true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				switch (find_btn_focus()) {
					case FOCUS_TOP_LEFT: {
						if (mLeft >= mHorOffset) {
							mLeft = mHorOffset;
						} else {
							mLeft += 2;
						}
					}
					break;

					case FOCUS_BOTTOM_RIGHT: {
						if (mRight >= VIDEO_WIDTH) {
							mRight = VIDEO_WIDTH;
						} else {
							mRight += 2;
						}
					}
					break;
				}

				doInvalidate();

				keyResult = true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The back press is swallowed here; its release in onKeyUp opens the dialog.
				keyResult = true;
			} else {
				keyResult = super.onKeyDown(keyCode, msg);
			}
		}

		return keyResult;
	}

	/**
	 * A back release opens the save dialog in either mode; other keys get the default handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent msg) {

		boolean keyResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			mSaveDialog.show();
			keyResult = true;
		} else {
			keyResult = super.onKeyUp(keyCode, msg);
		}

		return keyResult;
	}

	/**
	 * Hides the buttons, clears the frame view and swaps in a bare layout, then queues the save or
	 * restore 500 ms later. mToast is set only on the yes path, the one path that cancels it. If
	 * the activity pauses before the message runs, onPause drops it, and neither the range change
	 * nor the wizard start happens.
	 */
	private void doSave(boolean isSave) {
		mLinearLayout.setVisibility(View.GONE);
		mScreenSizeSettingsView.setVisibility(View.GONE);
		mScreenSizeSettingsView.clearScreen(0, 0, OSD_WIDTH,
			OSD_HEIGHT);

		setContentView(R.layout.screen_settings_clear);

		if (isSave) {
			mToast.cancel();
			mHandler.sendEmptyMessageDelayed(MSG_OFFSET_SAVE, 500);
		} else {
			mHandler.sendEmptyMessageDelayed(MSG_OFFSET_RESTORE, 500);
		}
	}

	/**
	 * Refits the button layout, then clears and redraws the frame with edges scaled to 1280x720;
	 * at 1080p, mLeft 300 becomes 200. updateDraw follows clearScreen at once and sets the mode
	 * back to drawing before the next pass, so the frame is what appears.
	 */
	private void doInvalidate() {
		setLayout();

		mScreenSizeSettingsView.clearScreen(0, 0, OSD_WIDTH,
			OSD_HEIGHT);

		mScreenSizeSettingsView.updateDraw(calculateHTo720P(mLeft), calculateVTo720P(mTop), calculateHTo720P(mRight), calculateVTo720P(mBottom));
	}

	private void setLayout() {
		// The padding keeps the button layout inside the frame, plus half the stroke width (2 px)
		// to clear a line drawn centred on the edge. The info area height is 508 minus the scaled
		// top and bottom margins. For example, at 1080p with mTop 100 and mBottom 1000, 180 source
		// pixels scale to 120, giving 388.
		mLinearLayout.setPadding(calculateHTo720P(mLeft)+LINETHICK/2, calculateVTo720P(mTop)+LINETHICK/2, calculateHTo720P(VIDEO_WIDTH -mRight)+LINETHICK/2, calculateVTo720P(VIDEO_HEIGHT -mBottom)+LINETHICK/2);
	
		// info text area shrinks with the frame
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 508-calculateVTo720P((mTop+(VIDEO_HEIGHT -mBottom))));
		mInfoLinearLayout.setLayoutParams(param);
	}

	/**
	 * Returns -1 when neither corner button has focus.
	 */
	private int find_btn_focus() {
		if (mbtn_TOP_LEFT.hasFocus()) {
			return FOCUS_TOP_LEFT;
		} else if (mbtn_BOTTOM_RIGHT.hasFocus()) {
			return FOCUS_BOTTOM_RIGHT;
		}

		return -1;
	}

	/**
	 * Maps the output format to a frame size. 1080p and 1080i give 1920x1080, 720p gives 1280x720,
	 * 576p and PAL give 720x576, 480p and NTSC give 720x480, and any other format gives 1920x1080.
	 * The offsets are then a tenth of each size, 72 and 48 at 480p.
	 */
	private void getMaxRangeByFmt() {
		switch(mDisplayManager.getFmt()) {
			case ENC_FMT_1080P_60:
				//60Hz 1080P
                	case ENC_FMT_1080i_60:
				VIDEO_WIDTH = WIDTH_1080P;
				VIDEO_HEIGHT = HEIGHT_1080P;
				break;
			case ENC_FMT_1080P_50:
				//50Hz 1080P
                	case ENC_FMT_1080i_50:
				VIDEO_WIDTH = WIDTH_1080P;
				VIDEO_HEIGHT = HEIGHT_1080P;
				break;
			case ENC_FMT_720P_60:
				//60Hz 720P
				VIDEO_WIDTH = WIDTH_720P;
				VIDEO_HEIGHT = HEIGHT_720P;
				break;
			case ENC_FMT_720P_50:
				//50Hz 720P
				VIDEO_WIDTH = WIDTH_720P;
				VIDEO_HEIGHT = HEIGHT_720P;
				break;				
			case ENC_FMT_576P_50:
			case ENC_FMT_PAL:
				//50Hz 576P
				VIDEO_WIDTH = WIDTH_576P;
				VIDEO_HEIGHT = HEIGHT_576P;
				break;
			case ENC_FMT_480P_60:
			case ENC_FMT_NTSC:
				//60Hz 480p
				VIDEO_WIDTH = WIDTH_480P;
				VIDEO_HEIGHT = HEIGHT_480P;
				break;
			default:
				VIDEO_WIDTH = WIDTH_1080P;
				VIDEO_HEIGHT = HEIGHT_1080P;
				break;
		}

		mHorOffset = (int) (VIDEO_WIDTH * 0.2 / 2.0);
		mVerOffset = (int) (VIDEO_HEIGHT * 0.2 / 2.0);
	}

	/**
	 * Scales an output x value to the 1280-wide space with truncating integer division. At 576p
	 * the width is stretched, so 360 becomes 640.
	 */
	private int calculateHTo720P(int val) {
		return val * OSD_WIDTH / VIDEO_WIDTH;
	}

	/**
	 * Scales a y value against 720 in the same way; at 1080p, 1000 becomes 666, and at 480p, 240
	 * becomes 360.
	 */
	private int calculateVTo720P(int val) {
		return val * OSD_HEIGHT / VIDEO_HEIGHT;
	}

	/**
	 * Builds a Rectangle whose four edges are each scaled by the two methods above.
	 */
	private Rectangle calculateTo720P(int left, int top, int right, int bottom) {
		Rectangle rect = new Rectangle();

		rect.left = calculateHTo720P(left);
		rect.top = calculateVTo720P(top);
		rect.right = calculateHTo720P(right);
		rect.bottom = calculateVTo720P(bottom);

		return rect;
	}
}
