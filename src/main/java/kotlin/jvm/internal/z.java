package kotlin.jvm.internal;

public class z {
    private static final a0 a;
    private static final kotlin.reflect.c[] b;

    public static kotlin.reflect.e a(k f) {
        return a.a(f);
    }

    public static kotlin.reflect.c b(Class javaClass) {
        return a.b(javaClass);
    }

    public static kotlin.reflect.d c(Class javaClass) {
        return a.c(javaClass, "");
    }

    public static kotlin.reflect.f d(p mutablePropertyReference0) {
        return a.d(mutablePropertyReference0);
    }

    public static kotlin.reflect.g e(t mutablePropertyReference1) {
        return a.e(mutablePropertyReference1);
    }

    public static String f(j function) {
        return a.f(function);
    }

    public static String g(o lambda) {
        return a.g(lambda);
    }

    static {
        a0 reflectionFactory2 = null;
        try {
            reflectionFactory2 = (a0) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignore) {
        }
        if (reflectionFactory2 == null) {
            reflectionFactory2 = new a0();
        }
        a = reflectionFactory2;
        b = new kotlin.reflect.c[0];
    }
}
