// Stand-in for the swipe-button library (com.example.swipebutton_library), which no registry serves:
// the listener a SwipeButton tells when it has been swiped to its end.
package com.example.swipebutton_library;

public interface OnActiveListener {
    void onActive();
}
