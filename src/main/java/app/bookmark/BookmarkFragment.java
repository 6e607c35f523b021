/*
 * Lists the current user's bookmarks from the bookmark table, newest first, and lets the user tick
 * rows and delete them. Rows are read once in onViewCreated and handed to BookmarkAdapter. setMode
 * switches between browsing and a select mode whose bottom bar holds choose-all, delete and done
 * buttons. Selection changes come back through updateSelectionUi, and the hosting activity, which
 * must implement BookmarkFragmentHost, is told the row count and when the user is done.
 */
package app.bookmark;

import android.database.Cursor;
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

import app.util.Utils;

import app.db.BookmarkDatabase;
import app.db.BrowserItem;

import com.welrito.browserz.R;

import java.util.ArrayList;
import java.util.List;

public class BookmarkFragment extends Fragment implements View.OnClickListener, BookmarkAdapter.SelectionCallback, BookmarkAdapter.BookmarkOpenListener {
    public RecyclerView recyclerView;
    public View emptyView;
    public View bottomBar;
    public TextView chooseAllView;
    public TextView deleteView;
    public TextView doneView;
    /**
     * Starts as normal; updateSelectionUi changes nothing unless this is edit.
     */
    public Mode mode = Mode.normal;
    public BookmarkAdapter adapter;

    public enum Mode {
        edit, normal
    }

    /**
     * Every call here passes page as 0; size is the number of bookmarks left.
     */
    public interface BookmarkFragmentHost {
        void onDone();

        void onSelectionCountChanged(int page, int size);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);
        recyclerView = view.findViewById(R.id.bookmark_recyclerview);
        emptyView = view.findViewById(R.id.bookmark_empty);
        bottomBar = view.findViewById(R.id.bookmark_bottom_bar);
        chooseAllView = view.findViewById(R.id.bookmark_bottom_choose);
        deleteView = view.findViewById(R.id.bookmark_bottom_del);
        doneView = view.findViewById(R.id.bookmark_bottom_done);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookmarkAdapter(this, this);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        chooseAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        // Called before the static database field is used; its return value is not kept.
        BookmarkDatabase.getInstance(getContext().getApplicationContext());
        String userId = Utils.getUserId();
        List<BrowserItem> list = new ArrayList<>();
        // SELECT * follows the table's column order, which the reads below assume: 0 id, 1 url,
        // 2 title, 3 icon.
        Cursor cursor = BookmarkDatabase.database.rawQuery(
                "SELECT  * FROM bookmark WHERE userId=? ORDER BY time DESC", new String[]{userId});
        if (cursor.moveToFirst()) {
            do {
                BrowserItem item = new BrowserItem();
                item.id = Integer.parseInt(cursor.getString(0));
                item.setTitle(cursor.getString(2));
                item.setUrl(cursor.getString(1));
                // When the decoded icon is null, the adapter falls back to its own webpage
                // drawable.
                item.icon = Utils.decodeFavicon(cursor.getString(3));
                item.iconRes = R.drawable.ic_history;
                list.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // With no rows the list stays hidden and adapter.items stays null, so getItemCount is 0
        // and setMode refuses edit mode.
        if (list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.items = list;
            adapter.notifyDataSetChanged();
        }
        ((BookmarkFragmentHost) getActivity()).onSelectionCountChanged(0, list.size());
    }

    /**
     * Returns true only when edit mode was entered. Edit is refused, leaving mode as it was, when
     * there are no rows; normal is always applied and returns false. Both branches reset the
     * choose-all label and disable delete, and setSelectMode clears every tick.
     */
    public boolean setMode(Mode mode_) {
        if ((mode_ == Mode.edit) && adapter.getItemCount() > 0) {
            mode = mode_;
            bottomBar.setVisibility(View.VISIBLE);
            chooseAllView.setText(R.string.choose_all);
            deleteView.setEnabled(false);
            adapter.setSelectMode(true);
            return true;
        } else if (mode_ == Mode.normal) {
            mode = mode_;
            bottomBar.setVisibility(View.GONE);
            chooseAllView.setText(R.string.choose_all);
            deleteView.setEnabled(false);
            adapter.setSelectMode(false);
            return false;
        }
        return false;
    }

    public void updateSelectionUi(int checkedCount) {
        if (mode == Mode.edit) {
            // The choose-all label doubles as its state: with 3 rows and 3 ticked it reads
            // cancel_choose_all, otherwise choose_all.
            chooseAllView.setText((checkedCount == adapter.getItemCount()) ? R.string.cancel_choose_all : R.string.choose_all);
            if (checkedCount > 0) {
                // e.g. 2 ticked rows give the delete label followed by (2).
                deleteView.setText(getString(R.string.delete) + "(" + checkedCount + ")");
                deleteView.setEnabled(true);
            } else {
                deleteView.setText(getString(R.string.delete));
                deleteView.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bookmark_bottom_choose) {
            // The label, not a flag, decides the action: if it reads choose_all, every position
            // from 0 to count-1 is ticked; otherwise all ticks are cleared.
            if (getString(R.string.choose_all).equals(chooseAllView.getText().toString())) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    adapter.checkedItems.put(i, true);
                }
                adapter.checkedCount = adapter.getItemCount();
            } else {
                adapter.checkedItems.clear();
                adapter.checkedCount = 0;
            }
            ((BookmarkFragment) adapter.host).updateSelectionUi(adapter.checkedCount);
            // Full redraw so every visible checkbox picks up the new ticks.
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.bookmark_bottom_del) {
            // Rows are split by position against checkedItems, so the stored positions must still
            // match the current list.
            List<BrowserItem> removed = new ArrayList<>();
            List<BrowserItem> remains = new ArrayList<>();
            if (adapter.items != null) {
                for (int i = 0; i < adapter.items.size(); i++) {
                    if (adapter.checkedItems.get(i)) {
                        removed.add(adapter.items.get(i));
                    } else {
                        remains.add(adapter.items.get(i));
                    }
                }
                adapter.items = remains;
                adapter.checkedItems.clear();
                adapter.notifyDataSetChanged();
            }
            // Count after removal, e.g. 5 rows with 2 ticked leaves 3.
            int totalCount = adapter.getItemCount();

            BookmarkDatabase bookmarkDatabase = BookmarkDatabase.getInstance(getContext());
            String userId = Utils.getUserId();
            synchronized (bookmarkDatabase) {
                // one "?" per removed url, followed by the user id
                String[] args = new String[removed.size() + 1];
                List<String> placeholders = new ArrayList<>();
                for (int i = 0; i < removed.size(); i++) {
                    args[i] = removed.get(i).url;
                    placeholders.add("?");
                }
                // The user id goes last to match the final ? in the where clause; e.g. two removed
                // URLs give url IN (?,?) AND userId = ? with args [url1, url2, userId].
                args[removed.size()] = userId;
                BookmarkDatabase.database.delete("bookmark",
                        "url IN (" + TextUtils.join(",", placeholders) + ") AND userId = ? ", args);
            }

            // When the list empties, the empty view returns and setMode(normal) hides the bottom
            // bar.
            if (totalCount == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                setMode(Mode.normal);
            }
            ((BookmarkFragmentHost) getActivity()).onSelectionCountChanged(0, totalCount);
            // Resets the labels for zero ticks; after a switch to normal mode above, this call
            // changes nothing.
            updateSelectionUi(0);
        } else if (v.getId() == R.id.bookmark_bottom_done) {
            // Leaves select mode before telling the activity, so the ticks are gone by the time
            // onDone runs.
            setMode(Mode.normal);
            ((BookmarkFragmentHost) getActivity()).onDone();
        }
    }
}
