package c.e.a.a;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import c.e.a.a.d.a_2;

/**
 * Stand-in for the date-header item decoration library, which no registry serves: reserves a
 * header above the first row of each group and draws the group's name there.
 */
public class c_2 extends RecyclerView.ItemDecoration {

    public final a_2 groupNames;
    /** Header background colour. */
    public int a;
    /** Header height. */
    public int b;
    /** Text colour. */
    public int i;
    /** Text margin from the left edge. */
    public int j;
    /** Text size. */
    public int k;
    /** Text paint. */
    public final Paint m = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Background paint. */
    public final Paint n = new Paint();

    /**
     * The second argument, a header click listener in the library, is not supported.
     */
    public c_2(a_2 groupNames, Object headerClickListener) {
        this.groupNames = groupNames;
    }

    public final boolean isFirstInGroup(int position) {
        if (position == 0) {
            return true;
        }
        String name = groupNames.a(position);
        return name != null && !name.equals(groupNames.a(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isFirstInGroup(position)) {
            outRect.top = b;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        Paint.FontMetrics metrics = m.getFontMetrics();
        for (int index = 0; index < parent.getChildCount(); index++) {
            View child = parent.getChildAt(index);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !isFirstInGroup(position)) {
                continue;
            }
            int bottom = child.getTop();
            canvas.drawRect(parent.getPaddingLeft(), bottom - b, parent.getWidth() - parent.getPaddingRight(), bottom, n);
            String name = groupNames.a(position);
            if (name != null) {
                float baseline = bottom - b / 2f - (metrics.ascent + metrics.descent) / 2f;
                canvas.drawText(name, parent.getPaddingLeft() + j, baseline, m);
            }
        }
    }
}
