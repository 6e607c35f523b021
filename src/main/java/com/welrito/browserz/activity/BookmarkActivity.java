/*
 * Hosts two fragments in a tabbed pager. Page 0 is handled through bookmarkFragment and any other
 * page through historyFragment. It keeps the edit button and the tab strip in step with the
 * fragments' selection and edit state. onCreate builds the views and wires the listener objects.
 * The fragments report selection counts through onSelectionCountChanged, and onDone or the back
 * key ends edit mode. The shared flags hasSelection and editMode decide, across these callbacks,
 * whether the edit button is enabled.
 */
package com.welrito.browserz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import app.browser.ui.BaseActivity;
import app.browser.ui.BackClickListener;
import app.browser.ui.EditClickListener;
import app.browser.ui.BookmarkPagerAdapter;
import app.browser.ui.BookmarkPageListener;
import app.bookmark.BookmarkFragment;

import com.google.android.material.tabs.TabLayout;
import com.welrito.browserz.R;

public class BookmarkActivity extends BaseActivity implements BookmarkFragment.BookmarkFragmentHost
{
    public ImageButton backButton;
    public TextView editButton;
    public FragmentPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public BookmarkFragment bookmarkFragment;
    public app.bookmarks.ui.BookmarkFragment historyFragment;
    public boolean hasSelection = false;
    public boolean editMode = false;

    /**
     * Does nothing unless the context is an Activity, because startActivityForResult exists only
     * on Activity; the page extra is always 0.
     */
    public static void startForResult(Context context, int requestCode)
    {
        if (context instanceof Activity) {
            Intent intent = new Intent(context, BookmarkActivity.class);
            intent.putExtra("page", 0);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode the back key does not close the screen: it returns the current page's
        // fragment to normal mode and then runs onDone.
        if (editMode)
        {
            if (this.viewPager.getCurrentItem() == 0)
            {
                this.bookmarkFragment.setMode(BookmarkFragment.Mode.normal);
            }
            else
            {
                this.historyFragment.setMode(app.bookmarks.ui.BookmarkFragment.BookmarkMode.normal);
            }
            onDone();
        }
        else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_bookmark);
        this.backButton =  findViewById(R.id.bookmark_back);
        this.backButton.setOnClickListener(new BackClickListener(this));
        this.editButton =  findViewById(R.id.bookmark_edit_tv);
        this.editButton.setOnClickListener(new EditClickListener(this));
        // Fragments already held in these fields are reused rather than replaced.
        if (this.bookmarkFragment == null) {
            this.bookmarkFragment = new BookmarkFragment();
        }
        if (this.historyFragment == null) {
            this.historyFragment = new app.bookmarks.ui.BookmarkFragment();
        }
        this.viewPager = findViewById(R.id.bookmark_viewpager);
        this.tabLayout = findViewById(R.id.bookmark_tablayout);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.pagerAdapter = new BookmarkPagerAdapter(this, getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // register the page change listener on the pager's listener list
        BookmarkPageListener pageListener = new BookmarkPageListener(this);
        this.viewPager.addOnPageChangeListener(pageListener);
    }

    @Override
    public void onDone() {
        this.editMode = false;
        // After edit mode ends, the edit button is enabled only if the current page last reported
        // a nonzero selection count.
        if (this.hasSelection) {
            this.editButton.setEnabled(true);
        } else {
            this.editButton.setEnabled(false);
        }
        this.tabLayout.setEnabled(true);
    }

    @Override
    public void onSelectionCountChanged(int page, int count) {
        // Counts from a page that is not in view are ignored; for example, page 1 reporting 3
        // while page 0 is shown changes nothing.
        if (page == this.viewPager.getCurrentItem()) {
            // A count of 0 clears the selection and ends edit mode. It also re-enables the tabs
            // and leaves the edit button disabled.
            if (count == 0) {
                this.editButton.setEnabled(false);
                this.hasSelection = false;
                this.editMode = false;
                this.tabLayout.setEnabled(true);
                return;
            }
            this.hasSelection = true;
            // With items selected, the edit button stays disabled while in edit mode and is
            // enabled otherwise.
            if (this.editMode) {
                this.editButton.setEnabled(false);
            } else {
                this.editButton.setEnabled(true);
            }
        }
    }
}
