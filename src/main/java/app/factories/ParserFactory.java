package app.factories;

import inject.InstanceProvider;

/**
 * Each get() returns a new DefaultParser. InstanceHolder.INSTANCE is the one shared factory.
 */
public final class ParserFactory implements InstanceProvider {
    @Override
    public Object get() {
        return new DefaultParser();
    }

    public static final class InstanceHolder {
        public static final ParserFactory INSTANCE = new ParserFactory();
    }
}
