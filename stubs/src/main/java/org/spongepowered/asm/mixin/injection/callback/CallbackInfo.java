// Stand-in for Sponge Mixin's CallbackInfo: handed to an injection; a cancellable one can end the target method.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        if (!cancellable) {
            throw new IllegalStateException("The injection is not cancellable");
        }
        cancelled = true;
    }
}
