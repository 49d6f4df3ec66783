// Stand-in for Sponge Mixin's CallbackInfoReturnable: the CallbackInfo of a method that returns a value; setting
// the value cancels the method, which then returns it.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public CallbackInfoReturnable(boolean cancellable) {
        super(cancellable);
    }

    /** At a RETURN: the value the method is about to return. */
    public CallbackInfoReturnable(boolean cancellable, R returnValue) {
        super(cancellable);
        this.returnValue = returnValue;
    }

    public R getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(R value) {
        cancel();
        returnValue = value;
    }
}
