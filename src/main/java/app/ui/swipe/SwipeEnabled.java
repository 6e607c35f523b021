package app.ui.swipe;

// 空的tag接口，传给 SwipeCallback
// marker empty interface which is passed to SwipeCallback
public interface SwipeEnabled {
}
