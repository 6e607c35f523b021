package com.gavin.com.library.listener;

/**
 * Part of the stand-in for the date-header item decoration library (see com.gavin.com.library.StickyDecoration): names the
 * group of a row.
 */
public interface GroupListener {
    /**
     * The name of the group that the row at a position belongs to.
     */
    String getGroupName(int position);
}
