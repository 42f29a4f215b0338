/*
 * Chains the widgets in am from left to right, in list order, then hands the system to super.a.
 * Each widget is also pinned to this layout's top and bottom. The first widget's left edge and the
 * last widget's right edge are tied to this layout's matching edges. contentAlignment picks the
 * strength of those two end links, so one end can give way.
 */
package android.support.constraint.solver.widgets;

public class ConstraintHorizontalLayout extends d {
    private ContentAlignment contentAlignment;

    public void a(android.support.constraint.solver.e system) {
        // With an empty am no constraints are added and only super.a runs.
        if (am.size() != 0) {
            ConstraintWidget previous = this;
            for (int i = 0, size = am.size(); i < size; i++) {
                ConstraintWidget child = am.get(i);
                // A later widget is linked both ways with the one before it. The first widget has
                // no neighbour, so it is tied to this layout's left edge instead.
                if (previous != this) {
                    child.a(ConstraintAnchor.Type.LEFT, previous, ConstraintAnchor.Type.RIGHT);
                    previous.a(ConstraintAnchor.Type.RIGHT, child, ConstraintAnchor.Type.LEFT);
                } else {
                    ConstraintAnchor.Strength constrainStrength = ConstraintAnchor.Strength.STRONG;
                    // END weakens only the leading link. BEGIN weakens only the trailing link
                    // below. Every other value keeps both links STRONG.
                    if (contentAlignment == ContentAlignment.END) {
                        constrainStrength = ConstraintAnchor.Strength.WEAK;
                    }
                    child.a(ConstraintAnchor.Type.LEFT, previous, ConstraintAnchor.Type.LEFT, 0, constrainStrength);
                }
                // vertical.
                child.a(ConstraintAnchor.Type.TOP, this, ConstraintAnchor.Type.TOP);
                child.a(ConstraintAnchor.Type.BOTTOM, this, ConstraintAnchor.Type.BOTTOM);
                previous = child;
            }
            if (previous != this) {
                ConstraintAnchor.Strength constrainStrength = ConstraintAnchor.Strength.STRONG;
                if (contentAlignment == ContentAlignment.BEGIN) {
                    constrainStrength = ConstraintAnchor.Strength.WEAK;
                }
                previous.a(ConstraintAnchor.Type.RIGHT, this, ConstraintAnchor.Type.RIGHT, 0, constrainStrength);
            }
        }
        super.a(system);
    }

    public enum ContentAlignment {
        BEGIN, MIDDLE, END, TOP, VERTICAL_MIDDLE, BOTTOM, LEFT, RIGHT
    }
}
