// Stand-in for Sponge Mixin's @At: where in the target method an injection goes (HEAD, TAIL, RETURN).
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface At {
    String value();
}
