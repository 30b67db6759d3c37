// Stand-in for the AndroidX emoji2 metadata loader callback (library internal, not on any served package): only the members the project's code touches.
package c3;

public class b_2 {
}
