/*
 * Stores one row per pair of parent and child collection, holding the child's position. store()
 * deletes any earlier row for the pair, so a new position replaces the old one instead of adding a
 * duplicate.
 */
package tv.vhx.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

/**
 * Position of a collection under a collection.
 */
@Table(name = "VHXCollectionOrder")
public class VHXCollectionOrder extends Model {

    @Column(name = "parentId")
    long parentId;

    @Column(name = "collectionId")
    long collectionId;

    @Column(name = "position")
    public int position;

    public VHXCollectionOrder() {
        super();
    }

    public VHXCollectionOrder(long parentId, long collectionId, int position) {
        super();
        this.parentId = parentId;
        this.collectionId = collectionId;
        this.position = position;
    }

    public void store() {
        // The delete runs before save(), so the pair ends with just the newly saved row.
        new Delete().from(VHXCollectionOrder.class).where("collectionId=? AND parentId=?", collectionId, parentId).execute();
        save();
    }
}
