/*
 * Builds and runs the browser home page: a search bar and scan button wired to the host activity,
 * a five-column grid of shortcut icons, and optionally a banner ad. The first time a user runs a
 * given version name, the constructor seeds default shortcuts into the home_icon table. The first
 * onItemSwiped call on a view holder turns on edit mode and shows delete buttons.
 * HomeIconDeleteListener moves deleted items into removedItems, and saveChanges ends edit mode,
 * deletes those rows and writes the new order. The editing flag, selectedItem and removedItems are
 * shared by the adapter, the view holders and the delete listener.
 */
package app.browser.search;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.Analytics;
import app.browser.ui.BrowserActivity;
import app.db.BookmarkDatabase;
import app.db.BrowserItem;
import app.search.SearchEngineManager;
import app.settings.AppSettings;
import app.tabs.BrowserTab;
import app.ui.swipe.SwipeActions;
import app.ui.swipe.SwipeCallback;
import app.ui.swipe.SwipeEnabled;

import app.util.Utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;

import java.util.ArrayList;
import java.util.List;

public class HomePageView {

    public LinearLayout rootLayout;
    public RecyclerView iconList;
    public View rootView;
    public HomeIconAdapter iconAdapter;
    public View searchView;
    public ImageButton scanButton;
    public ImageView logoView;
    public AdView adView;
    
    public ItemTouchHelper touchHelper;

    /**
     * True from the first onItemSwiped until saveChanges; the adapter, the holders and the delete
     * listener all check it.
     */
    public boolean editing = false;
    /**
     * The item that keeps its delete button hidden in edit mode, compared by reference.
     */
    public BrowserItem selectedItem;
    /**
     * Items deleted in the current edit session; saveChanges deletes their rows and clears the
     * list, and starting a new session clears it too.
     */
    public List<BrowserItem> removedItems = new ArrayList<>();

    public BrowserActivity host;

