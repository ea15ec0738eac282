/*
 * Draws a horizontal bar showing which parts of a download are present. setRangeData stores the
 * total size and the range list and asks for a redraw. onDraw then paints a white background and a
 * red rectangle for each range, scaled from bytes to pixels.
 */
package com.example.dwd.myapplication.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.selnedor.download.DownloadModel.Range;

import java.util.List;

public class RangeInfoBar extends View
{

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Range> ranges;
    private long total;

    public RangeInfoBar(Context context) {
        this(context, null);
    }

    public RangeInfoBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRangeData(long total, List<Range> ranges) {
        this.ranges = ranges;
        this.total = total;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        // Pixels per byte: a width of 500 and a total of 1000 give 0.5, so a range at position 200
        // with length 100 spans pixels 100 to 150.
        float unit = 1.0f * getWidth() / total;
        List<Range> ranges = this.ranges;
        if (ranges == null) {
            return;
        }
        for (Range range : ranges) {
            float left = range.getPosition() * unit;
            float right = (range.getPosition() + range.getLen()) * unit;

            paint.setColor(Color.RED);
            canvas.drawRect(left, 0, right, getHeight(), paint);
        }
    }
}
