/*
 * Routes requests for reflection objects (function references, class and package handles, mutable
 * property references and lambda strings) through one shared ReflectionFactory, chosen once when
 * the class loads. The static initializer tries to load the full reflection implementation by
 * name. When it cannot be loaded or instantiated, the initializer falls back to the plain
 * ReflectionFactory, and every static method then delegates to whichever one was picked.
 */
package kotlin.jvm.internal;

public class z {
    private static final ReflectionFactory factory;
    private static final kotlin.reflect.KClass[] EMPTY_KCLASS_ARRAY;

    public static kotlin.reflect.KFunction a(FunctionReference functionReference) {
        return factory.function(functionReference);
    }

    public static kotlin.reflect.KClass b(Class javaClass) {
        return factory.getOrCreateKotlinClass(javaClass);
    }

    public static kotlin.reflect.KDeclarationContainer c(Class javaClass) {
        // Passes an empty name along with the Java class when asking for the package handle.
        return factory.getOrCreateKotlinPackage(javaClass, "");
    }

    public static kotlin.reflect.KMutableProperty0 d(MutablePropertyReference0 mutablePropertyReference0) {
        return factory.mutableProperty0(mutablePropertyReference0);
    }

    public static kotlin.reflect.KMutableProperty1 e(MutablePropertyReference1 mutablePropertyReference1) {
        return factory.mutableProperty1(mutablePropertyReference1);
    }

    public static String f(FunctionBase function) {
        return factory.renderLambdaToString(function);
    }

    public static String g(Lambda lambda) {
        return factory.renderLambdaToString(lambda);
    }

    static {
        ReflectionFactory reflectionFactory = null;
        try {
            // The implementation is looked up by name so it can be absent at run time; any of the
            // caught failures leaves reflectionFactory null, which triggers the fallback below.
            reflectionFactory = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignore) {
        }
        if (reflectionFactory == null) {
            reflectionFactory = new ReflectionFactory();
        }
        factory = reflectionFactory;
        EMPTY_KCLASS_ARRAY = new kotlin.reflect.KClass[0];
    }
}
