// Stand-in for ultra-pull-to-refresh PtrIndicator (obfuscated as ptr.a.a_2): the pull offset now
// and before the last move.
package in.srain.cube.views.ptr.a;

public class a_2 {

    private int currentPosY;
    private int lastPosY;

    /** Moves to a new offset; the old one becomes the last offset. */
    public void setCurrentPos(int pos) {
        lastPosY = currentPosY;
        currentPosY = pos;
    }

    /** getLastPosY() */
    public int j() {
        return lastPosY;
    }

    /** getCurrentPosY() */
    public int k() {
        return currentPosY;
    }
}
