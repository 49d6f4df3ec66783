// Stand-in for Minecraft's Util: the clock and the operating system's file opener.
package net.minecraft;

import java.io.File;

import net.minecraft.client.Minecraft;

import standin.HostLog;

public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() {
    }

    /** getPlatform. */
    public static OS m_137581_() {
        return PLATFORM;
    }

    /** getMillis: the local client's clock, 50 ms a tick (time moves only with the host's ticks). */
    public static long m_137550_() {
        Minecraft client = Minecraft.m_91087_();
        return client == null ? 0L : client.ticks() * 50L;
    }

    /** OS: the operating system; its programs are not started, the host logs what would open. */
    public static class OS {
        /** openFile: in the program the system has for it. */
        public void m_137644_(File file) {
            Minecraft client = Minecraft.m_91087_();
            String shown = file.toString();
            if (client != null && file.toPath().startsWith(client.f_91069_.toPath())) {
                shown = client.f_91069_.toPath().relativize(file.toPath()).toString();
            }
            HostLog.line("open", shown);
        }
    }
}
