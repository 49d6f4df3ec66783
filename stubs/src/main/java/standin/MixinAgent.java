// The stand-in's mixin applier: a Java agent (the stubs jar's Premain-Class) on ASM. At start it reads the mixin
// configs named by the MixinConfigs attribute of every META-INF/MANIFEST.MF on the class path (where Forge 1.20.1
// finds them), their "mixins" and "client" lists (the host is a client) and their refmap; the mixin classes are
// read as bytes, never loaded. When a target class loads, each of its mixins is merged into it: @Inject at HEAD,
// TAIL (before the last return) and RETURN (before every return) with CallbackInfo / CallbackInfoReturnable,
// cancellable or not; @Shadow members stand for the target's own; the other fields (@Unique) and the static
// initializer are added; the handlers and other methods are copied in (private ones renamed uniquely); an
// @Accessor interface is implemented by the target. Every target name must resolve (defaultRequire 1): a mixin
// that does not fit changes nothing and is logged as an error.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Merges mixin classes into their target classes as those targets load, standing in for the Mixin
 * library: the constructor reads each config, its refmap and the mixin bytes into byTarget, refmap
 * and mixinClasses, and transform then rewrites each listed target class through apply. apply
 * first resolves every shadow, injection target and point, then copies fields, methods and the
 * static initializer and inserts the callbacks, so a failure part way through throws before the
 * target is changed. Unlike Mixin, this class reads only the injection points, handler shapes,
 * interface members and config keys handled below, and it reports failures in the log rather than
 * stopping the load. Frames are recomputed by FrameComputer from class files read as bytes, so
 * writing a class loads no other class.
 */
public final class MixinAgent implements ClassFileTransformer, Opcodes {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
    private static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private static final String CIR = "org/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable";
    private static final String[] WRAPPERS = {null, "java/lang/Boolean", "java/lang/Character", "java/lang/Byte",
        "java/lang/Short", "java/lang/Integer", "java/lang/Float", "java/lang/Long", "java/lang/Double"};

    private final ClassLoader loader;
    /** Target class -> the bytes of its mixins, in config order. */
    private final Map<String, List<byte[]>> byTarget = new HashMap<>();
    /** Mixin class -> target string -> "Lowner;name(desc)" or "Lowner;name:desc", from the refmaps. */
    private final Map<String, Map<String, String>> refmap = new HashMap<>();
    /** The mixin classes that are not interfaces: they only exist merged into their targets. */
    private final Set<String> mixinClasses = new HashSet<>();
    /** Listed mixins whose class files are missing: logged with the first mixin applied (not in premain, where
     *  standard output is not the host's yet). */
    private final List<String> missing = new ArrayList<>();

    private record Injection(MethodNode handler, MethodNode into, List<AbstractInsnNode> points, boolean head,
                             boolean cancellable) {
    }

    public static void premain(String arguments, Instrumentation instrumentation) {
        instrumentation.addTransformer(new MixinAgent(ClassLoader.getSystemClassLoader()));
    }

    private MixinAgent(ClassLoader loader) {
        this.loader = loader;
        try {
            for (URL manifest : Collections.list(loader.getResources("META-INF/MANIFEST.MF"))) {
                String configs;
                try (InputStream in = manifest.openStream()) {
                    configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                }
                for (String config : configs == null ? new String[0] : configs.split(",")) {
                    readConfig(config.trim());
                }
            }
        } catch (IOException | RuntimeException failure) {
            log("error: the mixin configs could not be read: " + failure);
        }
    }

    @SuppressWarnings("unchecked")
    private void readConfig(String name) {
        Map<String, Object> config = (Map<String, Object>) parseJson(name);
        if (config.get("refmap") instanceof String refmapName) {
            Map<String, Object> mappings = (Map<String, Object>) ((Map<String, Object>) parseJson(refmapName)).get("mappings");
            mappings.forEach((mixin, entries) -> ((Map<String, Object>) entries).forEach((key, value) ->
                refmap.computeIfAbsent(mixin, ignored -> new HashMap<>()).put(key, (String) value)));
        }
        String prefix = ((String) config.get("package")).replace('.', '/') + "/";
        // Only these two lists and the package and refmap keys are read; the server list,
        // priority, plugin and injector settings are never looked at, so mixins are applied in the
        // order the configs list them, unlike Mixin, which sorts them by priority.
        for (String list : new String[] {"mixins", "client"}) {
            for (Object simpleName : (List<Object>) config.getOrDefault(list, List.of())) {
                String mixin = prefix + ((String) simpleName).replace('.', '/');
                byte[] bytes = bytes(loader, mixin + ".class");
                if (bytes == null) {
                    missing.add((String) simpleName);
                    continue;
                }
                ClassNode node = read(bytes);
                AnnotationNode annotation = annotation(node.invisibleAnnotations, MIXIN);
                if (annotation == null) {
                    throw new IllegalStateException(mixin + " has no @Mixin");
                }
                for (Object target : (List<?>) value(annotation, "value")) {
                    byTarget.computeIfAbsent(((Type) target).getInternalName(), ignored -> new ArrayList<>()).add(bytes);
                }
                if ((node.access & ACC_INTERFACE) == 0) {
                    mixinClasses.add(mixin);
                }
            }
        }
    }

