// Stand-in for Minecraft's Options: the local client's settings and key bindings.
package net.minecraft.client;

import java.util.List;

public class Options {
    /** keyUp. */
    public final KeyMapping f_92085_ = new KeyMapping("key.forward");
    /** keyLeft. */
    public final KeyMapping f_92086_ = new KeyMapping("key.left");
    /** keyDown. */
    public final KeyMapping f_92087_ = new KeyMapping("key.back");
    /** keyRight. */
    public final KeyMapping f_92088_ = new KeyMapping("key.right");
    /** keyJump. */
    public final KeyMapping f_92089_ = new KeyMapping("key.jump");
    /** keyShift. */
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak");
    /** keyDrop. */
    public final KeyMapping f_92094_ = new KeyMapping("key.drop");
    /** keyUse. */
    public final KeyMapping f_92095_ = new KeyMapping("key.use");
    /** keyAttack. */
    public final KeyMapping f_92096_ = new KeyMapping("key.attack");
    /** keyChat. */
    public final KeyMapping f_92098_ = new KeyMapping("key.chat");
    /** keyPlayerList. */
    public final KeyMapping f_92099_ = new KeyMapping("key.playerlist");
    /** keyHotbarSlots: 1 to 9. */
    public final KeyMapping[] f_92056_ = java.util.stream.IntStream.rangeClosed(1, 9).mapToObj(n -> new KeyMapping("key.hotbar." + n))
            .toArray(KeyMapping[]::new);
    /** keyTogglePerspective: F5. */
    public final KeyMapping f_92103_ = new KeyMapping("key.togglePerspective");
    /** keyMappings. */
    public final List<KeyMapping> f_92059_ = List.of(f_92085_, f_92086_, f_92087_, f_92088_, f_92089_, f_92090_, f_92094_, f_92095_,
            f_92096_, f_92098_, f_92099_, f_92103_);
    /** hideGui: F1. */
    public boolean f_92062_;
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70, value -> value >= 30 && value <= 110);
    private final OptionInstance<Boolean> showSubtitles = new OptionInstance<>("options.showSubtitles", false, value -> true);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /** fov: 30 to 110 degrees. */
    public OptionInstance<Integer> m_231837_() {
        return fov;
    }

    /** showSubtitles. */
    public OptionInstance<Boolean> m_231825_() {
        return showSubtitles;
    }

    /** getCameraType. */
    public CameraType m_92176_() {
        return cameraType;
    }

    /** setCameraType. */
    public void m_92157_(CameraType type) {
        cameraType = type;
    }

    /** getBackgroundOpacity: the given one (text backgrounds only behind chat, the default). */
    public float m_92141_(float fallback) {
        // Unlike Minecraft, which returns the text background opacity setting when backgrounds are
        // not limited to chat, this stub has no such setting and always returns the argument.
        return fallback;
    }
}