    public HomePageView(BrowserActivity host, View view) {
        this.host = host;
        rootView = view;
        // The root must be a LinearLayout, since the banner is appended to it as its last child.
        rootLayout = (LinearLayout) rootView;
        searchView = rootView.findViewById(R.id.web_home_search);
        logoView = (ImageView) rootView.findViewById(R.id.web_home_icon);
        scanButton = (ImageButton)rootView.findViewById(R.id.web_home_scan_btn);
        logoView.setImageResource(SearchEngineManager.getEngine().getIconRes());
        searchView.setOnClickListener(host);
        scanButton.setOnClickListener(host);
        iconList = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // Five icons per row.
        iconList.setLayoutManager(new GridLayoutManager(host, 5));

        iconAdapter = new HomeIconAdapter();
        // SwipeCallback is built on the adapter, which implements SwipeEnabled.
        touchHelper = new ItemTouchHelper(new SwipeCallback(iconAdapter));
        touchHelper.attachToRecyclerView(iconList);
        iconList.setAdapter(iconAdapter);
        
        // A banner is created only when AppSettings reports loaded; it is appended after the
        // existing children, and BannerAdListener logs its load, failure and click.
        if(AppSettings.getInstance().loaded){
            adView = AppSettings.getInstance().loaded ? new AdView(host) : null;
            if(adView!=null) {
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                adView.setAdListener(new BannerAdListener(HomePageView.this));
                rootLayout.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }

        String seedFlag = "BookmarkInited" + MainApp.instance.getVersionName();
        // The key joins Utils.getUserId() and the version name, so seeding runs again for each new version
        // name and each new Utils.getUserId() value.
        String prefKey = Utils.getUserId() + ":" + seedFlag;
        
        // Seeding runs only while the flag for this user and version name is still false; a
        // missing flag counts as false.
        if(!PreferenceManager.getDefaultSharedPreferences(MainApp.instance).getBoolean(prefKey,false)) {
            String[] titles = host.getResources().getStringArray(R.array.default_home_entries_title);
            String[] urls = host.getResources().getStringArray(R.array.default_home_entries_url);
            String[] images = host.getResources().getStringArray(R.array.default_home_entries_icon);
            String[] images_holder = host.getResources().getStringArray(R.array.default_home_entries_icon_holder);
            // Walking backwards gives the first array entry the latest time. This matches
            // saveChanges, which gives earlier positions larger times. urls and images must be at
            // least as long as titles, or indexing throws.
            // Each time is the clock less the index, so entries written within one millisecond keep
            // the array order too.
            for (int i = titles.length - 1; i >= 0; i--) {
                BookmarkDatabase database = BookmarkDatabase.getInstance(host);
                String userId = Utils.getUserId();
                String url = urls[i];
                String title = titles[i];
                String image = images[i];
                // refresh a default entry that is already stored, otherwise insert it
                synchronized (database) {
                    ContentValues values = new ContentValues();
                    values.put("title", title);
                    values.put("time", Long.valueOf(System.currentTimeMillis() - i));
                    values.put("userId", userId);
                    if (image != null) {
                        values.put("iamgeid", image);
                    }
                    // Looks for an existing row with this url for this user; a limit of 1 is
                    // enough because only its presence is tested.
                    Cursor cursor = BookmarkDatabase.database.query(false, "home_icon", new String[]{"url"},
                            "url = ? AND userId = ? ", new String[]{url, userId}, null, null, null, "1");
                    if (cursor.getCount() > 0) {
                        // An existing row keeps its url, but its title, image and time are
                        // overwritten with the defaults.
                        BookmarkDatabase.database.update("home_icon", values, "url = ? AND userId = ? ", new String[]{url, userId});
                    } else {
                        ContentValues newValues = new ContentValues();
                        newValues.put("url", url);
                        newValues.put("title", title);
                        if (image != null) {
                            newValues.put("iamgeid", image);
                        }
                        newValues.put("userId", userId);
                        newValues.put("time", Long.valueOf(System.currentTimeMillis() - i));
                        BookmarkDatabase.database.insert("home_icon", null, newValues);
                    }
                    cursor.close();
                }
            }
            // The done key is built the same way as prefKey, so the next construction with the
            // same user and version skips seeding; apply writes it asynchronously after the rows.
            String doneFlag = "BookmarkInited" + MainApp.instance.getVersionName();
            String doneKey = Utils.getUserId() + ":" + doneFlag;
            PreferenceManager.getDefaultSharedPreferences(MainApp.instance).edit().putBoolean(doneKey, true).apply();
        }
    }

    /**
     * Adapter for the icon grid. items is never assigned in this class, and while it is null
     * getItemCount returns 0. Each row is tagged with its BrowserItem so the shared click handler
     * can find it.
     */
    public class HomeIconAdapter extends RecyclerView.Adapter implements View.OnClickListener, SwipeEnabled {

        // the owning page, reached from HomeIconDeleteListener
        final HomePageView homePageView;

        public HomeIconAdapter() {
            homePageView = HomePageView.this;
        }

        public ArrayList<BrowserItem> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_icon_item, viewGroup, false);
            // One adapter-wide click listener serves every row; onBindViewHolder supplies the item
            // through the tag.
            view.setOnClickListener(this);
            return new HomeIconViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            HomeIconViewHolder holder = (HomeIconViewHolder) viewHolder;
            BrowserItem item = items.get(position);
            // A nonzero iconResId is used directly as a drawable resource. With zero, a favicon
            // name is looked up as a drawable; failing that, the bitmap is used, then the generic
            // icon.
            int iconId = item.iconResId;

            if (iconId == 0){
                if (TextUtils.isEmpty(item.favicon)) {
                    if (item.icon == null) {
                        ((HomeIconViewHolder)viewHolder).iconImage.setImageResource(R.drawable.ic_website_colored);
                    } else {
                        ((HomeIconViewHolder)viewHolder).iconImage.setImageBitmap(item.icon);
                    }
                } else {
                    // The favicon string is looked up at bind time as a drawable name in the app's
                    // own package.
                    int resId =
                            host.getResources().getIdentifier(item.favicon, "drawable", host.getPackageName());
                    ((HomeIconViewHolder)viewHolder).iconImage.setImageResource(resId);
                }
            }else {
                ((HomeIconViewHolder)viewHolder).iconImage.setImageResource(iconId);
            }

            ((HomeIconViewHolder)viewHolder).titleText.setText(item.title);
            ((HomeIconViewHolder)viewHolder).itemView.setTag(item);

            // Delete buttons follow edit mode on every bind, so rows scrolled into view after
            // editing starts also show them.
            if (editing && item != selectedItem){
                ((HomeIconViewHolder)viewHolder).deleteButton.setVisibility(View.VISIBLE);
            } else {
                ((HomeIconViewHolder)viewHolder).deleteButton.setVisibility(View.GONE);
            }
            // A new delete listener is made on every bind, so it holds this row's current item.
            holder.deleteButton.setOnClickListener(new HomeIconDeleteListener(HomeIconAdapter.this, holder, item));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onClick(View v) {
            // Outside edit mode a tap loads the item's url in the current tab, if there is one.
            // Only items with a non-empty favicon are logged.
            if(!editing){
                BrowserTab tab = host.currentTab();
                BrowserItem item = (BrowserItem)v.getTag();
                if (tab != null) {
                    tab.loadUrl(item.url);
                }

                if (!TextUtils.isEmpty(item.favicon)) {
                    Bundle params = new Bundle();
                    params.putString("title", item.title);
                    params.putString("url", item.url);
                    Analytics.instance.tracker.logEvent("home_entry_clicked", params);
                }
            }
        }
    }