    @Override
    public byte[] transform(ClassLoader classLoader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (name == null || redefined != null) {
            return null;
        }
        if (mixinClasses.contains(name)) {
            log("error: the mixin " + name.replace('/', '.') + " was loaded as a normal class");
            // Mixin throws an error at the moment a mixin class is loaded; here the class is
            // defined as an empty abstract class, and the failure only comes when its static
            // initializer runs, the first time the class is used.
            return unloadable(name);
        }
        List<byte[]> mixins = byTarget.get(name);
        if (mixins == null) {
            return null;
        }
        synchronized (missing) {
            if (!missing.isEmpty()) {
                log("not on the class path, not applied: " + String.join(", ", missing));
                missing.clear();
            }
        }
        try {
            ClassNode target = read(bytes);
            Set<AbstractInsnNode> added = new HashSet<>();
            List<String> applied = new ArrayList<>();
            for (byte[] mixinBytes : mixins) {
                ClassNode mixin = read(mixinBytes);
                String mixinName = mixin.name.substring(mixin.name.lastIndexOf('/') + 1);
                try {
                    apply(mixin, mixinName, target, added);
                    applied.add(mixinName);
                } catch (RuntimeException failure) {
                    log("error: " + mixinName + " not applied to " + name.replace('/', '.') + ": " + failure.getMessage());
                }
            }
            ClassWriter writer = new FrameComputer(classLoader == null ? loader : classLoader);
            target.accept(writer);
            byte[] result = writer.toByteArray();
            for (String mixinName : applied) {
                log("applied " + mixinName + " to " + name.replace('/', '.'));
            }
            return result;
        } catch (RuntimeException | LinkageError failure) {
            log("error: the mixins of " + name.replace('/', '.') + " could not be applied: " + failure);
            return null;
        }
    }

