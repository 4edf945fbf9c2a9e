// Stand-in for the data-binding runtime (not served by any registry): marker for binding-adapter components.
package android.databinding;

public interface DataBindingComponent {
}
