/*
 * Builds the application's object graph and its handler table from compiled classes on disk.
 * newInstance walks a directory tree, turns each .class file path below a "classes" directory into
 * a class name, and keeps classes marked as controllers, components, services or repositories. It
 * then instantiates each kept class once, creating constructor arguments recursively and caching
 * instances by type. Finally, each controller method that has a request-mapping annotation becomes
 * a MethodConfig holding the HTTP method, full path, target instance, path-variable converters and
 * request-body position. Method scanning must come after instantiation because it reads the stored
 * controller instances.
 */
package bg.eltalor.init;

import bg.eltalor.annotations.Autowired;
import bg.eltalor.annotations.Component;
import bg.eltalor.annotations.DeleteMapping;
import bg.eltalor.annotations.GetMapping;
import bg.eltalor.annotations.PatchMapping;
import bg.eltalor.annotations.PathVariable;
import bg.eltalor.annotations.PostMapping;
import bg.eltalor.annotations.PutMapping;
import bg.eltalor.annotations.Repository;
import bg.eltalor.annotations.RequestBody;
import bg.eltalor.annotations.RestController;
import bg.eltalor.annotations.Service;
import bg.eltalor.exceptions.CannotChooseConstructor;
import bg.eltalor.exceptions.ExceptionMessages;
import bg.eltalor.exceptions.NotAnnotatedException;
import bg.eltalor.exceptions.TooMuchAutowiredConstructors;
import bg.eltalor.requestNames.RequestNames;
import bg.eltalor.servletDispatcher.MethodConfig;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * This class is responsible for scanning all classes, their annotations and is initializing them.
 * It is initializing {@link MethodConfig} (Result of each rest controller and its method) objects and is putting them into list for later usage.
 */
public class Loader {

    /**
     * Suffix that marks a file as a compiled class; it is also stripped from the derived class
     * name.
     */
    public static final String CLASS_EXTENSION = ".class";
    public static final String SLASH = "/";
    /**
     * Directory name after which the remaining path segments form the package and class name; the
     * first segment equal to it is used.
     */
    public static final String CLASSES = "classes";
    /**
     * Every marked class found on disk, controllers included, in traversal order; load
     * instantiates them in this order.
     */
    private final List<Class<?>> scannedClasses;
    /**
     * Subset of scannedClasses that carry the controller annotation; it decides which instances
     * are also stored as controllers.
     */
    private final List<Class<?>> restControllerClasses;
    /**
     * One instance per class, shared by every constructor that needs that type; it also holds
     * dependency types that were never scanned.
     */
    private final Map<Class<?>, Object> initializedClasses;
    private final Map<Class<?>, Object> initializedRestControllers;
    /**
     * Handler entries built from controller methods; filled once by initializeMethods and handed
     * out by the getter.
     */
    private final List<MethodConfig> initializedRestControllerMethods;

    private final String path;

    /**
     * Private, so a Loader is only obtained through newInstance, already scanned and initialized.
     */
    private Loader(String targetPath) {
        this.path = targetPath;
        scannedClasses = new ArrayList<>();
        restControllerClasses = new ArrayList<>();
        initializedClasses = new HashMap<>();
        initializedRestControllers = new HashMap<>();
        initializedRestControllerMethods = new ArrayList<>();
    }

    /**
     * Scanning and instantiation run before method scanning, because the latter reads the
     * controller instances the former stores; any failure aborts creation and propagates.
     */
    public static Loader newInstance(String targetPath) throws TooMuchAutowiredConstructors, CannotChooseConstructor, ClassNotFoundException, InvocationTargetException, InstantiationException, IllegalAccessException {
        Loader loader = new Loader(targetPath);
        loader.load();
        loader.initializeMethods();
        return loader;
    }

    /**
     * Returns the internal list itself, so changes made by a caller are seen by the Loader.
     */
    public List<MethodConfig> getInitializedRestControllerMethods() {
        return initializedRestControllerMethods;
    }

    private void load() throws TooMuchAutowiredConstructors, CannotChooseConstructor, InvocationTargetException, InstantiationException, IllegalAccessException, ClassNotFoundException {
        readFiles(this.path, scannedClasses, restControllerClasses);

        // Order between classes does not matter for dependencies: a missing dependency is built on
        // demand and cached, and a later visit to that class gets the cached instance.
        for (Class<?> currentClass : scannedClasses) {
            Object object = initializeObject(currentClass, initializedClasses);
            if (restControllerClasses.contains(currentClass)) {
                initializedRestControllers.put(currentClass, object);
            }
        }
    }

