/*
 * Immutable pairing of a class with a ResultHolder, both fixed at construction.
 */
package core.binding;

import handlers.ResultHolder;

public final class SourceBinding
{
    public final Class type;
    public final ResultHolder holder;
    
    public SourceBinding(final Class type, final ResultHolder holder) {
        this.type = type;
        this.holder = holder;
    }
}
