package app.ui.swipe;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.search.HomePageView;
import app.db.BrowserItem;

import java.util.List;

// 责任：划动item时淡出并平移
public class SwipeCallback extends ItemTouchHelper.Callback {

    public final SwipeEnabled swipeSource;

    public SwipeCallback(SwipeEnabled swipeSource) {
        this.swipeSource = swipeSource;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 重置透明度
        super.clearView(recyclerView, viewHolder);
        // onChildDraw lowers alpha while swiping, so a cleared item must be made opaque again or it
        // would stay faded.
        viewHolder.itemView.setAlpha(1.0F);

        // 假如ViewHolder实现了SwipeActions，就调用onItemCleared
        if(viewHolder instanceof SwipeActions){
            ((SwipeActions) viewHolder).onItemCleared();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // 划动
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            // Alpha falls linearly with distance: dX = -270 on a 540-wide item gives 0.5.
            viewHolder.itemView.setAlpha(alpha);
            // 改变水平坐标 item划动
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Any other state keeps the default drawing.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }


    /**
     * Icons are dragged in any direction; swiping is off.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    /**
     * A drag moves the icon within the list, the order that HomePageView.saveChanges stores.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        List<BrowserItem> items = ((HomePageView.HomeIconAdapter) swipeSource).items;
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        items.add(to, items.remove(from));
        recyclerView.getAdapter().notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * When a drag starts, the held item enters edit mode.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof SwipeActions) {
            ((SwipeActions) viewHolder).onItemSwiped();
        }
    }
}