    /** Merges one mixin into the target; every name is resolved first, so a mixin that does not fit changes nothing. */
    private void apply(ClassNode mixin, String mixinName, ClassNode target, Set<AbstractInsnNode> added) {
        Map<String, String> names = refmap.getOrDefault(mixin.name, Map.of());
        if ((mixin.access & ACC_INTERFACE) != 0) {
            implementAccessors(mixin, target, names);
            return;
        }
        List<Injection> injections = new ArrayList<>();
        for (MethodNode handler : mixin.methods) {
            AnnotationNode inject = annotation(handler.invisibleAnnotations, INJECT);
            if (inject == null) {
                continue;
            }
            for (Object method : (List<?>) value(inject, "method")) {
                MethodNode into = method(target, names.getOrDefault((String) method, (String) method));
                for (Object at : (List<?>) value(inject, "at")) {
                    String where = (String) value((AnnotationNode) at, "value");
                    List<AbstractInsnNode> returns = new ArrayList<>();
                    AbstractInsnNode first = null;
                    for (AbstractInsnNode insn : into.instructions) {
                        if (!added.contains(insn)) {
                            first = first == null ? insn : first;
                            if (insn.getOpcode() >= IRETURN && insn.getOpcode() <= RETURN) {
                                returns.add(insn);
                            }
                        }
                    }
                    if (returns.isEmpty()) {
                        throw new IllegalStateException(into.name + " has no return to inject at");
                    }
                    List<AbstractInsnNode> points = switch (where) {
                        case "HEAD" -> List.of(first);
                        case "TAIL" -> List.of(returns.get(returns.size() - 1));
                        case "RETURN" -> returns;
                        // Only these three injection points exist here; a mixin that uses any of
                        // Mixin's other points, such as INVOKE or FIELD, throws at this line and
                        // is not applied at all.
                        default -> throw new IllegalStateException("@At(\"" + where + "\") is not supported");
                    };
                    boolean cancellable = Boolean.TRUE.equals(value(inject, "cancellable"));
                    injections.add(new Injection(handler, into, points, where.equals("HEAD"), cancellable));
                }
            }
        }
        for (FieldNode field : mixin.fields) {
            if (annotation(field.invisibleAnnotations, SHADOW) != null && field(target, field.name, field.desc) == null) {
                throw new IllegalStateException("no field " + field.name + " to shadow");
            }
        }
        for (MethodNode method : mixin.methods) {
            if (annotation(method.invisibleAnnotations, SHADOW) != null && method(target, method.name + method.desc) == null) {
                throw new IllegalStateException("no method " + method.name + method.desc + " to shadow");
            }
        }

        Map<String, String> renamed = new HashMap<>();
        for (MethodNode method : mixin.methods) {
            boolean handler = annotation(method.invisibleAnnotations, INJECT) != null;
            if (!method.name.startsWith("<") && (handler || (method.access & ACC_PRIVATE) != 0)) {
                renamed.put(method.name + method.desc, (handler ? "handler$" : "mixin$") + mixinName + "$" + method.name);
            }
        }
        for (FieldNode field : mixin.fields) {
            if (annotation(field.invisibleAnnotations, SHADOW) == null && field(target, field.name, field.desc) == null) {
                field.desc = swap(field.desc, mixin.name, target.name);
                target.fields.add(field);
            }
        }
        for (MethodNode method : mixin.methods) {
            if ((method.access & ACC_ABSTRACT) != 0 || method.name.equals("<init>")
                    || annotation(method.invisibleAnnotations, SHADOW) != null) {
                continue;
            }
            method.name = renamed.getOrDefault(method.name + method.desc, method.name);
            remap(method, mixin.name, target.name, renamed);
            if (method.name.equals("<clinit>")) {
                mergeStaticInitializer(target, method);
                continue;
            }
            target.methods.removeIf(old -> old.name.equals(method.name) && old.desc.equals(method.desc));
            target.methods.add(method);
        }
        for (Injection injection : injections) {
            for (AbstractInsnNode point : injection.points()) {
                InsnList code = callback(target, injection, !injection.head());
                code.forEach(added::add);
                injection.into().instructions.insertBefore(point, code);
            }
        }
    }

    /** The call of a handler at one point: its CallbackInfo(Returnable), the call, and the early return when cancelled. */
    private static InsnList callback(ClassNode target, Injection injection, boolean atReturn) {
        MethodNode into = injection.into();
        MethodNode handler = injection.handler();
        Type returnType = Type.getReturnType(into.desc);
        boolean returnable = returnType.getSort() != Type.VOID;
        InsnList code = new InsnList();
        int value = -1;
        if (returnable && atReturn) {
            value = into.maxLocals;
            into.maxLocals += returnType.getSize();
            code.add(new VarInsnNode(returnType.getOpcode(ISTORE), value));
        }
        int info = into.maxLocals++;
        code.add(new TypeInsnNode(NEW, returnable ? CIR : CI));
        code.add(new InsnNode(DUP));
        code.add(new InsnNode(injection.cancellable() ? ICONST_1 : ICONST_0));
        if (value >= 0) {
            code.add(new VarInsnNode(returnType.getOpcode(ILOAD), value));
            if (returnType.getSort() < Type.ARRAY) {
                String wrapper = WRAPPERS[returnType.getSort()];
                code.add(new MethodInsnNode(INVOKESTATIC, wrapper, "valueOf", "(" + returnType.getDescriptor() + ")L" + wrapper + ";"));
            }
            code.add(new MethodInsnNode(INVOKESPECIAL, CIR, "<init>", "(ZLjava/lang/Object;)V"));
        } else {
            code.add(new MethodInsnNode(INVOKESPECIAL, returnable ? CIR : CI, "<init>", "(Z)V"));
        }
        code.add(new VarInsnNode(ASTORE, info));

        boolean staticHandler = (handler.access & ACC_STATIC) != 0;
        if (!staticHandler) {
            code.add(new VarInsnNode(ALOAD, 0));
        }
        // A handler receives either the callback alone or every argument of the target method
        // followed by the callback; capturing the target's local variables, which Mixin supports,
        // is not available, and a handler that declares only some of the target's arguments would
        // be called with the wrong values.
        if (Type.getArgumentTypes(handler.desc).length > 1) {
            int slot = (into.access & ACC_STATIC) != 0 ? 0 : 1;
            for (Type argument : Type.getArgumentTypes(into.desc)) {
                code.add(new VarInsnNode(argument.getOpcode(ILOAD), slot));
                slot += argument.getSize();
            }
        }
        code.add(new VarInsnNode(ALOAD, info));
        code.add(new MethodInsnNode(staticHandler ? INVOKESTATIC : INVOKESPECIAL, target.name, handler.name, handler.desc,
            (target.access & ACC_INTERFACE) != 0));

        if (atReturn) {
            if (returnable) {
                // the value returned is the one the callback holds: the original, or the one a handler set
                returnValue(code, info, returnType);
            }
        } else if (injection.cancellable()) {
            LabelNode goOn = new LabelNode();
            code.add(new VarInsnNode(ALOAD, info));
            code.add(new MethodInsnNode(INVOKEVIRTUAL, CI, "isCancelled", "()Z"));
            code.add(new JumpInsnNode(IFEQ, goOn));
            if (returnable) {
                returnValue(code, info, returnType);
            }
            code.add(new InsnNode(returnType.getOpcode(IRETURN)));
            code.add(goOn);
        }
        return code;
    }

