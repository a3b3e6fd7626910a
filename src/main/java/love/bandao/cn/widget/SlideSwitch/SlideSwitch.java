package love.bandao.cn.widget.SlideSwitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a tap flips it and reports status 1 (on) or 0 (off) to the listener.
 * setStatus only sets the state and reports nothing.
 */
public class SlideSwitch extends View {
	private static final int SWITCH_OFF = 0;
	private static final int SWITCH_ON = 1;

	public interface OnSwitchChangedListener {
		void onSwitchChanged(SlideSwitch obj, int status);
	}

	private boolean mStatus;
	private OnSwitchChangedListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setStatus(boolean on) {
		mStatus = on;
		invalidate();
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		mStatus = !mStatus;
		invalidate();
		if (mListener != null) {
			mListener.onSwitchChanged(this, mStatus ? SWITCH_ON : SWITCH_OFF);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float dp = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * dp), widthMeasureSpec), resolveSize((int) (28 * dp), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// Green track with the knob on the right when on, grey with the knob on the left when off.
		mPaint.setColor(mStatus ? Color.rgb(76, 175, 80) : Color.LTGRAY);
		canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(mStatus ? w - h / 2 : h / 2, h / 2, h / 2 - 2, mPaint);
	}
}
