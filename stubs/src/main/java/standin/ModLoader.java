// Loads the mods on the class path as Forge does: each META-INF/mods.toml names a mod; its @Mod class is
// found by reading the annotations of the class files beside it, constructed with its own mod event bus,
// and its @Mod.EventBusSubscriber classes are registered on their buses. Then setup and the renderer events are
// posted and the network channels are locked.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Always takes the client's part: only subscribers whose sides include CLIENT are registered and
 * FMLClientSetupEvent is posted, where Forge picks by the side it runs on.
 */
public final class ModLoader {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();
    private static final Map<String, Map<String, Object>> SCAN_DATA = new HashMap<>();

    private ModLoader() {
    }

    /** Finds, constructs and sets up every mod on the class path. */
    public static void loadMods() throws IOException, ReflectiveOperationException, java.net.URISyntaxException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Enumeration<URL> found = loader.getResources("META-INF/mods.toml");
        while (found.hasMoreElements()) {
            URL toml = found.nextElement();
            Map<String, String> info = readModsToml(toml);
            Path root = Paths.get(toml.toURI().resolve(".."));
            loadMod(loader, info, root);
        }
        VoiceChat.load(loader);
        // One RegisterEvent is posted here, where Forge posts one for each registry.
        postModBusEvent(new RegisterEvent(BuiltInRegistries.f_256780_));
        postModBusEvent(new FMLCommonSetupEvent());
        postModBusEvent(new FMLClientSetupEvent());
        postModBusEvent(new EntityRenderersEvent.RegisterLayerDefinitions());
        postModBusEvent(new EntityRenderersEvent.RegisterRenderers());
        postModBusEvent(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        NetworkRegistry.lock();
    }

    /** The classes of the mods' files that carry that annotation (Forge's scan data). */
    public static List<String> annotatedWith(String descriptor) {
        // Only class-level annotations are recorded, whereas Forge's scan data also covers
        // annotations on fields and methods.
        return SCAN_DATA.entrySet().stream().filter(entry -> entry.getValue().containsKey(descriptor)).map(Map.Entry::getKey).sorted().toList();
    }

    /** Posts a lifecycle event on every mod's bus. */
    public static void postModBusEvent(Event event) {
        for (IEventBus bus : MOD_BUSES) {
            bus.post(event);
        }
    }

    private static void loadMod(ClassLoader loader, Map<String, String> info, Path root) throws IOException, ReflectiveOperationException {
        String modId = info.get("modId");
        ModList.get().add(modId, info.get("displayName"));
        Map<String, Map<String, Object>> annotated = new HashMap<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                readAnnotations(file, annotated);
            }
        }
        SCAN_DATA.putAll(annotated);
        IEventBus modBus = new EventBus();
        MOD_BUSES.add(modBus);
        for (Map.Entry<String, Map<String, Object>> entry : annotated.entrySet()) {
            if (modId.equals(entry.getValue().get(MOD))) {
                FMLJavaModLoadingContext.begin(modBus);
                try {
                    // A failing constructor throws straight out of loadMods in this stub, while
                    // Forge gathers it as a loading error.
                    Class.forName(entry.getKey(), true, loader).getConstructor().newInstance();
                } finally {
                    FMLJavaModLoadingContext.begin(null);
                }
                HostLog.line("mod", "loaded " + modId + " " + info.get("version") + " (" + info.get("displayName") + ")");
            }
        }
        for (Map.Entry<String, Map<String, Object>> entry : annotated.entrySet()) {
            Object subscriberModId = entry.getValue().get(SUBSCRIBER + "modid");
            Object sides = entry.getValue().getOrDefault(SUBSCRIBER + "value", List.of("CLIENT"));
            if (entry.getValue().containsKey(SUBSCRIBER) && (subscriberModId == null || modId.equals(subscriberModId))
                    && ((List<?>) sides).contains("CLIENT")) {
                Class<?> subscriber = Class.forName(entry.getKey(), true, loader);
                boolean modBusSubscriber = "MOD".equals(entry.getValue().get(SUBSCRIBER + "bus"));
                (modBusSubscriber ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
            }
        }
    }

    /** Reads a class file's @Mod and @Mod.EventBusSubscriber values without loading the class. */
    private static void readAnnotations(Path file, Map<String, Map<String, Object>> annotated) throws IOException {
        Map<String, Object> values = new HashMap<>();
        String[] name = new String[1];
        try (InputStream in = Files.newInputStream(file)) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public void visit(int version, int access, String className, String signature, String superName, String[] interfaces) {
                    name[0] = className.replace('/', '.');
                }

                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    values.put(descriptor, "");
                    if (!descriptor.equals(MOD) && !descriptor.equals(SUBSCRIBER)) {
                        return null;
                    }
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String key, Object value) {
                            values.put(descriptor.equals(MOD) ? MOD : SUBSCRIBER + key, value);
                        }

                        @Override
                        public void visitEnum(String key, String enumDescriptor, String value) {
                            values.put(SUBSCRIBER + key, value);
                        }

                        @Override
                        public AnnotationVisitor visitArray(String key) {
                            List<Object> items = new ArrayList<>();
                            values.put(SUBSCRIBER + key, items);
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String ignored, String enumDescriptor, String value) {
                                    items.add(value);
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        if (!values.isEmpty()) {
            annotated.put(name[0], values);
        }
    }

    /** The [[mods]] entry of a mods.toml: its key = "value" lines. */
    private static Map<String, String> readModsToml(URL toml) throws IOException {
        Map<String, String> info = new HashMap<>();
        boolean inMods = false;
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).split("\n")) {
                String trimmed = line.trim();
                if (trimmed.startsWith("[")) {
                    inMods = trimmed.equals("[[mods]]");
                } else if (inMods && trimmed.contains("=")) {
                    String[] pair = trimmed.split("=", 2);
                    // This is a line-by-line reader, not a TOML parser. putIfAbsent keeps the
                    // first value of each key, so several [[mods]] entries in one file merge into
                    // one mod. Forge reads full TOML and loads every entry.
                    info.putIfAbsent(pair[0].trim(), pair[1].trim().replaceAll("^\"|\"$", ""));
                }
            }
        }
        if (!info.containsKey("modId")) {
            throw new IOException(toml + " names no modId in [[mods]]: " + Arrays.toString(info.keySet().toArray()));
        }
        return info;
    }
}
