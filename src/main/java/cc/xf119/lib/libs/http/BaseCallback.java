package cc.xf119.lib.libs.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Request callback. mType is the T of the concrete subclass; OkHttpHelper parses the answer into it
 * (String gets the raw text).
 */
public abstract class BaseCallback<T> {

    public Type mType;

    public BaseCallback() {
        mType = getSuperclassTypeParameter(getClass());
    }

    static Type getSuperclassTypeParameter(Class<?> subclass) {
        // Walks up to the first generic superclass that names BaseCallback's T.
        Type superclass = subclass.getGenericSuperclass();
        while (!(superclass instanceof ParameterizedType)) {
            if (!(superclass instanceof Class) || superclass == Object.class) {
                throw new RuntimeException("Missing type parameter.");
            }
            superclass = ((Class<?>) superclass).getGenericSuperclass();
        }
        return ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public abstract void before();

    public abstract void after();

    public abstract void success(T t);

    public abstract void fail(String code, String msg, Exception e);
}
