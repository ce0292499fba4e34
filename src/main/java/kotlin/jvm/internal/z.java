package kotlin.jvm.internal;

public class z {
    private static final ReflectionFactory a;
    private static final kotlin.reflect.KClass[] b;

    public static kotlin.reflect.KFunction a(FunctionReference f) {
        return a.function(f);
    }

    public static kotlin.reflect.KClass b(Class javaClass) {
        return a.getOrCreateKotlinClass(javaClass);
    }

    public static kotlin.reflect.KDeclarationContainer c(Class javaClass) {
        return a.getOrCreateKotlinPackage(javaClass, "");
    }

    public static kotlin.reflect.KMutableProperty0 d(MutablePropertyReference0 mutablePropertyReference0) {
        return a.mutableProperty0(mutablePropertyReference0);
    }

    public static kotlin.reflect.KMutableProperty1 e(MutablePropertyReference1 mutablePropertyReference1) {
        return a.mutableProperty1(mutablePropertyReference1);
    }

    public static String f(FunctionBase function) {
        return a.renderLambdaToString(function);
    }

    public static String g(Lambda lambda) {
        return a.renderLambdaToString(lambda);
    }

    static {
        ReflectionFactory reflectionFactory2 = null;
        try {
            reflectionFactory2 = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignore) {
        }
        if (reflectionFactory2 == null) {
            reflectionFactory2 = new ReflectionFactory();
        }
        a = reflectionFactory2;
        b = new kotlin.reflect.KClass[0];
    }
}
