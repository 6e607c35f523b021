package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.listener.GroupListener;

/**
 * Stand-in for the date-header item decoration library, which no registry serves: reserves a
 * header above the first row of each group and draws the group's name there.
 */
public class StickyDecoration extends RecyclerView.ItemDecoration {

    public final GroupListener groupNames;
    /** Header background colour. */
    public int groupBackground;
    /** Header height. */
    public int groupHeight;
    /** Text colour. */
    public int groupTextColor;
    /** Text margin from the left edge. */
    public int textSideMargin;
    /** Text size. */
    public int textSize;
    /** Text paint. */
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Background paint. */
    public final Paint groupPaint = new Paint();

    /**
     * The second argument, a header click listener in the library, is not supported.
     */
    public StickyDecoration(GroupListener groupNames, Object headerClickListener) {
        this.groupNames = groupNames;
    }

    public final boolean isFirstInGroup(int position) {
        if (position == 0) {
            return true;
        }
        String name = groupNames.getGroupName(position);
        return name != null && !name.equals(groupNames.getGroupName(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isFirstInGroup(position)) {
            outRect.top = groupHeight;
        }
    }

    /**
     * This stub draws headers under the rows, above each group's first visible row, so they scroll
     * away; the library draws over the rows and keeps the current group's header stuck at the top.
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        for (int index = 0; index < parent.getChildCount(); index++) {
            View child = parent.getChildAt(index);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !isFirstInGroup(position)) {
                continue;
            }
            int bottom = child.getTop();
            canvas.drawRect(parent.getPaddingLeft(), bottom - groupHeight, parent.getWidth() - parent.getPaddingRight(), bottom, groupPaint);
            String name = groupNames.getGroupName(position);
            if (name != null) {
                float baseline = bottom - groupHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
                canvas.drawText(name, parent.getPaddingLeft() + textSideMargin, baseline, textPaint);
            }
        }
    }
}
