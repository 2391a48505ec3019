package unnamed;

/**
 * The average is sum / count, and count is 0 before the first add.
 */
public class RunningAverage {
    public int count = 0;
    public float sum = 0;

    public void add(float element) {
        sum += element;
        count++;

        // Halve both to keep the average while avoiding overflow
        if (count == Integer.MAX_VALUE) {
            sum /= 2;
            count /= 2;
        }
    }
}