    /**
     * Depth-first walk; targetPath must be an existing directory, because listFiles returns null
     * otherwise. Only classes with one of the four class markers are collected.
     */
    private void readFiles(String targetPath, List<Class<?>> classes, List<Class<?>> restControllerClasses) throws ClassNotFoundException {
        File[] directoryFiles = new File(targetPath).listFiles();

        for (File file : directoryFiles) {
            if (file.getName().endsWith(CLASS_EXTENSION)) {
                // Backslashes are turned into slashes first so Windows paths split the same way.
                // Example: /app/target/classes/bg/eltalor/web/Foo.class leaves bg, eltalor, web
                // and Foo.class after the classes segment, joined into bg.eltalor.web.Foo.class.
                List<String> filePathTokens = Arrays.stream(file.getAbsolutePath().replace("\\", "/").split(SLASH)).toList();
                String fullClassName = filePathTokens.subList(filePathTokens.indexOf(CLASSES) + 1, filePathTokens.size()).stream().collect(Collectors.joining("."));
                // Drops the trailing .class, giving bg.eltalor.web.Foo in the example above.
                fullClassName = fullClassName.substring(0, fullClassName.length() - CLASS_EXTENSION.length());
                // Loads and initializes the class through the caller's class loader, so it must be
                // on the classpath and its static initializers run here.
                Class<?> currentClass = Class.forName(fullClassName);

                // Checked first, so a controller that also has another marker is added to classes
                // only once.
                if (currentClass.isAnnotationPresent(RestController.class)) {
                    restControllerClasses.add(currentClass);
                    classes.add(currentClass);
                } else if ((currentClass.isAnnotationPresent(Component.class) || currentClass.isAnnotationPresent(Service.class) || currentClass.isAnnotationPresent(Repository.class))) {
                    classes.add(currentClass);
                }
            }
            // Subdirectories are walked recursively, in the order listFiles returns them, which is
            // unspecified.
            if (file.isDirectory()) {
                readFiles(file.getAbsolutePath(), classes, restControllerClasses);
            }
        }
    }

    /**
     * Returns the cached instance when there is one; otherwise builds one through the chosen
     * constructor after recursively building each parameter by its declared type. Dependencies
     * must not form a cycle: an instance is cached only after its constructor returns, so A
     * needing B needing A would recurse without end.
     */
    private static Object initializeObject(Class<?> object, Map<Class<?>, Object> objectMap) throws TooMuchAutowiredConstructors, CannotChooseConstructor, InvocationTargetException, InstantiationException, IllegalAccessException {
        if (objectMap.containsKey(object)) {
            return objectMap.get(object);
        }

        Constructor<?> constructor = findBestConstructor(object);

        if (constructor.getParameterCount() == 0) {
            Object instance = constructor.newInstance();
            objectMap.put(object, instance);
            return instance;
        }

        ArrayList<Object> args = new ArrayList<>();

        // Parameters are resolved left to right by declared class; interfaces and primitives have
        // no public constructors and so raise CannotChooseConstructor.
        for (Class<?> parameter : constructor.getParameterTypes()) {
            args.add(initializeObject(parameter, objectMap));
        }

        Object instance = constructor.newInstance(args.toArray(new Object[0]));
        // Cached so any later request for this type, as a scanned class or as a parameter, reuses
        // the same object.
        objectMap.put(object, instance);
        return instance;
    }

    /**
     * Looks only at public constructors. A single constructor with the Autowired marker wins over
     * all others; with none marked, exactly one public constructor must exist. Example: public
     * Foo() and public Foo(Bar), neither marked, give a count of 2 and throw
     * CannotChooseConstructor.
     */
    private static Constructor<?> findBestConstructor(Class<?> object) throws TooMuchAutowiredConstructors, CannotChooseConstructor {
        int autowiredConstructorsCount = 0;
        int notAutowiredConstructorsCount = 0;
        Constructor<?> autowiredConstructor = null;
        Constructor<?> notAutowiredConstructor = null;

        for (Constructor<?> constructor : object.getConstructors()) {
            if (constructor.isAnnotationPresent(Autowired.class)) {
                autowiredConstructor = constructor;
                autowiredConstructorsCount++;

                // Fails as soon as a second marked constructor is seen, without inspecting the
                // rest.
                if (autowiredConstructorsCount > 1) {
                    throw new TooMuchAutowiredConstructors(ExceptionMessages.TOO_MUCH_AUTOWIRED_CONSTRUCTORS);
                }
            } else {
                notAutowiredConstructor = constructor;
                notAutowiredConstructorsCount++;
            }
        }

        if (autowiredConstructor == null) {
            // Zero public constructors also end up here and throw.
            if (notAutowiredConstructorsCount != 1) {
                throw new CannotChooseConstructor(ExceptionMessages.CAN_NOT_CHOOSE_CONSTRUCTOR);
            }
            return notAutowiredConstructor;
        } else {
            return autowiredConstructor;
        }
    }