    /** Pushes the callback's return value as the method's return type. */
    private static void returnValue(InsnList code, int info, Type type) {
        code.add(new VarInsnNode(ALOAD, info));
        code.add(new MethodInsnNode(INVOKEVIRTUAL, CIR, "getReturnValue", "()Ljava/lang/Object;"));
        if (type.getSort() < Type.ARRAY) {
            String wrapper = WRAPPERS[type.getSort()];
            code.add(new TypeInsnNode(CHECKCAST, wrapper));
            code.add(new MethodInsnNode(INVOKEVIRTUAL, wrapper, type.getClassName() + "Value", "()" + type.getDescriptor()));
        } else {
            code.add(new TypeInsnNode(CHECKCAST, type.getInternalName()));
        }
    }

    /** The target implements the accessor interface: each @Accessor reads (or, given a value, writes) its field. */
    private static void implementAccessors(ClassNode mixin, ClassNode target, Map<String, String> names) {
        List<MethodNode> methods = new ArrayList<>();
        // Only methods marked @Accessor get a body; any other abstract method of an interface
        // mixin, including one that Mixin would generate for @Invoker, is left without an
        // implementation in the target.
        for (MethodNode accessor : mixin.methods) {
            AnnotationNode annotation = annotation(accessor.invisibleAnnotations, ACCESSOR);
            if (annotation == null) {
                continue;
            }
            String name = (String) value(annotation, "value");
            if (name == null || name.isEmpty()) {
                String bare = accessor.name.replaceFirst("^(get|set|is)", "");
                name = Character.toLowerCase(bare.charAt(0)) + bare.substring(1);
            }
            String reference = names.getOrDefault(name, name);
            String fieldName = reference.contains(";") ? reference.substring(reference.indexOf(';') + 1) : reference;
            fieldName = fieldName.contains(":") ? fieldName.substring(0, fieldName.indexOf(':')) : fieldName;
            Type[] arguments = Type.getArgumentTypes(accessor.desc);
            Type type = arguments.length == 0 ? Type.getReturnType(accessor.desc) : arguments[0];
            FieldNode field = field(target, fieldName, type.getDescriptor());
            if (field == null) {
                throw new IllegalStateException("no field " + fieldName + " " + type.getDescriptor() + " for @Accessor(\"" + name + "\")");
            }
            boolean isStatic = (field.access & ACC_STATIC) != 0;
            MethodNode method = new MethodNode(ACC_PUBLIC, accessor.name, accessor.desc, accessor.signature, null);
            if (!isStatic) {
                method.instructions.add(new VarInsnNode(ALOAD, 0));
            }
            if (arguments.length == 0) {
                method.instructions.add(new FieldInsnNode(isStatic ? GETSTATIC : GETFIELD, target.name, field.name, field.desc));
                method.instructions.add(new InsnNode(type.getOpcode(IRETURN)));
            } else {
                method.instructions.add(new VarInsnNode(type.getOpcode(ILOAD), 1));
                method.instructions.add(new FieldInsnNode(isStatic ? PUTSTATIC : PUTFIELD, target.name, field.name, field.desc));
                method.instructions.add(new InsnNode(RETURN));
            }
            methods.add(method);
        }
        target.methods.addAll(methods);
        if (!target.interfaces.contains(mixin.name)) {
            target.interfaces.add(mixin.name);
        }
    }

