package unnamed;

/**
 * A {@link VirtualMethod} that invokes a copy of its call template bound to the receiver.
 */
public class DelegatingMethod extends VirtualMethod {
    public final TypeMatcher returnType;
    public final CallTemplate template;
    public final String name;

    /**
     * Takes the parameter types from the template.
     *
     * @see DelegatingMethod#DelegatingMethod(String, Class, CallTemplate, Class[])
     */
    public DelegatingMethod(String name, Class returnType, CallTemplate template) {
        this(name, returnType, template, template.getParameterTypes());
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Class getDeclaringClass() {
        return Object.class;
    }

    @Override
    public Object invoke(Object receiver, Object[] arguments) {
        // Each call clones the template so that setting the receiver never changes the shared one.
        final CallTemplate delegate = (CallTemplate) this.template.clone();

        delegate.setReceiver(receiver);

        return delegate.call(arguments);
    }

    @Override
    public TypeMatcher getReturnType() {
        return this.returnType;
    }

    public DelegatingMethod(String name, Class returnType, CallTemplate template, Class[] parameters) {
        super(parameters);

        this.template = template;
        // The return class is turned into a matcher once, when the method is constructed.
        this.returnType = TypeMatchers.forClass(returnType);
        this.name = name;
    }

    @Override
    public int getKind() {
        return 9;
    }
}
