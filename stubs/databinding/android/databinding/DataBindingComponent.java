/*
 * Stand-in for the data binding runtime's DataBindingComponent (the runtime library is not served
 * here). The generated bindings only pass it through; this app declares no binding adapters, so
 * the component has no getters.
 */
package android.databinding;

public interface DataBindingComponent {
}
