/*
 * Final BooleanNode subclass that just forwards its condition to the parent constructor.
 */
package unnamed;

public final class BooleanParamNode 
        extends BooleanNode {
        
    public BooleanParamNode(boolean condition) {
        super(condition);
    }
}
