package com.billy.android.swipe.consumer;

import com.billy.android.swipe.SwipeConsumer;

/**
 * Part of the stand-in for the swipe library (see com.billy.android.swipe.SmartSwipe): the consumer
 * that a screen adds to its wrapper to hear of horizontal swipes.
 */
public class StayConsumer extends SwipeConsumer {
}
