package tv.vhx.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

/**
 * Position of a child (video or collection) under an item.
 */
@Table(name = "VHXItemOrder")
public class VHXItemOrder extends Model {

    @Column(name = "parentId")
    long parentId;

    @Column(name = "childId")
    long childId;

    @Column(name = "position")
    public int position;

    public VHXItemOrder() {
        super();
    }

    public VHXItemOrder(long parentId, long childId, int position) {
        super();
        this.parentId = parentId;
        this.childId = childId;
        this.position = position;
    }

    /**
     * Any row for the same child and parent is deleted before saving, so a new position replaces the old one.
     */
    public void store() {
        new Delete().from(VHXItemOrder.class).where("childId=? AND parentId=?", childId, parentId).execute();
        save();
    }
}
