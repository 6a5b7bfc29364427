/*
 * Provider that builds a new DefaultService on every get(); InstanceHolder holds one shared
 * factory.
 */
package app.factories;

import javax.inject.Provider;

public final class ServiceFactory implements Provider<Object> {
    @Override
    public Object get() {
        return new DefaultService();
    }

    public static final class InstanceHolder {
        public static final ServiceFactory INSTANCE = new ServiceFactory();
    }
}
