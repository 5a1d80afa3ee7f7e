/*
 * Carries one service instance fixed at construction; getService hands that same object to every
 * client that binds.
 */
package com.brirenex.lguagnezoffln;

import android.os.Binder;

/**
 * Binder returned by a local service's onBind: a bound client gets the service itself from it.
 */
public class ServiceBinder<T> extends Binder
{
    private final T service;

    public ServiceBinder (T service)
    {
        this.service = service;
    }

    public T getService ()
    {
        return service;
    }
}
