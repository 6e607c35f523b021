package app.bookmark;

/**
 * Has no methods; AddFavoriteClickListener casts it to AddFavoriteHandler before calling it.
 */
public interface FavoriteAddCallback {
}
