/*
 * Reflection helpers that call a method or constructor whatever its access modifier. Each one
 * looks the member up by its exact parameter types among the members the class itself declares. It
 * then switches access checks off, invokes the member with the given arguments, and switches the
 * checks back on before returning. The short overloads get the class from an instance or a name,
 * or pass empty parameter and argument arrays, and then delegate to the full versions.
 */
package com.fenretix.utils.extentions;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ClassX {
    public static Object method(Object invoker, String name,
                                Class<?>[] parameterTypes, Object[] args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // The lookup uses the runtime class of invoker, so a private method declared only in a
        // superclass is not found here. The Class overload lets the caller name the declaring
        // class.
        return method(invoker.getClass(), invoker, name, parameterTypes, args);
    }

    public static Object method(Class<?> clazz, Object invoker, String name,
                                Class<?>[] parameterTypes, Object[] args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method method = clazz.getDeclaredMethod(name, parameterTypes);//反射调用私有方法

        method.setAccessible(true);

        // For a static method invoker may be null. An exception thrown by the target method
        // reaches the caller wrapped in InvocationTargetException.
        Object o = method.invoke(invoker, args);

        method.setAccessible(false);

        return o;

    }

    /**
     * 对私有构造过的调用
     * @param clazz 类
     * @param parameterTypes 参数列表
     * @param args 参数值
     * @return 实例
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public static Object newInstance(Class<?> clazz, Class<?>[] parameterTypes, Object[] args) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        //使用反射按参数列表查找构造函数并创建实例
        Constructor<?> constructor = clazz.getDeclaredConstructor(parameterTypes);

        constructor.setAccessible(true);

        Object o = constructor.newInstance(args);

        constructor.setAccessible(false);

        return o;
    }

    public static Object newInstance(String className, Class<?>[] parameterTypes, Object[] args) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException, ClassNotFoundException {
        // Class.forName loads and initializes the named class, so its static initializers run
        // before the constructor is looked up.
        return ClassX.newInstance(Class.forName(className), parameterTypes, args);
    }

    //调用私有方法
    public static Object method(Object invoker, String methodName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return method(invoker, methodName, new Class<?>[0], new Object[0]);
    }

    //可以当作使用默认的构造函数创建实例，如果被私有构造过
    public static Object newInstance(String className) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, IllegalAccessException, InstantiationException {
        return newInstance(Class.forName(className), new Class[0], new Object[0]);
    }

}
