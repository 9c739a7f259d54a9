/*
 * Wraps an object in a java.lang.reflect.Proxy that exposes chosen interfaces. Each call is
 * forwarded by name and parameter types to a matching public method on the wrapped object, so the
 * object need not implement those interfaces. Interface-typed return values are wrapped the same
 * way. ProxyObject lets callers unwrap a proxy with getProxified.
 */
package com.valbedex.arnage.common;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ProxyUtil {

  public interface ProxyObject {
    Object getProxified();
  }

  protected static Method mProxifiedMethod;
  protected static Method getProxifiedMethod() throws NoSuchMethodException {
    if(mProxifiedMethod == null) {
      mProxifiedMethod = ProxyObject.class.getMethod("getProxified");
    }
    return mProxifiedMethod;
  }

  public static Object newInstance(ClassLoader loader, final Object obj, Class<?>[] interfaces) {
    if(obj == null)
      return null;
    return Proxy.newProxyInstance(loader, interfaces, new InvocationHandler() {
      @Override
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if(method.equals(getProxifiedMethod())) {
          return obj;
        }
        else {
          // getMethod finds only public methods; if none matches, NoSuchMethodException goes to
          // the caller.
          Method m = obj.getClass().getMethod(method.getName(), method.getParameterTypes());
          Object res = m.invoke(obj, args);
          Class<?> resType = method.getReturnType();
          if(resType == null || !resType.isInterface())
            return res;
          else
            return res == null ? null : ProxyUtil.newInstance(res, resType);
        }
      }
    });
  }

  public static Object newInstance(Object obj, Class<?>[] interfaces) {
    return newInstance(ProxyUtil.class.getClassLoader(), obj, interfaces);
  }

  public static <A> A newInstance(Object obj, Class<A> interfaces) {
    return (A)newInstance(ProxyUtil.class.getClassLoader(), obj, new Class[] { interfaces, ProxyObject.class });
  }

  /**
   * Works only on proxies whose interfaces include ProxyObject, which the single-interface
   * newInstance adds.
   */
  public static Object getProxified(Object proxy) {
    if(proxy == null)
      return null;
    return ((ProxyObject)proxy).getProxified();
  }
}
