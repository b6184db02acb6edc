/*
 * Draws a filled, anti-aliased circle behind a TextView's text and sizes the view as a square just
 * large enough for the padded text. The circle starts in the red resource colour, and
 * setBackgroundColor(boolean) switches the shared paint between red and blue. onDraw paints the
 * circle before the text, so the text lands on top.
 */
package com.beltarex.tusheng.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ui.tool.Tools;

public class CircleBackgroundTextView extends TextView {

    /**
     * Every constructor creates this in initColor, and onDraw reads it on each draw, so a colour
     * change appears the next time the view is drawn.
     */
    Paint circlePaint;

    Context context;

    int ts_red;
    int ts_blue;

    public CircleBackgroundTextView(Context context) {
        super(context);
        this.context = context;
        initColor();
    }

    public CircleBackgroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initColor();
    }

    public CircleBackgroundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initColor();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleBackgroundTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initColor();
    }

    private void initColor() {
        ts_red = context.getResources().getColor(R.color.ts_text_color_red);
        ts_blue = context.getResources().getColor(R.color.ts_text_color_blue);

        circlePaint = new Paint();
        circlePaint.setColor(ts_red);
        circlePaint.setAntiAlias(true);
    }

    public void setBackgroundColor(boolean isTravel) {
        circlePaint.setColor(isTravel ? ts_blue : ts_red);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textWidth = (int) ((getPaint().measureText(getText().toString()) + getPaddingLeft() + getPaddingRight()));
        int ascent = (int) getPaint().ascent();
        int textHeight = (int) (-ascent + getPaint().descent()) + getPaddingTop() + getPaddingBottom();
        // Blank text still gets a small dot
        if (getText().toString().trim().length() == 0) {
            // The width becomes two thirds of what Tools.dip2px returns for 20, and the height is
            // zeroed, so this value alone sets the side of the square.
            textWidth = Tools.dip2px(context, 20) * 2 / 3;
            textHeight = 0;
        }
        // For example, a text width of 30 px plus 4 + 4 padding gives 38, and an ascent of -20
        // with a descent of 5 plus 4 + 4 padding gives 33, so both sides become 38.
        int width = Math.max(textWidth, textHeight);
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // The measured square makes centerX and centerY equal, so the radius is half the side and
        // the circle touches all four edges.
        int radiu = Math.max(centerX, centerY);
        canvas.drawCircle(centerX, centerY, radiu, circlePaint);
        super.onDraw(canvas);
    }
}
