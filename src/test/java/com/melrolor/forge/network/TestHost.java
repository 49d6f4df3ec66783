package com.melrolor.forge.network;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

import standin.Host;
import standin.HostLog;

/** The stand-in host as the start command runs it, driven by console lines, with its log in memory. */
public final class TestHost implements AutoCloseable {
    public final Host host;

    public TestHost(Path runDirectory) throws Exception {
        // The log is static and shared between tests. It is cleared here so lines from an earlier
        // test cannot satisfy logged().
        HostLog.print(false);
        HostLog.clear();
        host = Host.start(runDirectory, 0L);
    }

    public TestHost run(String... lines) {
        for (String line : lines) {
            host.console(line);
        }
        return this;
    }

    public boolean logged(String text) {
        return HostLog.lines().stream().anyMatch(line -> line.contains(text));
    }

    public int logLines() {
        return HostLog.lines().size();
    }

    public List<String> linesSince(int start) {
        List<String> lines = HostLog.lines();
        // start must come from logLines() taken earlier; a start above the current size makes
        // subList throw.
        return lines.subList(start, lines.size());
    }

    /** What that player's client received on a logical channel of the mod, oldest first. */
    public List<FriendlyByteBuf> payloads(String receiver, ResourceLocation logicalChannel) {
        // The cast fails if anything other than an envelope was received. New buffers are built on
        // each call, so every read starts at the payload's beginning.
        return HostLog.received(receiver).stream()
            .map(ForgeNetworkChannel.ClientboundEnvelope.class::cast)
            .filter(envelope -> envelope.logicalChannel().equals(logicalChannel))
            .map(envelope -> new FriendlyByteBuf(Unpooled.wrappedBuffer(envelope.payload())))
            .toList();
    }

    @Override
    public void close() {
        // Tests may call close() themselves and then read the log, so the log must outlive stop().
        host.stop();
    }
}
