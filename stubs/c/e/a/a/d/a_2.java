package c.e.a.a.d;

/**
 * Part of the stand-in for the date-header item decoration library (see c.e.a.a.c_2): names the
 * group of a row.
 */
public interface a_2 {
    /**
     * The name of the group that the row at a position belongs to.
     */
    String a(int position);
}