    /**
     * Declared methods include non-public ones but not inherited ones; a method with no mapping
     * annotation throws NotAnnotatedException and is skipped. Controllers come from a HashMap, so
     * the order of the resulting entries is unspecified, and that order decides which match
     * Verifier picks first.
     */
    private void initializeMethods() {
        initializedRestControllers.forEach((key, value) -> {
            List<Method> declaredMethods = Arrays.stream(key.getDeclaredMethods()).toList();
            for (Method method : declaredMethods) {
                try {
                    initializedRestControllerMethods.add(scanMethod(method, value));
                } catch (NotAnnotatedException e) {
                    continue;
                }
            }
        });
    }

    /**
     * Builds one handler entry: HTTP method name, full path, method, target instance,
     * path-variable converters and the request-body parameter index. The index is -1 when no
     * parameter has RequestBody and the last such index when several do.
     */
    private static MethodConfig scanMethod(Method method, Object classInstance) throws NotAnnotatedException {
        Map.Entry<String, RequestNames> entry = getAnnotationRequestMethodAndUrlPattern(method);
        int positionOfRequestBody = -1;
        // The controller's path is prepended to the mapping value, so /users plus /{id} gives
        // /users/{id}; when both are empty the path becomes /.
        String urlPattern = method.getDeclaringClass().getAnnotation(RestController.class).path() + entry.getKey();
        HashSet<String> urlPatterns = new HashSet<>(List.of(urlPattern.isEmpty() ? "/" : urlPattern));
        // The linked map keeps parameter declaration order; a repeated variable name replaces the
        // earlier converter.
        HashMap<String, Constructor<?>> params = new LinkedHashMap<>();

        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        Class<?>[] parameterTypes = method.getParameterTypes();

        for (int i = 0; i < parameterAnnotations.length; i++) {
            for (Annotation currentAnnotation : parameterAnnotations[i]) {
                if (currentAnnotation.annotationType().equals(PathVariable.class)) {
                    try {
                        PathVariable pathVariable = (PathVariable) currentAnnotation;
                        // wrap maps a primitive to its wrapper and leaves other types alone, so an
                        // int parameter looks up Integer(String).
                        Class<?> parameterType = MethodType.methodType(parameterTypes[i]).wrap().returnType();
                        params.put(pathVariable.value(), parameterType.getDeclaredConstructor(String.class));
                    } catch (NoSuchMethodException e) {
                        // For a type with no String-taking constructor, the stack trace is printed
                        // and that variable is left out of the map.
                        e.printStackTrace();
                    }
                } else if (currentAnnotation.annotationType().equals(RequestBody.class)) {
                    positionOfRequestBody = i;
                }
            }
        }

        return new MethodConfig(entry.getValue().getRequestName(), urlPatterns, method, classInstance,
                params, positionOfRequestBody);
    }

    /**
     * Checks the five mapping markers in a fixed order (GET, POST, PATCH, DELETE, PUT), so if a
     * method has several, only the first one found counts.
     */
    private static Map.Entry<String, RequestNames> getAnnotationRequestMethodAndUrlPattern(Method method) throws NotAnnotatedException {
        if (method.isAnnotationPresent(GetMapping.class)) {
            return Map.entry(method.getAnnotation(GetMapping.class).value(), RequestNames.GET);

        } else if (method.isAnnotationPresent(PostMapping.class)) {
            return Map.entry(method.getAnnotation(PostMapping.class).value(), RequestNames.POST);

        } else if (method.isAnnotationPresent(PatchMapping.class)) {
            return Map.entry(method.getAnnotation(PatchMapping.class).value(), RequestNames.PATCH);

        } else if (method.isAnnotationPresent(DeleteMapping.class)) {
            return Map.entry(method.getAnnotation(DeleteMapping.class).value(), RequestNames.DELETE);

        } else if (method.isAnnotationPresent(PutMapping.class)) {
            return Map.entry(method.getAnnotation(PutMapping.class).value(), RequestNames.PUT);

        }
        throw new NotAnnotatedException();
    }

}
