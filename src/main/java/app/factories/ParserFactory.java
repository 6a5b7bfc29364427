/*
 * Provider that builds a new DefaultParser on every get(); InstanceHolder holds one shared
 * factory.
 */
package app.factories;

import javax.inject.Provider;

public final class ParserFactory implements Provider<Object> {
    @Override
    public Object get() {
        return new DefaultParser();
    }

    public static final class InstanceHolder {
        public static final ParserFactory INSTANCE = new ParserFactory();
    }
}
