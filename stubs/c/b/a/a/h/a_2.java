package c.b.a.a.h;

import c.b.a.a.g_2;

/**
 * Part of the stand-in for the swipe library (see c.b.a.a.e_2): the consumer that a screen adds to
 * its wrapper to hear of horizontal swipes.
 */
public class a_2 extends g_2 {
}
