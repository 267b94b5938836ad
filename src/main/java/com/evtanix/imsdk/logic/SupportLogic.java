/*
 * Base presenter that keeps the view callback behind a dynamic proxy. onAttach wraps the view so
 * that calls are forwarded only while attached. onDettach clears the flag, so later calls through
 * getViewState do nothing instead of reaching a detached view.
 */
package com.evtanix.imsdk.logic;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public abstract class SupportLogic<V> {

    /**
     * Null until the first onAttach, so getViewState returns null before then.
     */
    private V viewProxy = null;

    private boolean isAttached = false;

    public final V getViewState(){
        return viewProxy;
    }

    public final boolean isAttached(){
        return isAttached;
    }

    //activity 绑定后回调
    public void onAttach(final V viewState){

        // The proxy implements only the interfaces declared directly by the view's own class;
        // interfaces inherited from a superclass are left out.
        try
        {
            //代理界面回调，脱离后不再转发
            viewProxy  = (V) Proxy.newProxyInstance(
                    viewState.getClass().getClassLoader(),
                    viewState.getClass().getInterfaces(),
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            try {
                                // While detached, a call returns null without reaching the view;
                                // an exception raised by the view arrives wrapped by reflection
                                // and goes to handleProxyThrowable, not to the caller.
                                if(isAttached()) {
                                    return method.invoke(viewState, args);
                                }
                            } catch (Exception e) {
                                handleProxyThrowable(e);
                            }
                            return null;
                        }
                    }
            );
        }catch (Exception e)
        {
            // If the proxy cannot be built, the raw view is used and the attach check no longer
            // applies.
            viewProxy = viewState;
        }

        // Set only after viewProxy is ready.
        isAttached = true;
    }


    //脱离界面
    public void onDettach(){
        isAttached = false;
    }

    //处理异常
    protected void handleProxyThrowable(Throwable throwable){

    }
}
