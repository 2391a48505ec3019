package unnamed;

import org.apache.commons.lang.ClassUtils;

public final class TypeMatchers {
    /**
     * char and Character get a CharacterMatcher (null only for Character); any other class accepts
     * its subclasses and, for primitives, the boxed values.
     */
    public static TypeMatcher forClass(final Class type) {
        if (type == Character.TYPE || type == Character.class) {
            return new CharacterMatcher(type, null, type == Character.class);
        }
        return new TypeMatcher(type, null) {
            @Override
            public boolean matchesClass(Class cls) {
                return ClassUtils.isAssignable(cls, type, true);
            }

            @Override
            public boolean matchesValue(Object value) {
                return value == null ? !type.isPrimitive() : ClassUtils.isAssignable(value.getClass(), type, true);
            }
        };
    }
}
