// Stand-in for Minecraft's Screenshot: the window's picture as an image or a PNG file (blank: the stand-in draws no pixels).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

import standin.HostLog;

public final class Screenshot {
    private Screenshot() {
    }

    /** grab: writes the picture to screenshots/NAME under the game folder, then tells the callback what happened. */
    public static void m_92295_(File gameDirectory, String name, RenderTarget target, Consumer<Component> callback) {
        File file = new File(new File(gameDirectory, "screenshots"), name);
        try (NativeImage image = m_92279_(target)) {
            file.getParentFile().mkdirs();
            image.m_85056_(file);
            HostLog.line("screenshot", "screenshots/" + name);
            callback.accept(Component.m_237110_("screenshot.success", Component.m_237113_(file.getName())));
        } catch (IOException failure) {
            HostLog.line("screenshot", "could not save " + name + ": " + failure.getMessage());
            callback.accept(Component.m_237110_("screenshot.failure", failure.getMessage()));
        }
    }

    /** takeScreenshot: the target's picture, of its size. */
    public static NativeImage m_92279_(RenderTarget target) {
        return new NativeImage(target.f_83915_, target.f_83916_, false);
    }
}