    /**
     * Holder for one icon cell. Its SwipeActions callbacks enlarge and restore the cell, and the
     * first swipe switches the page into edit mode.
     */
    public class HomeIconViewHolder extends RecyclerView.ViewHolder implements SwipeActions {

        public ImageView iconImage;
        public TextView titleText;
        public ImageView deleteButton;

        public HomeIconViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.home_icon_image);
            deleteButton = (ImageView)itemView.findViewById(R.id.home_icon_del);
            titleText = (TextView) itemView.findViewById(R.id.home_icon_title);

            deleteButton.setVisibility(View.GONE);
        }

        @Override
        public void onItemSwiped() {
            // This holder's delete button is hidden while its cell is enlarged and shown again in
            // onItemCleared.
            deleteButton.setVisibility(View.GONE);
            if(!editing){
                editing = true;
                removedItems.clear();
                host.homeEditDoneButton.setVisibility(View.VISIBLE);

                // Only holders that are currently laid out are updated here.
                // findViewHolderForLayoutPosition returns null for off-screen rows, which get
                // their buttons from onBindViewHolder instead.
                int itemCount = iconAdapter.getItemCount();
                for(int i=0;i<itemCount;i++){
                    HomeIconViewHolder rowHolder = (HomeIconViewHolder) iconList.findViewHolderForLayoutPosition(i);
                    BrowserItem item = iconAdapter.items.get(i);
                    if(rowHolder!=null) {
                        // editing is always true at this point, so only the selectedItem test
                        // decides.
                        if (editing && item!=selectedItem){
                            rowHolder.deleteButton.setVisibility(View.VISIBLE);
                        }else {
                            rowHolder.deleteButton.setVisibility(View.GONE);
                        }
                    }
                }
                Analytics.instance.tracker.logEvent("web_home_sort", null);
            }
            // A scale of 1.1 enlarges the held cell by 10 percent; onItemCleared returns it to
            // 1.0.
            itemView.setScaleX(1.1f);
            itemView.setScaleY(1.1f);
        }

        @Override
        public void onItemCleared() {
            deleteButton.setVisibility(View.VISIBLE);
            itemView.setScaleX(1.0f);
            itemView.setScaleY(1.0f);
        }
    }

    /**
     * Ends edit mode and saves it. Rebinding hides every delete button, then the rows of removed
     * items are deleted and each remaining item's time is set to the list size minus its index.
     * For 3 items the times become 3, 2 and 1, so the first position gets the largest time. Only
     * the current user's rows are touched.
     */
    public void saveChanges() {
        editing = false;
        iconAdapter.notifyDataSetChanged();
        BookmarkDatabase.getInstance(host);
        String userId = Utils.getUserId();
        List<BrowserItem> items = iconAdapter.items;
        // delete the removed icons, then store the new order as descending times
        if (removedItems != null && removedItems.size() > 0) {
            for (int i = 0; i < removedItems.size(); i++) {
                BookmarkDatabase.database.delete("home_icon", "url = ? AND userId = ? ", new String[]{removedItems.get(i).url, userId});
            }
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("time", Integer.valueOf(items.size() - i));
                BookmarkDatabase.database.update("home_icon", values, "url = ? AND userId = ? ",
                        new String[]{items.get(i).url, userId});
            }
        }
        // Cleared after the deletes so the next edit session starts empty.
        removedItems.clear();
    }

}
