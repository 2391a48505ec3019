package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Method calls through templates and proxies, type matching, and generic type resolution. */
public class ReflectionRuntimeTest {

    public static class Greeter {
        public String greet(String name) {
            if (name == null) {
                throw new IllegalStateException("no name");
            }
            return "hi " + name;
        }
    }

    public static class LoudGreeter extends Greeter {
        @Override
        public String greet(String name) {
            return "HI " + name;
        }
    }

    @Test
    public void delegatingMethodCallsACopyOfItsTemplateOnTheReceiver() throws Exception {
        CallTemplate template = new CallTemplate(String.class.getMethod("concat", String.class));
        DelegatingMethod method = new DelegatingMethod("concat", String.class, template);
        assertEquals("ab", method.invoke("a", new Object[] {"b"}));
        assertNull(template.getReceiver());
        assertTrue(method.getReturnType().matchesValue("x"));
        assertFalse(method.getReturnType().matchesValue(1));
    }

    @Test
    public void characterMatcherTakesCharAndCharacterAndNullOnlyWhenBoxed() {
        TypeMatcher primitive = TypeMatchers.forClass(char.class);
        assertTrue(primitive instanceof CharacterMatcher);
        assertTrue(primitive.matchesValue('x') && primitive.matchesClass(Character.class));
        assertFalse(primitive.matchesValue(null) || primitive.matchesValue("x") || primitive.matchesClass(null));
        assertTrue(TypeMatchers.forClass(Character.class).matchesValue(null));
        assertTrue(TypeMatchers.forClass(int.class).matchesValue(5));
    }

    @Test
    public void proxyCallsDirectlyOnlyForItsOwnReceiverAndUnwrapsErrors() throws Throwable {
        Greeter greeter = new Greeter();
        MethodProxyHandler handler = new MethodProxyHandler(new ProxyFactory(),
                new BoundMethod(greeter, Greeter.class.getMethod("greet", String.class)));
        assertEquals("hi ann", handler.invoke(greeter, new Object[] {"ann"}));
        assertEquals("HI ann", handler.invoke(new LoudGreeter(), new Object[] {"ann"}));
        try {
            handler.invoke(greeter, new Object[] {null});
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("no name", expected.getMessage());
        }
    }

    static class Box<T> {
        T[] array;
        List<T> list;
        List<? extends T> wildcard;
        ArrayList<String> strings;
    }

    private static TypeInfo fieldType(String name) throws Exception {
        return Types.of(Box.class.getDeclaredField(name).getGenericType());
    }

    @Test
    public void substituteTypeReplacesBoundVariablesInArraysArgumentsAndWildcards() throws Exception {
        Map<String, TypeInfo> bindings = Collections.singletonMap("T", Types.forClass(String.class));
        assertEquals(Types.forClass(String[].class), TypeResolver.substituteType(bindings, fieldType("array")));

        TypeInfo list = fieldType("list");
        assertEquals("java.lang.String", TypeResolver.substituteType(bindings, list).getTypeArguments()[0].getName());
        assertTrue(list.getTypeArguments()[0].isTypeVariable());

        TypeInfo wildcard = fieldType("wildcard");
        TypeArgument substituted = TypeResolver.substituteType(bindings, wildcard).getTypeArguments()[0];
        assertTrue(substituted.isWildcard());
        assertEquals(Types.forClass(String.class), substituted.getBounds()[0]);
        assertTrue(wildcard.getTypeArguments()[0].getBounds()[0].isTypeVariable());

        assertSame(Types.OBJECT.rawType, TypeResolver.substituteType(Collections.<String, TypeInfo>emptyMap(),
                Types.of(Box.class.getTypeParameters()[0])).rawType);
    }

    @Test
    public void supertypeTakesTheArgumentsOfTheSubtype() throws Exception {
        TypeInfo list = TypeResolver.resolveSupertype(fieldType("strings"), Types.forClass(List.class));
        assertEquals(Types.forClass(List.class), list);
        assertEquals("java.lang.String", list.getTypeArguments()[0].getName());
        assertEquals("java.lang.String",
                TypeResolver.bindTypeArguments(fieldType("strings"), Collections.<String, TypeInfo>emptyMap()).get("E").name);
    }
}
