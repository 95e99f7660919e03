/*
 * Immutable holder that pairs an owner class and a return class with a ProviderHolder, each field
 * set once by the constructor.
 */
package core.binding;

import handlers.ProviderHolder;

public final class MethodBinding
{
    public final Class ownerType;
    public final Class returnType;
    public final ProviderHolder info;
    
    public MethodBinding(final Class ownerType, final Class returnType, final ProviderHolder info) {
        this.ownerType = ownerType;
        this.returnType = returnType;
        this.info = info;
    }
}
