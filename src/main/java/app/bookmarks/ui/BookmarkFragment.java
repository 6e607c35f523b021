/*
 * Shows the current user's rows from the history table as a list grouped under sticky date
 * headers, and lets the user select and delete them. onCreateView builds the views, the adapter
 * and a StickyDecoration that names each group by the entry's relative date. onViewCreated then
 * queries the database, fills the adapter or shows the empty view, and reports the row count to
 * the activity. A bottom bar, visible only in edit mode, toggles select-all, deletes the checked
 * rows from both the list and the database, or returns to normal mode. The adapter and its
 * listeners call updateSelectionUi to refresh the bar's labels from the selected count.
 */
package app.bookmarks.ui;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.BrowserItem;
import app.db.HistoryDatabase;
import app.util.DateUtils;
import app.util.Utils;

import com.gavin.com.library.StickyDecoration;
import com.gavin.com.library.listener.GroupListener;
import com.welrito.browserz.R;

import java.util.ArrayList;
import java.util.Date;

public class BookmarkFragment extends Fragment implements View.OnClickListener,
        BookmarkAdapter.BookmarkSelectionHost, BookmarkAdapter.BookmarkItemHost {

    /**
     * Argument keys; onCreate reads both values but does not keep them.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RecyclerView recyclerView;
    private View emptyView;


    private TextView chooseButton;
    private TextView deleteButton;
    private TextView doneButton;

    private View bottomBar;

    /**
     * Starts in normal mode; updateSelectionUi changes the bar only while this is edit.
     */
    private BookmarkMode mode = BookmarkMode.normal;
    private BookmarkAdapter adapter;


    public BookmarkFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);

        recyclerView = view.findViewById(R.id.bookmark_recyclerview);
        emptyView = view.findViewById(R.id.bookmark_empty);
        bottomBar = view.findViewById(R.id.bookmark_bottom_bar);

        chooseButton = view.findViewById(R.id.bookmark_bottom_choose);
        deleteButton = view.findViewById(R.id.bookmark_bottom_del);
        doneButton = view.findViewById(R.id.bookmark_bottom_done);

        TextView emptyTip = emptyView.findViewById(R.id.bookmark_empty_tip);
        emptyTip.setText(R.string.no_history_tops);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookmarkAdapter(this, this);
        recyclerView.setAdapter(adapter);
        // group headers show the date of each entry
        GroupListener headerTitles = new GroupListener() {
            @Override
            public String getGroupName(int position) {
                // Rows are sorted newest first, so neighbouring rows that format to the same
                // relative date share one sticky header.
                BrowserItem item = position < adapter.items.size() ? adapter.items.get(position) : null;
                return DateUtils.formatRelative(new Date(item.time));
            }
        };
        StickyDecoration headers = new StickyDecoration(headerTitles, null);

        // Each colour and size is written to both the decoration's field and its matching paint.
        headers.groupBackground = 0xffeeeeee;
        headers.groupPaint.setColor(0xffeeeeee);

        headers.groupTextColor = Color.GRAY;
        headers.textPaint.setColor(Color.GRAY);
        // Converts 16sp to pixels; for example, a scaledDensity of 2.0 gives a 32-pixel text size.
        headers.textSize = (int) (getContext().getResources().getDisplayMetrics().scaledDensity * 16.0F);
        headers.textPaint.setTextSize(headers.textSize);

        // Header height of 32dp and side margin of 10dp are converted to pixels for the current
        // screen density.
        headers.groupHeight = (int) Utils.dpToPx(getContext(), 32.0F);
        headers.textSideMargin = (int) Utils.dpToPx(getContext(), 10.0F);
        recyclerView.addItemDecoration(headers);


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        chooseButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);


        // Called for its side effect of setting up the static HistoryDatabase.database that the
        // query below uses.
        HistoryDatabase.getInstance(getContext());
        String userId = Utils.getUserId();
        ArrayList<BrowserItem> bookMarkList = new ArrayList<>();
        // The query is filtered by the current user id and sorted newest first, which keeps
        // same-date entries next to each other for the headers.
        Cursor cursor = HistoryDatabase.database.rawQuery("SELECT  * FROM history WHERE userId=? ORDER BY time DESC",
                new String[]{String.valueOf(userId)});
        if (cursor.moveToFirst()) {
            do {
                BrowserItem item = new BrowserItem();
                // Relies on the history table's column order: 0 id, 1 url, 2 title, 3 icon, 5
                // time. Column 4 is not read.
                item.id = Integer.parseInt(cursor.getString(0));
                item.setTitle(cursor.getString(2));
                item.setUrl(cursor.getString(1));
                // A null decoded favicon makes the adapter fall back to its memory and disk icon
                // cache.
                item.icon = Utils.decodeFavicon(cursor.getString(3));
                item.time = cursor.getLong(5);
                item.iconRes = R.drawable.ic_history;
                bookMarkList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // For an empty result adapter.items stays as it was (null on first load), and the empty
        // view replaces the list.
        if (bookMarkList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            adapter.items = bookMarkList;
            adapter.notifyDataSetChanged();
        }
        ((app.bookmark.BookmarkFragment.BookmarkFragmentHost) getActivity()).onSelectionCountChanged(1, bookMarkList.size());
    }

    @Override
    public void onClick(View v) {
        // This local shadows the mode field and is always normal; the delete and done branches use
        // it to leave edit mode.
        BookmarkMode mode = BookmarkMode.normal;
        if (v.getId() == R.id.bookmark_bottom_choose) {
            //手动修改全选的选中项
            BookmarkAdapter data = adapter;
            // The button's current label decides the action. With three rows and the "choose all"
            // label, positions 0, 1 and 2 are set true and the count becomes 3, and
            // updateSelectionUi then switches the label to cancel. Any other label clears the
            // selection.
            if (getString(R.string.choose_all).equals(chooseButton.getText().toString())) {
                for (int i = 0; i < data.getItemCount(); i++) {
                    data.selectedItems.put(i, true);
                }
                data.selectedCount = data.getItemCount();
            } else {
                data.selectedItems.clear();
                data.selectedCount = 0;
            }
            ((BookmarkFragment) data.selectionHost).updateSelectionUi(data.selectedCount);
            data.notifyDataSetChanged();
        } else if (v.getId() == R.id.bookmark_bottom_del) {
            BookmarkAdapter data = adapter;

            ArrayList<BrowserItem> deleteList = new ArrayList<>();
            ArrayList<BrowserItem> webpageList = new ArrayList<>();
            if (data.items != null) {
                // Splits items by selectedItems, keeping order. For example, with A, B, C and
                // position 1 selected, deleteList is [B] and the list becomes [A, C]. Positions
                // shift after this, which is why the selection is cleared.
                for (int i = 0; i < data.items.size();) {
                    if (data.selectedItems.get(i)) {
                        deleteList.add(data.items.get(i));
                    } else {
                        webpageList.add(data.items.get(i));
                    }
                    i++;
                }
                data.items = webpageList;
                data.selectedItems.clear();
                data.notifyDataSetChanged();
            }
            // count is the number of rows left after the checked ones were removed.
            int count = adapter.getItemCount();

            HistoryDatabase db = HistoryDatabase.getInstance(getContext());
            String userId = Utils.getUserId();
            synchronized (db) {
                // Builds "url IN (?,?,...) AND userId = ?" with one placeholder per deleted url
                // and the user id last. For example, two deleted urls give args [url1, url2,
                // userId].
                String[] args = new String[deleteList.size() + 1];
                ArrayList<String> placeholders = new ArrayList<>();
                for (int i = 0; i < deleteList.size(); i++) {
                    args[i] = deleteList.get(i).url;
                    placeholders.add("?");
                }
                args[deleteList.size()] = userId;
                HistoryDatabase.database.delete("history",
                        "url IN (" + TextUtils.join(",", placeholders) + ") AND userId = ? ", args);
            }

            // When no rows are left, the empty view is shown and the fragment returns to normal
            // mode, which hides the bar.
            if (count == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                setMode(mode);
            }
            ((app.bookmark.BookmarkFragment.BookmarkFragmentHost) getActivity()).onSelectionCountChanged(1, count);

            // Resets the bar to zero selected; if normal mode was just set above, this call leaves
            // the bar unchanged.
            updateSelectionUi(0);
        } else if (v.getId() == R.id.bookmark_bottom_done) {
            //完成
            setMode(mode);
            ((app.bookmark.BookmarkFragment.BookmarkFragmentHost) getActivity()).onDone();
        }
    }

    /**
     * 设置工具显示
     * mode==BookmarkMode.normal：普通模式，点击返回所选网址
     * mode==BookmarkMode.edit：编辑模式，点击会改变选中，用于删除；列表为空时不进入
     */
    public boolean setMode(BookmarkMode mode) {
        // Edit mode is entered only when the list has rows, and only then does this return true;
        // an edit request on an empty list changes nothing. Both mode switches reset the choose
        // label, disable delete and clear the adapter's selection.
        if (mode == BookmarkMode.edit && adapter.getItemCount() > 0) {
            this.mode = mode;
            bottomBar.setVisibility(View.VISIBLE);
            chooseButton.setText(R.string.choose_all);
            deleteButton.setEnabled(false);
            adapter.setSelectionMode(true);
            return true;
        } else if (mode == BookmarkMode.normal) {
            this.mode = mode;
            bottomBar.setVisibility(View.GONE);
            chooseButton.setText(R.string.choose_all);
            deleteButton.setEnabled(false);
            adapter.setSelectionMode(false);
        }
        return false;
    }

    public void updateSelectionUi(int count) {
        // Ignored outside edit mode. The choose label becomes "cancel all" exactly when every row
        // is selected, so a later tap on it clears the selection.
        if (mode == BookmarkMode.edit) {
            //更新选中数
            chooseButton.setText(count == adapter.getItemCount() ?
                    R.string.cancel_choose_all : R.string.choose_all);
            // For example, 3 selected gives the delete text followed by "(3)" and an enabled
            // button, while 0 gives the bare text and a disabled button.
            deleteButton.setText(count > 0 ? (getString(R.string.delete) + "(" + count + ")") :
                    getString(R.string.delete));
            deleteButton.setEnabled(count > 0);
        }
    }

    /**
     * edit shows the bottom bar and checkboxes; normal makes a tap return the bookmark's url.
     */
    public enum BookmarkMode {
        edit, normal
    }
}
