package androidx.databinding;

/**
 * The component that ViewDataBinding and the binding classes name. The app has no binding adapters
 * that need an instance, so it declares nothing.
 */
public interface DataBindingComponent {
}
