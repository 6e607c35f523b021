/*
 * Removes one home icon from the adapter's list when its delete button is tapped in edit mode. It
 * also records the item in the page's removedItems, so HomePageView.saveChanges later deletes its
 * database row.
 */
package app.browser.search;

import android.view.View;

import app.db.BrowserItem;

public class HomeIconDeleteListener implements View.OnClickListener {

    public final HomePageView.HomeIconAdapter adapter;
    public final HomePageView.HomeIconViewHolder holder;
    public final BrowserItem item;

    public HomeIconDeleteListener(HomePageView.HomeIconAdapter adapter, HomePageView.HomeIconViewHolder holder, BrowserItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Taps outside edit mode do nothing.
        if (adapter.homePageView.editing) {
            adapter.items.remove(holder.getAdapterPosition());
            adapter.notifyItemRangeRemoved(holder.getAdapterPosition(), 1);
            adapter.homePageView.removedItems.add(item);
        }
    }

}
