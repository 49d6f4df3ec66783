// Stand-in for Minecraft's KeyMapping: a key binding, held down or not, with the presses not yet handled.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name) {
        this.name = name;
    }

    /** isDown. */
    public boolean m_90857_() {
        return isDown;
    }

    /** consumeClick: takes one press that was not handled yet. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** setDown. */
    public void m_7249_(boolean down) {
        isDown = down;
    }

    /** click: the key was pressed once more (KeyMapping.click). */
    public void click() {
        clickCount++;
    }

    /** release: up, with its presses forgotten (what KeyMapping.releaseAll does to each). */
    public void release() {
        isDown = false;
        clickCount = 0;
    }
}
