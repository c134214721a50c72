/*
 * Stand-in for the showcase view library, written for this app's host from MainActivity's calls:
 * an overlay on the activity's window that dims the screen, outlines the target view and shows a
 * title and a text below it. A tap removes the overlay and calls the listener.
 */
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.d.a_2;

public class b_2 extends FrameLayout {
    private final View target;
    private final LinearLayout message;
    private final Paint outline = new Paint();
    private final int[] targetLocation = new int[2];
    private final int[] ownLocation = new int[2];

    private b_2(Context context, String title, String text, View target, final a_2 listener) {
        super(context);
        this.target = target;
        setBackgroundColor(0xB3000000);
        setWillNotDraw(false);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(6);
        outline.setColor(Color.YELLOW);

        message = new LinearLayout(context);
        message.setOrientation(LinearLayout.VERTICAL);
        message.setBackgroundColor(Color.WHITE);
        message.setPadding(32, 24, 32, 24);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.DKGRAY);
        message.addView(titleView);
        message.addView(textView);
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewGroup) getParent()).removeView(b_2.this);
                if (listener != null) {
                    listener.a(b_2.this);
                }
            }
        });
    }

    /** Lays the overlay over the whole window of the activity it was built with. */
    public void D() {
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        int x = Math.max(0, Math.min(targetLocation[0] - ownLocation[0], getWidth() - message.getWidth()));
        message.setTranslationX(x);
        message.setTranslationY(targetLocation[1] - ownLocation[1] + target.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = targetLocation[0] - ownLocation[0];
        float top = targetLocation[1] - ownLocation[1];
        canvas.drawRect(left, top, left + target.getWidth(), top + target.getHeight(), outline);
    }

    public static class f {
        private final Context context;
        private String title;
        private String text;
        private View target;
        private a_2 listener;

        public f(Context context) {
            this.context = context;
        }

        public f e(String title) {
            this.title = title;
            return this;
        }

        public f b(String text) {
            this.text = text;
            return this;
        }

        public f d(View target) {
            this.target = target;
            return this;
        }

        public f c(a_2 listener) {
            this.listener = listener;
            return this;
        }

        public b_2 a() {
            return new b_2(context, title, text, target, listener);
        }
    }
}
