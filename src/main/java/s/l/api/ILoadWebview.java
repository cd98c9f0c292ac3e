/*
 * Single-method contract asking an implementer to load using an integer mode.
 */
package s.l.api;

public interface ILoadWebview {

    void load(int mode);
}