    /** The mixin's static initializer runs first in the target's. */
    private static void mergeStaticInitializer(ClassNode target, MethodNode initializer) {
        LabelNode end = new LabelNode();
        for (AbstractInsnNode insn : initializer.instructions.toArray()) {
            if (insn.getOpcode() == RETURN) {
                initializer.instructions.set(insn, new JumpInsnNode(GOTO, end));
            }
        }
        initializer.instructions.add(end);
        MethodNode existing = method(target, "<clinit>()V");
        if (existing == null) {
            initializer.instructions.add(new InsnNode(RETURN));
            target.methods.add(initializer);
        } else {
            existing.instructions.insert(initializer.instructions);
            existing.tryCatchBlocks.addAll(initializer.tryCatchBlocks);
        }
    }

    /** A method copied from the mixin now speaks of the target: owners, descriptors, handles and renamed methods. */
    private static void remap(MethodNode method, String from, String to, Map<String, String> renamed) {
        method.desc = swap(method.desc, from, to);
        method.localVariables = null;
        method.visibleLocalVariableAnnotations = null;
        method.invisibleLocalVariableAnnotations = null;
        for (AbstractInsnNode insn : method.instructions) {
            if (insn instanceof FieldInsnNode field) {
                field.owner = field.owner.equals(from) ? to : field.owner;
                field.desc = swap(field.desc, from, to);
            } else if (insn instanceof MethodInsnNode call) {
                if (call.owner.equals(from)) {
                    call.name = renamed.getOrDefault(call.name + call.desc, call.name);
                    call.owner = to;
                }
                call.desc = swap(call.desc, from, to);
            } else if (insn instanceof InvokeDynamicInsnNode dynamic) {
                dynamic.desc = swap(dynamic.desc, from, to);
                for (int i = 0; i < dynamic.bsmArgs.length; i++) {
                    dynamic.bsmArgs[i] = remapConstant(dynamic.bsmArgs[i], from, to, renamed);
                }
            } else if (insn instanceof TypeInsnNode type && type.desc.equals(from)) {
                type.desc = to;
            } else if (insn instanceof LdcInsnNode ldc) {
                ldc.cst = remapConstant(ldc.cst, from, to, renamed);
            }
        }
    }

    private static Object remapConstant(Object constant, String from, String to, Map<String, String> renamed) {
        if (constant instanceof Handle handle && handle.getOwner().equals(from)) {
            return new Handle(handle.getTag(), to, renamed.getOrDefault(handle.getName() + handle.getDesc(), handle.getName()),
                swap(handle.getDesc(), from, to), handle.isInterface());
        }
        if (constant instanceof Type type) {
            return Type.getType(swap(type.getDescriptor(), from, to));
        }
        return constant;
    }

    private static String swap(String descriptor, String from, String to) {
        return descriptor.replace("L" + from + ";", "L" + to + ";");
    }

    /** The target's method a reference names: "name", "name(desc)" or a refmap's "Lowner;name(desc)". */
    private static MethodNode method(ClassNode target, String reference) {
        String bare = reference.startsWith("L") && reference.contains(";") ? reference.substring(reference.indexOf(';') + 1) : reference;
        int paren = bare.indexOf('(');
        String name = paren < 0 ? bare : bare.substring(0, paren);
        for (MethodNode method : target.methods) {
            if (method.name.equals(name) && (paren < 0 ? (method.access & ACC_BRIDGE) == 0 : method.desc.equals(bare.substring(paren)))) {
                return method;
            }
        }
        if (reference.startsWith("<")) {
            return null;
        }
        throw new IllegalStateException("no method " + reference + " in " + target.name.replace('/', '.'));
    }

    private static FieldNode field(ClassNode target, String name, String desc) {
        for (FieldNode field : target.fields) {
            if (field.name.equals(name) && field.desc.equals(desc)) {
                return field;
            }
        }
        return null;
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, String desc) {
        for (AnnotationNode annotation : annotations == null ? List.<AnnotationNode>of() : annotations) {
            if (annotation.desc.equals(desc)) {
                return annotation;
            }
        }
        return null;
    }

