package com.evrovan.modulebus.routerbus;

/**
 * One module's route table; register() puts each schema and its class name into
 * RouterGlobalSetting.
 */
interface IRouterRegistry {

    void register();
}
