// Stand-in for Minecraft's SubtitleOverlay: the captions of sounds heard in the last 3 seconds, with where they came from.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import standin.HostLog;

public class SubtitleOverlay {
    private final Minecraft minecraft;
    /** subtitles. */
    private final List<Subtitle> f_94638_ = new ArrayList<>();
    private final Set<Subtitle> shown = Collections.newSetFromMap(new IdentityHashMap<>());

    public SubtitleOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** render: while subtitles are on, the ones younger than 3 seconds; the host logs each when it first shows. */
    public void m_280227_(GuiGraphics graphics) {
        f_94638_.removeIf(subtitle -> subtitle.m_94657_() + 3000L <= Util.m_137550_());
        shown.retainAll(f_94638_);
        if (!minecraft.f_91066_.m_231825_().m_231551_()) {
            return;
        }
        for (Subtitle subtitle : f_94638_) {
            if (shown.add(subtitle)) {
                Vec3 at = subtitle.m_94656_();
                HostLog.line("subtitle -> " + minecraft.playerName(), String.format(Locale.ROOT, "\"%s\" at %.2f %.2f %.2f",
                        subtitle.m_94655_().getString(), at.f_82479_, at.f_82480_, at.f_82481_));
            }
        }
    }

    /** Subtitle: a caption, where its sound was and when. */
    public static class Subtitle {
        private final Component text;
        private long time;
        private Vec3 location;

        public Subtitle(Component text, Vec3 location) {
            this.text = text;
            this.location = location;
            this.time = Util.m_137550_();
        }

        /** getText. */
        public Component m_94655_() {
            return text;
        }

        /** getTime. */
        public long m_94657_() {
            return time;
        }

        /** getLocation. */
        public Vec3 m_94656_() {
            return location;
        }
    }
}
