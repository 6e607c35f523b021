package app.ui.swipe;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import b.s.e.n;

// 责任：划动item时淡出并平移
public class SwipeCallback extends n.d_2 {

    public final SwipeEnabled swipeSource;

    public SwipeCallback(SwipeEnabled swipeSource) {
        this.swipeSource = swipeSource;
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        // 重置透明度
        super.a(recyclerView, viewHolder);
        // f lowers alpha while swiping, so a cleared item must be restored to fully opaque or it
        // would stay faded.
        viewHolder.a.setAlpha(1.0F);

        // 假如ViewHolder实现了SwipeActions，就调用onItemCleared
        if(viewHolder instanceof SwipeActions){
            ((SwipeActions) viewHolder).onItemCleared();
        }
    }

    @Override
    public void f(Canvas c, RecyclerView recyclerView, RecyclerView.d0 viewHolder,
                                  float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // 划动 (1 = swipe state)
        if (actionState == 1) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.a.getWidth();
            // Alpha falls linearly with distance: dX = -270 on a 540-wide item gives 0.5.
            viewHolder.a.setAlpha(alpha);
            // 改变水平坐标 item划动
            viewHolder.a.setTranslationX(dX);
        } else {
            // Any state other than 1 keeps the default drawing.
            super.f(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

}
