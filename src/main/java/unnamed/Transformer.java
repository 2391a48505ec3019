/*
 * Single-method interface that maps a TreeElement to another TreeElement, given a ProjectionField.
 */
package unnamed;

public interface Transformer {

    TreeElement transform(ProjectionField projectionField, TreeElement value);

}
