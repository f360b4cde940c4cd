// Stand-in for ultra-pull-to-refresh PtrUIHandler (obfuscated as ptr.g): told about each step of
// a pull and refresh.
package in.srain.cube.views.ptr;

public interface g {
    void onUIReset(c_2 frame);

    void onUIRefreshPrepare(c_2 frame);

    void onUIRefreshBegin(c_2 frame);

    void onUIRefreshComplete(c_2 frame);

    void onUIPositionChange(c_2 frame, boolean isUnderTouch, byte status, in.srain.cube.views.ptr.a.a_2 indicator);
}
