// Part of the stand-in game's launcher (it stands in for Mixin applying a mod's mixin config), with only what the mod's mixins use.
package net.minecraft.client.main;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the {@code @Inject(at = @At("HEAD"))} handlers of the mixin classes a config lists: a
 * stand-in game method calls {@link #injectHead} first, which runs each handler whose target names
 * that method, with a fresh CallbackInfo, and stops at the first that cancels. A handler whose
 * target is not found fails the start when the config (or the injector) requires it, as Mixin does.
 */
public final class MixinRuntime {
    private record Handler(Object mixin, Method method, String target, boolean cancellable) {
    }

    private static final Map<Class<?>, Map<String, List<Handler>>> HANDLERS = new HashMap<>();

    private MixinRuntime() {
    }

    /** Reads a mixin config from the class path and applies its common and client mixins. */
    static synchronized void applyConfig(String configName, ClassLoader loader) {
        JsonObject config;
        try (InputStream in = loader.getResourceAsStream(configName)) {
            if (in == null) throw new IllegalStateException("Mixin config " + configName + " was not found on the class path");
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read mixin config " + configName, e);
        }
        String pkg = config.get("package").getAsString();
        int defaultRequire = 0;
        if (config.has("injectors") && config.getAsJsonObject("injectors").has("defaultRequire")) {
            defaultRequire = config.getAsJsonObject("injectors").get("defaultRequire").getAsInt();
        }
        for (String list : new String[] {"mixins", "client"}) {
            JsonElement names = config.get(list);
            if (names == null) continue;
            for (JsonElement name : (JsonArray) names) {
                applyMixin(pkg + "." + name.getAsString(), loader, configName, defaultRequire);
            }
        }
    }

    private static void applyMixin(String className, ClassLoader loader, String configName, int defaultRequire) {
        List<Class<?>> targets = readTargets(className, loader);
        Class<?> mixinClass;
        Object instance;
        try {
            mixinClass = Class.forName(className, true, loader);
            Constructor<?> ctor = mixinClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            // Real Mixin never constructs a mixin class; it merges the handler into the target
            // class, so a handler's instance fields belong to each target object there, whereas
            // here one shared instance serves every target object.
            instance = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load mixin " + className + " from " + configName, e);
        }
        for (Method method : mixinClass.getDeclaredMethods()) {
            Inject inject = method.getAnnotation(Inject.class);
            if (inject == null) continue;
            for (At at : inject.at()) {
                // Only HEAD is accepted here, unlike Mixin, which also supports points such as
                // RETURN, TAIL and INVOKE.
                if (!"HEAD".equals(at.value())) {
                    throw new IllegalStateException("The stand-in applies only @At(\"HEAD\") injections, not " + at.value() + " in " + className);
                }
            }
            int found = 0;
            for (Class<?> target : targets) {
                for (String selector : inject.method()) {
                    // The descriptor part of a selector is dropped, so every overload with that
                    // name is matched, unlike Mixin, which honours the descriptor.
                    String name = selector.contains("(") ? selector.substring(0, selector.indexOf('(')) : selector;
                    for (Method targetMethod : target.getDeclaredMethods()) {
                        if (!targetMethod.getName().equals(name)) continue;
                        // The handler must take every target parameter plus CallbackInfo; Mixin
                        // also accepts a handler with only the CallbackInfo, and requires
                        // CallbackInfoReturnable for a method that returns a value.
                        checkSignature(method, targetMethod, className);
                        method.setAccessible(true);
                        HANDLERS.computeIfAbsent(target, t -> new HashMap<>())
                                .computeIfAbsent(name, n -> new ArrayList<>())
                                .add(new Handler(instance, method, name, inject.cancellable()));
                        found++;
                    }
                }
            }
            int require = inject.require() >= 0 ? inject.require() : defaultRequire;
            if (found < require) {
                throw new IllegalStateException("Critical injection failure: @Inject annotation on " + method.getName() + " in " + className
                        + " could not find any targets matching " + Arrays.toString(inject.method()) + " in " + targets);
            }
            if (found == 0) {
                System.err.println("[Mixin] @Inject " + method.getName() + " in " + className + " found no target matching " + Arrays.toString(inject.method()));
            }
        }
    }

    private static void checkSignature(Method handler, Method target, String className) {
        Class<?>[] params = handler.getParameterTypes();
        Class<?>[] expected = Arrays.copyOf(target.getParameterTypes(), target.getParameterCount() + 1);
        expected[expected.length - 1] = CallbackInfo.class;
        if (!Arrays.equals(params, expected)) {
            throw new IllegalStateException("Invalid descriptor on " + className + "." + handler.getName() + ": expected "
                    + Arrays.toString(expected) + " but found " + Arrays.toString(params));
        }
    }

    /** The @Mixin targets, which Mixin keeps in the class file only (not visible to reflection). */
    private static List<Class<?>> readTargets(String className, ClassLoader loader) {
        ClassNode node = new ClassNode();
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) throw new IllegalStateException("Mixin class " + className + " was not found");
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read mixin class " + className, e);
        }
        List<Class<?>> targets = new ArrayList<>();
        List<AnnotationNode> annotations = new ArrayList<>();
        if (node.invisibleAnnotations != null) annotations.addAll(node.invisibleAnnotations);
        if (node.visibleAnnotations != null) annotations.addAll(node.visibleAnnotations);
        for (AnnotationNode annotation : annotations) {
            if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") || annotation.values == null) continue;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                String key = (String) annotation.values.get(i);
                List<?> values = (List<?>) annotation.values.get(i + 1);
                for (Object value : values) {
                    String target = value instanceof Type type ? type.getClassName() : ((String) value).replace('/', '.');
                    if ("value".equals(key) || "targets".equals(key)) {
                        try {
                            targets.add(Class.forName(target, false, loader));
                        } catch (ClassNotFoundException e) {
                            throw new IllegalStateException("Mixin " + className + " targets missing class " + target, e);
                        }
                    }
                }
            }
        }
        if (targets.isEmpty()) throw new IllegalStateException(className + " has no @Mixin annotation");
        return targets;
    }

    /**
     * Runs the HEAD handlers injected into {@code method} of the target's class. Returns the
     * CallbackInfo of the handler that cancelled, or null when none did.
     */
    public static CallbackInfo injectHead(Object target, String method, Object... args) {
        List<Handler> handlers;
        synchronized (MixinRuntime.class) {
            // Handlers are looked up by the exact runtime class, so a subclass instance running an
            // inherited target method gets none, unlike Mixin, where the injected code sits in the
            // target method itself.
            Map<String, List<Handler>> byMethod = HANDLERS.get(target.getClass());
            handlers = byMethod == null ? null : byMethod.get(method);
        }
        if (handlers == null) return null;
        for (Handler handler : handlers) {
            CallbackInfo ci = new CallbackInfo(handler.target(), handler.cancellable());
            Object[] withCi = Arrays.copyOf(args, args.length + 1);
            withCi[args.length] = ci;
            try {
                handler.method().invoke(handler.mixin(), withCi);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException re) throw re;
                if (cause instanceof Error err) throw err;
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (ci.isCancelled()) return ci;
        }
        return null;
    }
}
