/*
 * Immutable pairing of a class with a ViewState, both fixed at construction.
 */
package core.binding;

import handlers.ViewState;

public final class TypeBinding
{
    public final Class type;
    public final ViewState binding;
    
    public TypeBinding(final Class type, final ViewState binding) {
        this.type = type;
        this.binding = binding;
    }
}