    private static Object value(AnnotationNode annotation, String name) {
        for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) {
                return annotation.values.get(i + 1);
            }
        }
        return null;
    }

    private static ClassNode read(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_FRAMES);
        return node;
    }

    /** A mixin loaded as a class anyway: an empty class that fails as soon as it is used. */
    private static byte[] unloadable(String name) {
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(V17, ACC_PUBLIC | ACC_ABSTRACT, name, null, "java/lang/Object", null);
        var init = writer.visitMethod(ACC_STATIC, "<clinit>", "()V", null, null);
        init.visitCode();
        init.visitTypeInsn(NEW, "java/lang/IllegalStateException");
        init.visitInsn(DUP);
        init.visitLdcInsn(name.replace('/', '.') + " is a mixin: it exists only merged into its targets");
        init.visitMethodInsn(INVOKESPECIAL, "java/lang/IllegalStateException", "<init>", "(Ljava/lang/String;)V", false);
        init.visitInsn(ATHROW);
        init.visitMaxs(0, 0);
        init.visitEnd();
        writer.visitEnd();
        return writer.toByteArray();
    }

    private static byte[] bytes(ClassLoader loader, String resource) {
        try (InputStream in = loader.getResourceAsStream(resource)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException failure) {
            return null;
        }
    }

    private Object parseJson(String resource) {
        byte[] bytes = bytes(loader, resource);
        if (bytes == null) {
            throw new IllegalStateException(resource + " is not on the class path");
        }
        return json(new String(bytes, StandardCharsets.UTF_8), new int[1]);
    }

    /** A small JSON reader: objects as maps, arrays as lists, strings, numbers as doubles, true, false, null. */
    private static Object json(String text, int[] at) {
        char first = text.charAt(skipBlank(text, at));
        if (first == '{' || first == '[') {
            boolean object = first == '{';
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            at[0]++;
            while (text.charAt(skipBlank(text, at)) != (object ? '}' : ']')) {
                if (object) {
                    String key = (String) json(text, at);
                    skipBlank(text, at);
                    at[0]++;
                    map.put(key, json(text, at));
                } else {
                    list.add(json(text, at));
                }
                if (text.charAt(skipBlank(text, at)) == ',') {
                    at[0]++;
                }
            }
            at[0]++;
            return object ? map : list;
        }
        if (first == '"') {
            StringBuilder out = new StringBuilder();
            for (at[0]++; text.charAt(at[0]) != '"'; at[0]++) {
                char c = text.charAt(at[0]);
                if (c == '\\') {
                    c = text.charAt(++at[0]);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(at[0] + 1, at[0] + 5), 16);
                        at[0] += 4;
                    } else {
                        c = switch (c) {
                            case 'n' -> '\n';
                            case 't' -> '\t';
                            case 'r' -> '\r';
                            case 'b' -> '\b';
                            case 'f' -> '\f';
                            default -> c;
                        };
                    }
                }
                out.append(c);
            }
            at[0]++;
            return out.toString();
        }
        int start = at[0];
        while (at[0] < text.length() && ",}] \t\r\n".indexOf(text.charAt(at[0])) < 0) {
            at[0]++;
        }
        String word = text.substring(start, at[0]);
        return switch (word) {
            case "true" -> Boolean.TRUE;
            case "false" -> Boolean.FALSE;
            case "null" -> null;
            default -> Double.parseDouble(word);
        };
    }

    private static int skipBlank(String text, int[] at) {
        while (Character.isWhitespace(text.charAt(at[0]))) {
            at[0]++;
        }
        return at[0];
    }

    /** The host log's [mixin] line, or standard output in the same form when the host is not there. */
    private static void log(String text) {
        try {
            Class.forName("standin.HostLog", true, MixinAgent.class.getClassLoader())
                .getMethod("line", String.class, String.class).invoke(null, "mixin", text);
        } catch (ReflectiveOperationException | LinkageError missing) {
            System.out.println("[mixin] " + text);
        }
    }

    /** Stack map frames computed with the class hierarchy read from class files, so no class is loaded to do it. */
    private static final class FrameComputer extends ClassWriter {
        private final ClassLoader classes;

        FrameComputer(ClassLoader classes) {
            super(COMPUTE_FRAMES);
            this.classes = classes;
        }

        @Override
        protected String getCommonSuperClass(String first, String second) {
            List<String> ancestors = new ArrayList<>();
            for (String name = first; name != null; name = superName(name)) {
                ancestors.add(name);
            }
            for (String name = second; name != null; name = superName(name)) {
                if (ancestors.contains(name)) {
                    return name;
                }
            }
            return "java/lang/Object";
        }

        private String superName(String name) {
            byte[] bytes = bytes(classes, name + ".class");
            return bytes == null ? null : new ClassReader(bytes).getSuperName();
        }
    }
}
