/*
 * Order row for a category collection under an item, written by VHXCollection.store().
 */
package tv.vhx.model;

import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

@Table(name = "VHXCollectionsTabOrder")
public class VHXCollectionsTabOrder extends VHXItemOrder {

    public VHXCollectionsTabOrder() {
        super();
    }

    public VHXCollectionsTabOrder(long parentId, long collectionId, int position) {
        super(parentId, collectionId, position);
    }

    @Override
    public void store() {
        // Deleting any row for the same child and parent first keeps one row per pair, so a new
        // position replaces the old one.
        new Delete().from(VHXCollectionsTabOrder.class).where("childId=? AND parentId=?", childId, parentId).execute();
        save();
    }
}
