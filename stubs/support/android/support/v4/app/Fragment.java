// Stand-in for the Android support library's Fragment (com.android.support:support-fragment, not served here):
// Glide 3.7.0's Glide.with overloads name it, so javac needs the type; the app never uses it.
package android.support.v4.app;

public class Fragment {
}
