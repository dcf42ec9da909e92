// Stands in for android.databinding.DataBindingComponent, which the data-binding compiler generates
// per app and library 1.3.1 does not ship. The app's binding adapters are all static, so the
// component carries no members.
package android.databinding;

public interface DataBindingComponent {
}
