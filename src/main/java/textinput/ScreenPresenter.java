package textinput;

/** Target of ClickActionListener kind 1: a screen element that reacts to a click. */
public interface ScreenPresenter {
    void handleClick();
}
