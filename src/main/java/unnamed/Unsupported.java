/*
 * fail always throws, since throwing null raises a NullPointerException in Java.
 */
package unnamed;

public class Unsupported {
    public void fail(){
        throw null;
    }
}
