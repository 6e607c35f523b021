package app.bookmark;

/**
 * Where AddFavoriteClickListener hands the name and URL to add.
 */
public interface FavoriteAddCallback {
    /**
     * type 0: a bookmark, 1: a home page icon, 2: a launcher shortcut.
     */
    void addFavorite(int type, String name, String url);
}
