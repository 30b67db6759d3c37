// Stand-in for an AndroidX core interpolation callback interface (library internal, not on any served package): only the members the project's code touches.
package f0;

public interface a_2 {
    void setScale(int position, float offset);
}
