package com.evrovan.modulebus.functionbus;

/**
 * Marks an interface or class that a module exports to the others; the implementation is reached
 * through RouterBus by its route schema.
 */
public interface IExported {
}
